/*
 * Builds a fixed-size About dialog with absolute component positions and shows MainFrame.version
 * in its version label. Two inner listener classes route closing and OK events to handler methods.
 * addNotify enlarges the dialog by its insets once and shifts every component by the top-left
 * inset, so the coordinates given here are measured from the content area. setVisible centres the
 * dialog over its parent each time it is shown. OK only hides the dialog, while closing the window
 * disposes it.
 */
package com.lanravo.familytree.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public class AboutDialog extends  Dialog {
  public AboutDialog(Frame parent, boolean modal) {

    super(parent, modal);
    // With a null layout, the setBounds calls below are the whole layout. Their coordinates assume
    // the content area starts at 0,0 until addNotify offsets them.
    setLayout(null);
    setSize(344,153);
    setVisible(false);
    add(logoLbl);
    logoLbl.setBounds(12,12,96,128);
    titleLbl.setText("Example FamilyTree");
    add(titleLbl);
    titleLbl.setFont(new Font("Dialog", Font.BOLD, 14));
    titleLbl.setBounds(120,12,216,24);
    copyrightLbl.setText("(c) Copyright Example Software, 2001-10");
    add(copyrightLbl);
    copyrightLbl.setBounds(120,48,216,24);
    versionLbl.setText("Version:");
    add(versionLbl);
    versionLbl.setBounds(120,84,60,24);
    versionTxt.setText("0.0.0");
    add(versionTxt);
    versionTxt.setBounds(180,84,60,24);
    okBtn.setText("OK");
    okBtn.setActionCommand("OK");
    add(okBtn);
    okBtn.setBounds(132,120,72,24);
    setTitle("FamilyTree - About");

    SymWindow aSymWindow = new SymWindow();
    this.addWindowListener(aSymWindow);
    SymAction lSymAction = new SymAction();
    okBtn.addActionListener(lSymAction);

    logoLbl.setIcon(new ImageIcon(ClassLoader.getSystemResource("images/logo.gif")));

    // Replaces the "0.0.0" placeholder set above with the application's version string.
    versionTxt.setText(MainFrame.version);
  }

  /**
   * Runs the two-argument constructor first, so this title replaces "FamilyTree - About".
   */
  public AboutDialog(Frame parent, String title, boolean modal) {
    this(parent, modal);
    setTitle(title);
  }

  public void addNotify() {
    // The size is read before super.addNotify creates the peer, because the insets are known only
    // afterwards. For example, a 344x153 dialog with insets top 30 and 4 elsewhere becomes
    // 352x187, and the OK button moves from 132,120 to 136,150.
    Dimension d = getSize();

    super.addNotify();

    // The flag keeps later addNotify calls from enlarging the dialog and shifting the components a
    // second time.
    if (fComponentsAdjusted)
      return;

    // Adjust components according to the insets
    Insets insets = getInsets();
    setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
    Component components[] = getComponents();
    for (int i = 0; i < components.length; i++) {
      Point p = components[i].getLocation();
      p.translate(insets.left, insets.top);
      components[i].setLocation(p);
    }
    fComponentsAdjusted = true;
  }

  public void setVisible(boolean b) {
    if (b) {
      // Uses the parent's bounds, with integer division. A parent at 100,100 sized 800x600 and a
      // 352x187 dialog place the dialog at 324,306.
      Rectangle bounds = getParent().getBounds();
      Rectangle abounds = getBounds();

      setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
        bounds.y + (bounds.height - abounds.height)/2);
    }
    super.setVisible(b);
  }

  JLabel logoLbl = new JLabel();
  JLabel titleLbl = new JLabel();
  JLabel copyrightLbl = new JLabel();
  JLabel versionLbl = new JLabel();
  JLabel versionTxt = new JLabel();
  JButton okBtn = new JButton();

  /**
   * Set once addNotify has applied the inset adjustment.
   */
  boolean fComponentsAdjusted = false;

  /**
   * Forwards only closing events whose source is this dialog itself.
   */
  class SymWindow extends WindowAdapter {
    public void windowClosing(WindowEvent event) {
      Object object = event.getSource();
      if (object == AboutDialog.this)
        AboutDialog_WindowClosing(event);
    }
  }

  void AboutDialog_WindowClosing(WindowEvent event) {
    AboutDialog_WindowClosing_Interaction1(event);
  }

  /**
   * Disposing releases the native window; any exception is swallowed, so closing never raises an
   * error.
   */
  void AboutDialog_WindowClosing_Interaction1(WindowEvent event) {
    try {
      // dispose of this dialog when the window is closed
      this.dispose();
    } catch (Exception e) {
    }
  }

  class SymAction implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      Object object = event.getSource();
      if (object == okBtn)
        okBtn_actionPerformed(event);
    }
  }

  /**
   * OK only hides the dialog, so the same instance can be shown again with its layout already
   * adjusted.
   */
  void okBtn_actionPerformed(ActionEvent event) {
    okBtn_actionPerformed_Interaction1(event);
  }

  void okBtn_actionPerformed_Interaction1(ActionEvent event) {
    try {
      this.setVisible(false); // hide the Dialog
    } catch (Exception e) {
    }
  }
}
