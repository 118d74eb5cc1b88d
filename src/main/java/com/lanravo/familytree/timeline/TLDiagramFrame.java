/*
 * Shows a timeline diagram of the given people in a scrollable window with a File menu for page
 * setup, printing and closing. The constructor lays out the scroll pane, builds the menu, wires
 * each item to its action method and passes the people to the diagram. Printing gets an AWT print
 * job, clips a graphics context to the margins held in PageSetupDialog's static fields and lets
 * the diagram scale itself to that area. Close only hides the frame, while closing the window
 * disposes it.
 */
package com.lanravo.familytree.timeline;

import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.FamilyTreeGridBagConstraints;
import com.lanravo.familytree.gui.PageSetupDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class TLDiagramFrame extends JFrame {

  static  ResourceBundle res = ResourceBundle.getBundle("FamilyTree");

  public TLDiagramFrame(Person[] people)
  {
    // The fields used here are declared further down, but as instance initializers they are
    // already created before this constructor body runs.
    setJMenuBar(menubar);
    getContentPane().setLayout(new GridBagLayout());
    setSize(800,600);
    setVisible(false);
    getContentPane().add(diagscroll, new FamilyTreeGridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    diagscroll.getViewport().setBackground(Color.white);
    diagscroll.setBounds(0,0,20,40);
    diagram.setLayout(null);
    diagscroll.getViewport().add(diagram);
    diagram.setBackground(Color.white);
    diagram.setBounds(0,0,430,270);
    fileMenu.setActionCommand("File");
    menubar.add(fileMenu);
    filePageSetupBtn.setActionCommand("Page Setup...");
    fileMenu.add(filePageSetupBtn);
    filePrintBtn.setActionCommand("Print...");
    fileMenu.add(filePrintBtn);
    fileCloseBtn.setActionCommand("Close");
    fileMenu.add(fileCloseBtn);
    // This placeholder title is replaced by the localized one once the data has been set.
    setTitle("A Simple Frame");

    SymWindow aSymWindow = new SymWindow();
    this.addWindowListener(aSymWindow);

    fileMenu.setText(res.getString("File"));
    filePageSetupBtn.setText(res.getString("Page_Setup_"));
    filePrintBtn.setText(res.getString("Print_"));
    fileCloseBtn.setText(res.getString("Close"));

    filePageSetupBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        actionPageSetup();
      }});
    filePrintBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        actionPrint();
      }});
    fileCloseBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        actionClose();
      }});

    // setData works out the diagram's preferred size from the people's years and name widths, and
    // the scroll pane uses that size for its scrollable area.
    diagram.setData(people);
    this.setTitle(res.getString("Timeline"));
  }

  public void setVisible(boolean b)
  {
    // Each time the frame is shown it is moved back to the same screen position.
    if (b)
      setLocation(50, 50);
    super.setVisible(b);
  }

  public void addNotify()
  {
    // The size is read before the peer exists because the insets are only known after
    // super.addNotify; the frame is then enlarged by the insets so the content area keeps this
    // size.
    Dimension d = getSize();
    super.addNotify();
    // The flag makes the enlargement and the shift of components happen once, even if addNotify
    // runs again after a dispose.
    if (fComponentsAdjusted)
      return;
    Insets ins = getInsets();
    setSize(ins.left + ins.right + d.width, ins.top + ins.bottom + d.height);
    Component components[] = getContentPane().getComponents();
    for (int i = 0; i < components.length; i++)
    {
      Point p = components[i].getLocation();
      p.translate(ins.left, ins.top);
      components[i].setLocation(p);
    }
    fComponentsAdjusted = true;
  }

  boolean fComponentsAdjusted = false;

  class SymWindow extends java.awt.event.WindowAdapter {
    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == TLDiagramFrame.this)
        TLDiagramFrame_WindowClosing(event);
    }
  }

  /**
   * Disposing releases the window's native resources, unlike the Close menu item, which only hides
   * the frame.
   */
  void TLDiagramFrame_WindowClosing(java.awt.event.WindowEvent event) {
    dispose();
  }

  JScrollPane diagscroll = new JScrollPane();
  TLDiagram diagram = new TLDiagram();

  JMenuBar menubar = new JMenuBar();
  JMenu fileMenu = new JMenu();
  JMenuItem filePageSetupBtn = new JMenuItem();
  JMenuItem filePrintBtn = new JMenuItem();
  JMenuItem fileCloseBtn = new JMenuItem();

  private void actionPageSetup()
  {
    PageSetupDialog psd = new PageSetupDialog(this, false);
    psd.setVisible(true);
  }

  private void actionPrint()
  {
    Graphics jg;
    PrintJob job;

    job = Toolkit.getDefaultToolkit().getPrintJob(this, res.getString("Timeline"), null);
    // getPrintJob returns null when the user cancels the print dialog, so nothing is printed.
    if (job == null)
      return;

    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    jg = job.getGraphics();
    Dimension psz = job.getPageDimension();
    try
    {
      // The child graphics is translated and clipped to the area inside the margins; for a
      // 612-point-wide page with 72-point left and right margins, the area is 468 wide.
      Graphics pg = jg.create(PageSetupDialog.leftMargin, PageSetupDialog.topMargin,
        psz.width - (PageSetupDialog.leftMargin + PageSetupDialog.rightMargin),
        psz.height - (PageSetupDialog.topMargin + PageSetupDialog.bottomMargin));
      Dimension size = new Dimension(psz.width - (PageSetupDialog.leftMargin + PageSetupDialog.rightMargin), psz.height -
        (PageSetupDialog.topMargin + PageSetupDialog.bottomMargin));
      // diagram.print uses the smaller of its width and height scale factors, so the whole diagram
      // fits this area.
      diagram.print(pg, size);
      pg.dispose();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println(e);
      JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }
    finally
    {
      // Runs whether printing succeeded or threw, so the graphics is released, the job is ended
      // and the wait cursor is restored.
      jg.dispose();
      job.end();
      job = null;
      this.setCursor(Cursor.getDefaultCursor());
    }
  }

  private void actionClose()
  {
    setVisible(false);
  }
}
