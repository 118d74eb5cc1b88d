/*
 * Reports the problems recorded in a LogBuffer in a GridBagLayout dialog. Row 0 holds an error or
 * warning icon and a fixed message, row 1 holds the OK and Details buttons, and row 2 holds a
 * hidden scrolling copy of the log messages. Details shows or hides the log and switches the
 * dialog between a compact and a tall size. OK hides the dialog, and closing the window disposes
 * it. setVisible centres the dialog over its parent, and addNotify applies the insets once. An
 * exception during construction is printed and leaves the dialog partly built.
 */
package com.lanravo.familytree.gui;

import com.lanravo.familytree.util.LogBuffer;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorsAndWarningsDialog extends  Dialog {
  public ErrorsAndWarningsDialog(LogBuffer log, Frame parent, boolean modal) {
    super(parent, modal);

    try {
      setLayout(new GridBagLayout());
      setSize(500,100);
      setVisible(false);

      JLabel iconLbl = new JLabel();
      // The error icon appears whenever log.hasErrors() is true; otherwise the warning icon
      // appears.
      iconLbl.setIcon(new ImageIcon(ClassLoader.getSystemResource(log.hasErrors() ? "images/error.gif" : "images/warning.gif")));
      add(iconLbl,
          new FamilyTreeGridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER,
            GridBagConstraints.NONE,
            new Insets(8,8,4,4),
            0, 0));

      JLabel messageLbl = new JLabel();
      messageLbl.setText("There were problems loading the file");
      // Weight x of 1 with HORIZONTAL fill gives the message label all the spare width in row 0.
      add(messageLbl,
          new FamilyTreeGridBagConstraints(1, 0, 1, 1, 1, 0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(8,8,4,4),
            0, 0));
      messageLbl.setBounds(120,12,216,24);

      JPanel btnPanel = new JPanel();
      btnPanel.setLayout(new GridLayout(1,2,10,0));
      // The button panel spans both columns of row 1 and, with EAST anchor and no fill, sits at
      // the right edge. Its GridLayout gives OK and Details equal widths with a 10-pixel gap.
      add(btnPanel,
        new FamilyTreeGridBagConstraints(0, 1, 2, 1, 1, 0,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(8,8,4,4),
            0, 0));

      JButton okBtn = new JButton();
      okBtn.setText("OK");
      okBtn.setActionCommand("OK");
      btnPanel.add(okBtn);

      detailsBtn = new JButton();
      detailsBtn.setText("Details >>>");
      btnPanel.add(detailsBtn);

      // This is the only row with weight y of 1, so when visible it takes all the extra height.
      logScl = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      add(logScl,
        new FamilyTreeGridBagConstraints(0, 2, 2, 1, 1, 1,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(8,8,4,4),
            0, 0));

      // The messages are copied in once as the area's text, sized 15 rows by 80 columns, and the
      // user cannot edit them.
      logTxt = new JTextArea(log.getMessages(), 15, 80);
      logTxt.setEditable(false);
      logScl.getViewport().add(logTxt);
      // Starts hidden so the dialog opens compact; detailsBtn_actionPerformed toggles it.
      logScl.setVisible(false);

      setTitle("FamilyTree - Errors and Warnings");

      SymWindow aSymWindow = new SymWindow();
      this.addWindowListener(aSymWindow);
      okBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          okBtn_actionPerformed(event);
        }
      });
      detailsBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          detailsBtn_actionPerformed(event);
        }
      });
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public ErrorsAndWarningsDialog(LogBuffer log, Frame parent, String title, boolean modal) {
    this(log, parent, modal);
    setTitle(title);
  }

  public void addNotify() {
    Dimension d = getSize();

    super.addNotify();

    if (fComponentsAdjusted)
      return;

    // Adjust components according to the insets
    Insets insets = getInsets();
    // Adds the insets to the size read before the peer existed. For example, 500x100 with insets
    // top 30 and 4 elsewhere becomes 508x134.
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
      Rectangle bounds = getParent().getBounds();
      Rectangle abounds = getBounds();

      setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
        bounds.y + (bounds.height - abounds.height)/2);
    }
    super.setVisible(b);
  }

  private JScrollPane logScl;
  private JTextArea logTxt;
  private JButton detailsBtn;


  boolean fComponentsAdjusted = false;

  class SymWindow extends WindowAdapter {
    public void windowClosing(WindowEvent event) {
      Object object = event.getSource();
      if (object == ErrorsAndWarningsDialog.this)
        ErrorsAndWarningsDialog_WindowClosing(event);
    }
  }

  /**
   * Closing the window disposes the dialog, whereas OK only hides it for reuse.
   */
  void ErrorsAndWarningsDialog_WindowClosing(WindowEvent event) {
    try {
      dispose();
    } catch (Exception e) { }
  }

  void okBtn_actionPerformed(ActionEvent event) {
    try {
      this.setVisible(false); // hide the Dialog
    } catch (Exception e) { }
  }

  /**
   * The arrows on the button label show which way the next click goes. Collapsing sets 500x130 and
   * expanding sets 500x400, and validate re-runs the grid layout so the log row fills or gives up
   * the new height.
   */
  void detailsBtn_actionPerformed(ActionEvent event) {
    try {
      if (logScl.isVisible()) {
        detailsBtn.setText("Details >>>");
        logScl.setVisible(false);
        setSize(500,130);
        validate();
      }
      else {
        detailsBtn.setText("Details <<<");
        logScl.setVisible(true);
        setSize(500,400);
        validate();
      }
    } catch (Exception e) { }
  }
}
