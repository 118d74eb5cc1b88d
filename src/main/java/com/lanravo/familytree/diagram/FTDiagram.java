/*
 * Swing component that turns a Person tree into a tree of diagram nodes and paints it under a
 * title. setRoot builds the nodes, lays them out from the root and sets the preferred size; paint
 * draws at any scale, and print picks the scale that fits a page. The static surname and namemode
 * are read by FTDPersonNode while nodes are built, and minx is written by
 * FTDMarriageNode.setLocation, so these statics are shared by every diagram.
 */
package com.lanravo.familytree.diagram;

import com.lanravo.familytree.Female;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.MainFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class FTDiagram extends JComponent
{
	static ResourceBundle res = ResourceBundle.getBundle("FamilyTree");
	
	private String _title = res.getString("Family_Tree");
	private Font _titleFont  = new Font("TimesRoman", Font.ITALIC, 24);
	private Font _nameFont   = new Font("Helvetica", Font.PLAIN, 12);
	private Font _dateFont   = new Font("Helvetica", Font.PLAIN, 10);
	private FontMetrics _titleMetrics = getFontMetrics(_titleFont);
	private FontMetrics _nameMetrics  = getFontMetrics(_nameFont);
	private FontMetrics _dateMetrics  = getFontMetrics(_dateFont);
	public static String surname;
	
	public static      int namemode       = MainFrame.NAMING_SURNAME_LAST;
	protected static int minx;

	public FTDiagramNode _diagroot;
	
	public FTDiagram()
	{
	   setBackground(Color.white);
	}
	
	public void setRoot(Person root)
	{
		// minx must be reset before each layout, because marriage nodes can only lower it.
		minx = 0;
		
		surname = root.getSurname();

		_title = surname + res.getString("Family_Tree");
	
		_diagroot = createNode(root);
		// Layout may run twice: if any node ended up left of 0, the whole tree is placed again,
		// shifted right by that amount.
		_diagroot.setLocation(0, _titleMetrics.getHeight()*2);
		
		if (minx < 0)
		   _diagroot.setLocation(-minx, _titleMetrics.getHeight()*2);

		Dimension size = new Dimension(_diagroot.getWidth(), _diagroot.getY()+_diagroot.getHeight());
		
		setMinimumSize(size);
		setPreferredSize(size);
	}
	
	public void setNameMode(int namemode)
	{
		FTDiagram.namemode = namemode;
	}
	
	public String getSurname()
	{
		return surname;
	}
	
	private FTDiagramNode createNode(Person node)
	{
		// Only the first spouse is drawn, and children are added in list order, which fixes their
		// left-to-right order.
		if (node.spouses != null) {
			Person spouse = node.spouses.firstElement();
			FTDMarriageNode mar;
			mar = new FTDMarriageNode(new FTDPersonNode(node, this), new FTDPersonNode(spouse, this));
			if (node.children  != null) {
				for (Person child : node.children) {
					mar.addChild(createNode(child));
				}
				return mar;
			} else {
				return mar;
			}
		} else if (node.children != null && !node.children.isEmpty()) {
			FTDMarriageNode mar;
			// A Female goes in the first (husband) slot and anyone else goes in the second.
			if (node instanceof Female) 
				mar = new FTDMarriageNode(new FTDPersonNode(node, this), null);
			else
				mar = new FTDMarriageNode(null, new FTDPersonNode(node, this));
			for (Person child : node.children) 
				mar.addChild(createNode(child));
			return mar;
		} else {
			return new FTDPersonNode(node, this);
		}
	}
	
	public void paint(Graphics g, Point origin, double fac, Font nameFont, Font dateFont)
	{
		// The title is centred on the tree and clamped at 0, so a long title never starts left of
		// the origin. It scales with the tree. Before setRoot there is no tree, and it starts at 0.
		int titx  = _diagroot == null ? 0 : (int)(((_diagroot.getWidth()/2) - (_titleMetrics.stringWidth(_title)/2))*fac);
		
		if (titx < 0)
		   titx = 0;
		
		g.setColor(Color.black);
		// The title font is rebuilt at the scaled size, while its position still uses the metrics
		// of the unscaled font.
		g.setFont(_titleFont.deriveFont((float)(_titleFont.getSize() * fac)));
		g.drawString(_title, origin.x + titx, origin.y + (int)((_titleMetrics.getHeight()/2 + _titleMetrics.getAscent())*fac));
		if (_diagroot != null)
			_diagroot.paint(g, origin, fac, nameFont, dateFont);
	}
	
	public void paint(Graphics g)
	{
		paint(g, new Point(0,0), 1.0, _nameFont, _dateFont);
	}
	
	public void print(Graphics g, Point origin, Dimension size)
	{
	    // A single factor for both axes keeps the aspect ratio, so the tree fills the tighter
	    // dimension of size; the fonts are then rebuilt at that scale.
	    double xfac = (double)size.width/(double)_diagroot.getWidth();
	    double yfac = (double)size.height/(double)(_diagroot.getY() + _diagroot.getHeight());
	    double fac = Math.min(xfac, yfac);
	    Font nameFont = new Font("Helvetica", Font.PLAIN, (int)(12*fac));
	    Font dateFont = new Font("Helvetica", Font.PLAIN, (int)(10*fac));
	    
	    paint(g, origin, fac, nameFont, dateFont);
	}
	
	FontMetrics getNameFontMetrics()
	{
		return _nameMetrics;
	}
	
	FontMetrics getDateFontMetrics()
	{
		return _dateMetrics;
	}
}
