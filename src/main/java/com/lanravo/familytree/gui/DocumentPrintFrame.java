/*
 * Shows a URL in a JEditorPane inside a frame and prints that pane on request. setPage hands paths
 * ending in ".jpg" to an ImageDocument and loads anything else through the editor pane itself.
 * doPrint gets an AWT print job and sizes the frame to the page minus PageSetupDialog's static
 * margins. It then shows the frame so the pane is laid out, prints the pane into a clipped
 * graphics region, and hides the frame again.
 */
package com.lanravo.familytree.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

public class DocumentPrintFrame extends JFrame {
  public DocumentPrintFrame(URL url) {
    getContentPane().setLayout(new BorderLayout(0,0));
    getContentPane().setBackground(Color.white);
    setSize(405,305);
    setVisible(false);
    getContentPane().add("Center", doc);
    doc.setBounds(0,0,405,305);

    setPage(url);
  }

  public void setVisible(boolean b) {
    if (b) {
      // Every time the frame is shown it moves to screen position 50,50.
      setLocation(50, 50);
    }
    super.setVisible(b);
  }

  public void addNotify() {
    Dimension size = getSize();

    super.addNotify();

    if (frameSizeAdjusted)
      return;

    frameSizeAdjusted = true;

    // Adjust size of frame according to the insets
    Insets insets = getInsets();
    // The 405x305 content size leaves out the menu bar, so its preferred height is added; with no
    // menu bar, only the insets are added.
    JMenuBar menuBar = getRootPane().getJMenuBar();
    int menuBarHeight = 0;
    if (menuBar != null) {
      menuBarHeight = menuBar.getPreferredSize().height;
    }
    setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
  }

  // Used by addNotify
  boolean frameSizeAdjusted = false;

  JEditorPane doc = new JEditorPane();

  public void setPage(URL url) {
    // Check to see if the URL has the .jpg extension
    if (url.getFile().endsWith(".jpg")) {
      try {
        doc.setDocument(new ImageDocument(url.toString()));
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      // Returning here keeps the editor's own loader from also running. A failure while building
      // the ImageDocument is printed, and the previous document stays in place.
      return;
    }

    // Not a .jpg so take the default approach
    try {
      doc.setPage(url);
    }
    catch (IOException e) {
      System.out.println("IOException: " + e.getMessage());
    }
  }

  public void doPrint()
  {
    // getPrintJob returns null when the user cancels the print dialog, so printing then ends
    // before anything is changed.
    PrintJob   job = Toolkit.getDefaultToolkit().getPrintJob(this, "Timeline", null);
    if (job==null)
      return;

    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    Graphics jg = job.getGraphics();
    Dimension psz = job.getPageDimension();
    try {
      // Offsets and clips the drawing to the margins. For example, a 612x792 page with all margins
      // 36 gives a 540x720 region starting at 36,36.
      Graphics pg = jg.create(PageSetupDialog.leftMargin, PageSetupDialog.topMargin,
        psz.width-(PageSetupDialog.leftMargin+PageSetupDialog.rightMargin),
        psz.height-(PageSetupDialog.topMargin+PageSetupDialog.bottomMargin));

      Dimension size = new Dimension(psz.width-(PageSetupDialog.leftMargin+PageSetupDialog.rightMargin),
        psz.height-(PageSetupDialog.topMargin+PageSetupDialog.bottomMargin));

      // Sizing and showing the frame first lays the editor out at about the printable width before
      // it paints into pg.
      setSize(size);
      setVisible(true);
      doc.print(pg);
      pg.dispose();
      setVisible(false);
    }
    catch(Exception e) {
      e.printStackTrace();
      System.out.println(e);
      JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }
    finally {
      // Runs whether or not printing throws: it always releases the page graphics, ends the job
      // and restores the cursor set before the try.
      jg.dispose();
      job.end();
      job = null;
      setCursor(Cursor.getDefaultCursor());
    }
  }
}
