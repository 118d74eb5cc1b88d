/*
 * Builds the text block for one person: a name line chosen by the diagram's static naming mode,
 * then "b." and "d." year lines. The constructor measures these strings with the diagram's name
 * and date font metrics and fixes the node size and each line's offset within it. paint then draws
 * the three strings at those offsets, scaled by fac and shifted by origin.
 */
package com.lanravo.familytree.ancestor;

import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.MainFrame;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Subclass of AncestorDiagramNode representing an individual.
 * Maintain name and dates, generate rectangles for display.
 */

public class AncestorPersonNode extends AncestorDiagramNode
{
	private String		_name;
	private String		_born;
	private String		_died;

	private Rectangle	_nameBounds = new Rectangle();
	private Rectangle	_dateBounds = new Rectangle();

	public AncestorPersonNode(Person node, AncestorDiagram diag)
	{
		// Compute name
		switch (AncestorDiagram.namemode)
		{
			case MainFrame.NAMING_SURNAME_LAST:
			case MainFrame.NAMING_SURNAME_FIRST:

				if (!node.getSurname().equals(""))
				{
					// The surname forms upper-case the surname and show "?" when forenames are
					// null.
					switch (AncestorDiagram.namemode)
					{
						case MainFrame.NAMING_SURNAME_LAST:

							_name = "" + (node.getForenames() != null? node.getForenames() : "?") + " " + node.getSurname().toUpperCase();
							break;

						case MainFrame.NAMING_SURNAME_FIRST:

							_name = "" + node.getSurname().toUpperCase() + " " + (node.getForenames() != null? node.getForenames() : "?");
							break;
					}
					break;
				}
				// empty surname: fall through to the plain name

			case MainFrame.NAMING_SIMPLE_NAMES:

				_name = node.getName();
				break;
		}
		// Keeps a string to measure and draw when no case matched or getName returned null.
		if (_name == null) _name = "";

		// Date strings
		_born = "b." + node.getBornYearString();
		_died = "d." + node.getDiedYearString();

		// Name offset & size
		FontMetrics metrics = diag.getNameFontMetrics();
		_nameBounds.width = metrics.stringWidth(_name);
		_nameBounds.height = metrics.getAscent() + metrics.getDescent();
		// The y offsets are baselines, so the name's baseline sits one ascent below the node top.
		_nameBounds.y = metrics.getAscent();

		// Date offset & size
		metrics = diag.getDateFontMetrics();
		_dateBounds.width = Math.max(metrics.stringWidth(_born), metrics.stringWidth(_died));
		_dateBounds.height = metrics.getAscent() + metrics.getDescent();

		// Our size
		_bounds.width = Math.max(_nameBounds.width, _dateBounds.width);
		// Height reserves three name-line heights: one for the name and two for the date lines.
		_bounds.height = _nameBounds.height * 3;

		// Name & date offsets
		_nameBounds.x = (_bounds.width - _nameBounds.width)/2;
		// Each line is centred in the node. For example, a name 120 wide and dates 60 wide give a
		// node width of 120 and a date offset of 30.
		_dateBounds.x = (_bounds.width - _dateBounds.width)/2;
		// The born baseline sits one name-line height below the name baseline; paint puts the died
		// baseline one date-line height lower.
		_dateBounds.y = _nameBounds.y + _nameBounds.height;
	}

	public void paint(Graphics g, Point origin, double fac, Font nameFont, Font dateFont)
	{
		// Render the name
		g.setFont(nameFont);
		g.drawString(_name, origin.x + (int)((_bounds.x + _nameBounds.x) * fac), origin.y + (int)((_bounds.y + _nameBounds.y) * fac));

		// Render the dates
		g.setFont(dateFont);
		g.drawString(_born, origin.x + (int)((_bounds.x + _dateBounds.x) * fac), origin.y + (int)((_bounds.y + _dateBounds.y) * fac));
		g.drawString(_died, origin.x + (int)((_bounds.x + _dateBounds.x) * fac), origin.y + (int)((_bounds.y + _dateBounds.y + _dateBounds.height) * fac));
	}
}
