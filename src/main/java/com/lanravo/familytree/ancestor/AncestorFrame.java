/*
 * Shows the ancestor diagram of one person in a scrolling window with a File menu for page setup,
 * printing and closing. Printing reads margins and multipage settings from static fields of
 * PageSetupDialog, so what the setup dialog leaves there governs the next print. In multipage mode
 * the diagram is printed at the size of a whole grid of pages, and each sheet shifts the origin to
 * show its own part. The window's close button disposes the frame, while the Close menu item only
 * hides it.
 */
package com.lanravo.familytree.ancestor;

import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.PageSetupDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class AncestorFrame extends JFrame {
	JScrollPane diagscroll = new JScrollPane();
	AncestorDiagram diagram = new AncestorDiagram();
	JMenuBar menubar = new JMenuBar();

	{
		// Runs before the constructor body; menubar is already set because field initializers and
		// this block run in textual order.
		setJMenuBar(menubar);
	}

	JMenu fileMenu = new JMenu();
	JMenuItem filePageSetupBtn = new JMenuItem();
	JMenuItem filePrintBtn = new JMenuItem();
	JMenuItem fileCloseBtn = new JMenuItem();

	public AncestorFrame(Person root) {
		getContentPane().setLayout(new BorderLayout(0, 0));
		setSize(800, 600);
		setVisible(false);
		getContentPane().add("Center", diagscroll);
		diagscroll.getViewport().setBackground(Color.white);
		diagscroll.setBounds(0, 0, 800, 600);
		diagscroll.getViewport().add(diagram);
		diagram.setBackground(Color.white);
		// Slightly smaller than the scroll pane's 800 by 600 bounds.
		diagram.setBounds(0, 0, 797, 597);
		fileMenu.setText("File");
		fileMenu.setActionCommand("File");
		menubar.add(fileMenu);
		filePageSetupBtn.setText("Page Setup...");
		filePageSetupBtn.setActionCommand("Page Setup...");
		fileMenu.add(filePageSetupBtn);
		filePrintBtn.setText("Print...");
		filePrintBtn.setActionCommand("Print...");
		fileMenu.add(filePrintBtn);
		fileCloseBtn.setText("Close");
		fileCloseBtn.setActionCommand("Close");
		fileMenu.add(fileCloseBtn);
		setTitle("Ancestor Diagram");
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		filePageSetupBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPageSetup();
			}
		});
		filePrintBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPrint();
			}
		});
		fileCloseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionClose();
			}
		});

		diagram.setRoot(root);
		// root must be non-null, since its name is read for the title.
		setTitle("Ancestors for " + root.getName());
	}

	/**
	 * Disposing releases the native window, unlike actionClose, which only hides the frame so it
	 * can be shown again.
	 */
	void AncestorFrame_WindowClosing(WindowEvent event) {
		dispose();
	}

	private void actionClose() {
		this.setVisible(false);
	}

	private void actionPageSetup() {
		PageSetupDialog dia = new PageSetupDialog(this, true);
		dia.setVisible(true);
	}

	private void actionPrint() {
		String title = "Ancestor Diagram";
		PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(this, title,
				null);
		if (job == null)
			return;
		Dimension psz = job.getPageDimension();
		// Printable area is the page minus the margins, for example a 612 by 792 page with 36 on
		// every side gives 540 by 720.
		int pageWidth = psz.width
				- (PageSetupDialog.leftMargin + PageSetupDialog.rightMargin);
		int pageHeight = psz.height
				- (PageSetupDialog.topMargin + PageSetupDialog.bottomMargin);
		if (PageSetupDialog.multipage) {
			int width = PageSetupDialog.multipageWidth;
			int height = PageSetupDialog.multipageHeight;
			// Total printed size of the grid, for example 2 columns by 3 rows of 540 by 720 gives
			// 1080 by 2160.
			Dimension size = new Dimension(pageWidth * width, pageHeight
					* height);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Pages come out column by column, and each getGraphics call starts a new sheet.
			for (int x = 0; x < width; x++)
				for (int y = 0; y < height; y++) {
					Graphics jg = job.getGraphics();
					try {
						// The created Graphics is translated to the top-left margin and clipped to
						// one printable area.
						Graphics pg = jg.create(PageSetupDialog.leftMargin,
								PageSetupDialog.topMargin, pageWidth,
								pageHeight);
						// Shifts the diagram so this cell's part lands in the clip, for example
						// x=1, y=2 gives (-540, -1440).
						Point origin = new Point(-(pageWidth * x),
								-(pageHeight * y));
						diagram.print(pg, origin, size);
						pg.dispose();
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e);
						JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
						// Leaves only the inner loop, so printing goes on with the next column.
						break;
					} finally {
						jg.dispose();
					}
				}
			job.end();
			job = null;
			this.setCursor(Cursor.getDefaultCursor());
		} else {
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			Graphics jg = job.getGraphics();
			try {
				Graphics pg = jg.create(PageSetupDialog.leftMargin,
						PageSetupDialog.topMargin, pageWidth, pageHeight);
				Dimension size = new Dimension(pageWidth, pageHeight);
				diagram.print(pg, new Point(0, 0), size);
				pg.dispose();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e);
				JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
			} finally {
				jg.dispose();
				// Ending the job in finally sends the page even when drawing failed.
				job.end();
				job = null;
				this.setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	// Grows the frame by its insets once and shifts the content accordingly
	public void addNotify() {
		// Size is read before the peer exists, because the insets are only known after
		// super.addNotify.
		Dimension d = getSize();
		super.addNotify();
		// Guards against growing the frame again when addNotify runs a second time.
		if (fComponentsAdjusted)
			return;
		Insets ins = getInsets();
		setSize(ins.left + ins.right + d.width, ins.top + ins.bottom + d.height);
		Component components[] = getContentPane().getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(ins.left, ins.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	boolean fComponentsAdjusted = false;

	public void setVisible(boolean b) {
		// Every show moves the window to 50, 50; hiding leaves the location alone.
		if (b)
			setLocation(50, 50);
		super.setVisible(b);
	}

	static class SymWindow extends WindowAdapter {
		private AncestorFrame frame;

		SymWindow(AncestorFrame frame) {
			this.frame = frame;
		}

		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			// Only closing events from the frame this adapter was built with are forwarded.
			if (object == frame)
				frame.AncestorFrame_WindowClosing(event);
		}
	}
}
