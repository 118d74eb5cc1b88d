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
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class AncestorDiagramFrame extends JFrame {

	static ResourceBundle res = ResourceBundle.getBundle("FamilyTree");

	/**
	 * Create a new ancestor diagram frame.
	 */
	public AncestorDiagramFrame(Person root, int namemode) {

		// Add JFrame menu bar.
		setJMenuBar(menubar);
		getContentPane().setLayout(new BorderLayout());
		setSize(800, 600);
		setVisible(false);
		getContentPane().add("Center", diagscroll);
		diagscroll.getViewport().setBackground(Color.white);
		diagscroll.setBounds(0, 0, 800, 600);
		diagscroll.getViewport().add(diagram);
		diagram.setBackground(Color.white);
		diagram.setBounds(0, 0, 797, 597);
		fileMenu.setActionCommand("File");
		menubar.add(fileMenu);
		filePageSetupBtn.setActionCommand("Page Setup...");
		fileMenu.add(filePageSetupBtn);
		filePrintBtn.setActionCommand("Print...");
		fileMenu.add(filePrintBtn);
		fileCloseBtn.setActionCommand("Close");
		fileMenu.add(fileCloseBtn);

		SymWindow aSymWindow = new SymWindow();
		addWindowListener(aSymWindow);

		fileMenu.setText(res.getString("File"));
		filePageSetupBtn.setText(res.getString("Page_Setup_"));
		filePrintBtn.setText(res.getString("Print_"));
		fileCloseBtn.setText(res.getString("Close"));

		setTitle(res.getString("Ancestor_Diagram"));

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

		// render the ancestor diagram
		diagram.setNameMode(namemode);
		diagram.setRoot(root);

		// The window title uses getName whatever the name mode.
		setTitle(res.getString("Ancestors_of") + " " + root.getName());
	}

	/**
	 * Located in nice location by default when opened.
	 */
	@Override
	public void setVisible(boolean b) {
		// Every time the frame is shown it moves back to 50,50.
		if (b) {
			setLocation(50, 50);
		}
		super.setVisible(b);
	}

	/**
	 * Used by addNotify
	 */
	boolean fComponentsAdjusted = false;

	/**
	 * Notify frame that it has a new parent.
	 */
	@Override
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		if (fComponentsAdjusted)
			return;
		// Adjust components according to the insets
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

	JScrollPane diagscroll = new JScrollPane();
	
	AncestorDiagram diagram = new AncestorDiagram();

	JMenuBar menubar = new JMenuBar();
	JMenu fileMenu = new JMenu();
	JMenuItem filePageSetupBtn = new JMenuItem();
	JMenuItem filePrintBtn = new JMenuItem();
	JMenuItem fileCloseBtn = new JMenuItem();

	class SymWindow extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == AncestorDiagramFrame.this)
				AncestorFrame_WindowClosing(event);
		}
	}

	/**
	 * Disposes the frame, whereas the Close menu item only hides it.
	 */
	void AncestorFrame_WindowClosing(WindowEvent event) {
		dispose();
	}

	/**
	 * Set up the page for printing.
	 */
	private void actionPageSetup() {
		new PageSetupDialog(this, true).setVisible(true);
	}

	/**
	 * Send the ancestor diagram to a printer.
	 */
	private void actionPrint() {
		// get a print job
		String title = res.getString("Ancestor_Diagram");
		// Null when the user cancels the print dialog.
		PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(this, title, null);
		if (job == null) {
			return;
		}
		// calculate the available page values
		Dimension psz = job.getPageDimension();
		// Margins come from PageSetupDialog's static fields, as set in the page setup dialog.
		int pageWidth = psz.width - (PageSetupDialog.leftMargin + PageSetupDialog.rightMargin);
		int pageHeight = psz.height - (PageSetupDialog.topMargin + PageSetupDialog.bottomMargin);
		if (PageSetupDialog.multipage) {
			// tile the diagram over multiple pages
			int width = PageSetupDialog.multipageWidth;
			int height = PageSetupDialog.multipageHeight;
			// The diagram is scaled to the whole page grid, and each page shifts the origin. E.g.
			// 2x3 pages of 500x700 give 1000x2100, and page x 1, y 2 uses origin -500,-1400. Pages
			// go column by column.
			Dimension size = new Dimension(pageWidth * width, pageHeight * height);
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// iterate over pages
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// create a Graphics object for the page, set bounds by margins
					Graphics jg = job.getGraphics();
					try {
						Graphics pg = jg.create(PageSetupDialog.leftMargin, PageSetupDialog.topMargin, pageWidth, pageHeight);
						// determine diagram origin for this page
						Point origin = new Point(-(pageWidth * x), -(pageHeight * y));
						// print this page of the diagram
						diagram.print(pg, origin, size);
						pg.dispose();
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e);
						JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
						// Leaves only the inner loop. Printing carries on with the next column.
						break;
					} finally {
						jg.dispose();
					}
				}
			}
			// Ends the job and restores the cursor. The return skips the single-page path.
			job.end();
			job = null;
			setCursor(Cursor.getDefaultCursor());
			return;
		}
		// print one page
		// create a Graphics object for the page, set bounds by margins
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Graphics jg = job.getGraphics();
		try {
			Graphics pg = jg.create(PageSetupDialog.leftMargin, PageSetupDialog.topMargin, pageWidth, pageHeight);
			// print to follow page size
			Dimension size = new Dimension(pageWidth, pageHeight);
			diagram.print(pg, new Point(0, 0), size);
			pg.dispose();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			jg.dispose();
			// The job is ended and the cursor restored even when printing throws.
			job.end();
			job = null;
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Close the frame.
	 */
	private void actionClose() {
		setVisible(false);
	}

}
