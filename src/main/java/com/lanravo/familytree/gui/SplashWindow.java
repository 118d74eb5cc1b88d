package com.lanravo.familytree.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JWindow;

// SplashWindow displays an image and has a static void main( ... )
// method that allows us to view the image.
public class SplashWindow
      extends JWindow {
  // constructor
  public SplashWindow(Frame parent) {
    super(parent);
    getContentPane().setLayout(new BorderLayout(0, 0));
    // 384x128 must match the constants used for centring in setVisible and the label bounds.
    setSize(384, 128);
    setVisible(false);
    getContentPane().add("Center", imgLbl);
    imgLbl.setBounds(0, 0, 384, 128);
    // Capture all window events.
    SymWindow aSymWindow = new SymWindow();
    addWindowListener(aSymWindow);
    // The image is looked up on the class path through the system class loader as
    // images/splash.gif.
    imgLbl.setIcon(new ImageIcon(ClassLoader.getSystemResource("images/splash.gif")));
  }
  public SplashWindow() {
    this(null);
  }
  public void setVisible(boolean b) {
    if (b) {
      // display the image in the centre of the screen
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      // Centred on screen using the fixed size. A 1024x768 screen gives (320, 320).
      setLocation((screen.width - 384) / 2,
                  (screen.height - 128) / 2);
    }
    super.setVisible(b);
  }
  /**
   * Shows the splash for viewing; nothing here hides it again.
   */
  static public void main(String args[]) {
    SplashWindow sWin = new SplashWindow();
    sWin.setVisible(true);
  }
  /**
   * Same inset adjustment as the page setup dialog, applied once so the image keeps its 384x128
   * area.
   */
  public void addNotify() {
    // Record the size of the window prior to calling parent's addNotify.
    Dimension size = getSize();
    super.addNotify();
    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;
    // Adjust size of frame according to the insets
    Insets insets = getInsets();
    setSize(insets.left + insets.right + size.width,
            insets.top + insets.bottom + size.height);
  }
  // Used by addNotify
  boolean frameSizeAdjusted = false;
  //{{DECLARE_CONTROLS
  javax.swing.JLabel imgLbl = new javax.swing.JLabel();
  //}}
  class SymWindow
      extends java.awt.event.WindowAdapter {
    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      // Reacts only to this window closing, then hides it and releases its native resources.
      if (object == SplashWindow.this)
        SplashWindow_WindowClosing(event);
    }
  }
  void SplashWindow_WindowClosing(java.awt.event.WindowEvent event) {
    setVisible(false);
    dispose();
  }
}
