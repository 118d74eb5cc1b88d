/*
 * Builds one person's three-line label (name, birth year, death year) and sizes it from the
 * diagram's font metrics, so the parent layout can read its width and height. paint draws the
 * lines centred within those bounds, with positions scaled by fac.
 */
package com.lanravo.familytree.diagram;

import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.MainFrame;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class FTDPersonNode extends FTDiagramNode
{
	private String _name, _born, _died;
	private Rectangle  _nameBounds = new Rectangle();
	private Rectangle  _dateBounds = new Rectangle();
	
	public FTDPersonNode(Person node, FTDiagram diag)
	{
		switch (FTDiagram.namemode) {
		case MainFrame.NAMING_SURNAME_LAST:
		case MainFrame.NAMING_SURNAME_FIRST:
			// People who share the root's surname show only their forenames; others show forenames
			// and the upper-cased surname, in the order namemode picks.
			if (node.getSurname().equals(FTDiagram.surname))
				_name = node.getForenames() != null ? node.getForenames() : "?";
			else if (!node.getSurname().equals("")) {
				switch (FTDiagram.namemode) {
				case MainFrame.NAMING_SURNAME_LAST:
					_name = (node.getForenames() != null ? node.getForenames() : "?") + " " + node.getSurname().toUpperCase();
					break;
				case MainFrame.NAMING_SURNAME_FIRST:
					_name = node.getSurname().toUpperCase() + " " + (node.getForenames() != null ? node.getForenames() : "?");
					break;
				}	
			} else
    			_name = node.getName();
			break;
		case MainFrame.NAMING_SIMPLE_NAMES:
			_name = node.getName();
			break;
		}
		
		// The name is still null here when namemode matches no case, or when getName returned
		// null.
		if (_name == null)
			_name = "";

		_born = "b." + node.getBornYearString();
		_died = "d." + node.getDiedYearString();

		FontMetrics metrics = diag.getNameFontMetrics();
		_nameBounds.width = metrics.stringWidth(_name);
		_nameBounds.height= metrics.getAscent() + metrics.getDescent();
		// The name's baseline is one ascent below the node's top.
		_nameBounds.y = metrics.getAscent();
		
		metrics = diag.getDateFontMetrics();
		_dateBounds.width = Math.max(metrics.stringWidth(_born), metrics.stringWidth(_died));
		_dateBounds.height= metrics.getAscent() + metrics.getDescent();
		
		_bounds.width = Math.max(_nameBounds.width, _dateBounds.width);
		// Three name-line heights leave room for the name and the two date lines.
		_bounds.height= _nameBounds.height * 3;
		
		_nameBounds.x = (_bounds.width - _nameBounds.width)/2;
		_dateBounds.x = (_bounds.width - _dateBounds.width)/2;
		// The birth year's baseline sits one name height below the name's baseline, and paint puts
		// the death year one date height lower.
		_dateBounds.y = _nameBounds.y + _nameBounds.height;
	}
	
	public void paint(Graphics g, Point origin, double fac, Font nameFont, Font dateFont)
	{
	    g.setFont(nameFont);
	    g.drawString(_name, origin.x + (int)((_bounds.x + _nameBounds.x)*fac), origin.y + (int)((_bounds.y + _nameBounds.y)*fac));
	    g.setFont(dateFont);
	    g.drawString(_born, origin.x + (int)((_bounds.x + _dateBounds.x)*fac), origin.y + (int)((_bounds.y + _dateBounds.y)*fac));	    
	    g.drawString(_died, origin.x + (int)((_bounds.x + _dateBounds.x)*fac), origin.y + (int)((_bounds.y + _dateBounds.y + _dateBounds.height)*fac));	    
	}
}
