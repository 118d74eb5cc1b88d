/*
 * Window that shows a family-tree diagram in a scroll pane and offers page setup, printing and
 * closing from a File menu. The constructor wires the menu actions, sets the name mode and then
 * the root, which builds the layout. Printing uses the AWT PrintJob, with margins and page counts
 * read from static fields of PageSetupDialog.
 */
package com.lanravo.familytree.diagram;

import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.PageSetupDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class FTDiagramFrame extends JFrame
{
    static ResourceBundle res = ResourceBundle.getBundle("FamilyTree");
    
    public FTDiagramFrame(Person root, int namemode)
    {
        // The component fields declared below are initialised before this body runs, so they are
        // ready here.
        setJMenuBar(menubar);
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().setBackground(Color.white);
        setSize(800, 600);
        setVisible(false);
        
        diagscroll.setAutoscrolls(true);
        
        getContentPane().add("Center", diagscroll);
        diagscroll.getViewport().setBackground(Color.white);
        diagscroll.setBounds(0,0,800,600);
        diagscroll.getViewport().add(diagram);
        diagram.setBackground(Color.white);
        diagram.setBounds(0,0,797,597);
        
        menubar.add(fileMenu);
        fileMenu.add(filePageSetupBtn);
        fileMenu.add(filePrintBtn);
        fileMenu.add(fileCloseBtn);
        fileMenu.setText(res.getString("File"));
        
        filePageSetupBtn.setText(res.getString("Page_Setup_"));
        filePrintBtn.setText(res.getString("Print_"));
        fileCloseBtn.setText(res.getString("Close"));
        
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

		
		// The name mode must be set before setRoot, because person labels are built from it during
		// setRoot.
		diagram.setNameMode(namemode);
		diagram.setRoot(root);

		setTitle(root.getSurname() + res.getString("Family_Tree"));
    }

    JScrollPane  diagscroll= new JScrollPane();
    FTDiagram    diagram    = new FTDiagram();

    
    JMenuBar     menubar = new JMenuBar();
    JMenu        fileMenu       = new JMenu();
    JMenuItem    filePageSetupBtn   = new JMenuItem();
    JMenuItem    filePrintBtn   = new JMenuItem();
    JMenuItem    fileCloseBtn   = new JMenuItem();

    private void actionPageSetup()
    {
    	PageSetupDialog psd = new PageSetupDialog(this, true);
    	psd.setVisible(true);
    }
    
    private void actionPrint()
    {
        PrintJob job;
        Dimension psz;
    	String title = diagram.getSurname()+res.getString("Family_Tree");
        
    	// getPrintJob shows the print dialog and returns null when the user cancels it.
    	job = Toolkit.getDefaultToolkit().getPrintJob(this, title, null);
    	
    	if (job == null)
    		return;
    	
    	psz = job.getPageDimension();
    	
    	// Printable area per page after the margins are subtracted.
    	int pw = psz.width - (PageSetupDialog.leftMargin + PageSetupDialog.rightMargin);
    	int ph = psz.height - (PageSetupDialog.topMargin + PageSetupDialog.bottomMargin);
    	
    	if (PageSetupDialog.multipage) {
    		int width = PageSetupDialog.multipageWidth;
    		int height= PageSetupDialog.multipageHeight;
    		
    		// The diagram is fitted to a virtual sheet of width by height pages. Each page paints
    		// all of it with the origin shifted back by that page's offset, so only its own tile
    		// lands in the clipped graphics. Example: with pw 500 and two pages across, the sheet
    		// is 1000 wide and the second column uses origin x -500.
    		Dimension size = new Dimension(pw * width, ph * height);
   	
    	    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    		for (int x = 0; x < width;x++)
    			for (int y = 0; y < height;y++) {

    				// Each page takes its own Graphics from the job, and disposing it sends that
    				// page to the printer.
    				Graphics jg = job.getGraphics(), pg;
    				
    				try {
    					pg = jg.create(PageSetupDialog.leftMargin, PageSetupDialog.topMargin,  pw, ph);
                    	Point origin = new Point(-(pw * x), -(ph * y));
                    	diagram.print(pg, origin, size);	
                    	pg.dispose();
    				} catch (Exception e) {
    					e.printStackTrace(); 
                        System.out.println(e);
                        JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
    					// break leaves only the loop over rows, so printing goes on with the next
    					// column.
    					break;
    				} finally {
    					jg.dispose();
    				}
                 }
    		job.end();
    		job = null;
    	    setCursor(Cursor.getDefaultCursor());
       } else {
   	    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    	   Graphics jg = job.getGraphics(), pg;

    	   try {
    		   pg = jg.create(PageSetupDialog.leftMargin, PageSetupDialog.topMargin,  pw, ph);
    		   // In single-page mode the whole diagram is fitted to one printable area.
    		   Dimension size = new Dimension(pw, ph);
    		   diagram.print(pg, new Point(0,0), size);
    		   pg.dispose();
    	   } catch (Exception e) {
    		   e.printStackTrace(); 
    		   System.out.println(e);
    		   JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
    	   } finally {
    		   jg.dispose();
    		   // Ending the job in finally releases it even when painting throws.
    		   job.end();
    		   job = null;
    	       setCursor(Cursor.getDefaultCursor());
    	   }
       }
    }
    
    private void actionClose()
    {
    	// Closing only hides the window.
    	this.setVisible(false);
    }

}
