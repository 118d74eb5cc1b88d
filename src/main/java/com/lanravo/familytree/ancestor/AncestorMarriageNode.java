/*
 * Lays out one marriage in an ancestor diagram. The husband and wife nodes (either may be null,
 * but not both) share a row of height _botRowHeight, and the child node is centred 20 units below
 * that row. The constructor sizes the whole block from its parts. setLocation must run before
 * paint, which draws the spouses, the connecting lines and then the child at the positions
 * setLocation stored.
 */
package com.lanravo.familytree.ancestor;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Subclass of AncestorDiagramNode representing a marriage.
 */

public class AncestorMarriageNode extends AncestorDiagramNode
{
	private AncestorDiagramNode _husband;
	private AncestorDiagramNode _wife;
	private int _botRowHeight;
	private int _botRowWidth;
	/**
	 * Husband width, or 0 without a husband; it locates both the wife and the join point.
	 */
	int _husbw;
	private AncestorPersonNode _child;

	public AncestorMarriageNode(AncestorDiagramNode husband, AncestorDiagramNode wife, AncestorPersonNode child)
	{
		_husband = husband;
		_wife = wife;
		_child = child;

		if (wife == null && husband == null) throw new RuntimeException("Can't have marriage with two nulls");
		_husbw = (husband != null)? husband.getWidth() : 0;

		if (husband == null)
		{
			_botRowWidth = _bounds.width = wife.getWidth() + 10 + child.getWidth()/2; // centre desc below spouse
			_botRowHeight = _bounds.height = wife.getHeight();
		}
		else if (wife == null)
		{
			_botRowWidth = _bounds.width = husband.getWidth() + 10 + child.getWidth()/2; // centre desc below spouse
			_botRowHeight = _bounds.height = husband.getHeight();
		}
		else
		{
			// With both spouses the row keeps a 20-unit gap between them, so widths 100 and 80
			// give a row of 200.
			_botRowWidth = _bounds.width = husband.getWidth() + wife.getWidth() + 20;
			_botRowHeight = _bounds.height = Math.max(husband.getHeight(), wife.getHeight());
		}
		_bounds.width = Math.max(_bounds.width, child.getWidth());
		// Total height is the spouse row, plus 20 units for the connecting lines, plus the child.
		_bounds.height = Math.max(_bounds.height, _botRowHeight + child.getHeight() + 20);
	}

	/**
	 * Join point x: the centred row's left edge, past the husband, then 8 units into the gap. With
	 * block 250, row 200, husband 100 and x 0, this gives 25 + 100 + 8 = 133.
	 */
	public int getCentre()
	{
		return _bounds.x + (_bounds.width - _botRowWidth)/2 + _husbw + 8;
	}
	public int getTopRowWidth()
	{
		return (_bounds.width - _botRowWidth)/2 + _botRowWidth;
	}

	public void setLocation(int x, int y)
	{
		_bounds.x = x;
		_bounds.y = y;

		int trx = (_bounds.width - _botRowWidth)/2;

		// Spouses are bottom-aligned in the row, so their drop lines start on one baseline.
		if (_husband != null) _husband.setLocation(x + trx, y + _botRowHeight - _husband.getHeight());
		if (_wife != null) _wife.setLocation(x + trx + _husbw + 20, y + _botRowHeight - _wife.getHeight());
		// Subtracting the child's centre offset (its getCentre() minus its getX()) moves the child
		// so its centre lands on getCentre().
		_child.setLocation(getCentre() - _child.getCentre() + _child.getX(), _bounds.y + _botRowHeight + 20);
	}

	public void paint(Graphics g, Point origin, double fac, Font nameFont, Font dateFont)
	{
		// Lines run from the row bottom bry2 down to a bar at bry2+10 and on to the child's top at
		// bry2+20. Every coordinate is scaled by fac and then offset by origin.
		int bry2 = _bounds.y + _botRowHeight;

		if (_husband != null) _husband.paint(g, origin, fac, nameFont, dateFont);
		if (_wife != null) _wife.paint(g, origin, fac, nameFont, dateFont);

		// The bar joins both spouses, or joins a lone spouse to the point above the child.
		if (_husband != null && _wife != null)
		{
			g.drawLine(	origin.x + (int)(_husband.getCentre()*fac),
						origin.y + (int)((bry2+10)*fac),
						origin.x + (int)(_wife.getCentre()*fac),
						origin.y + (int)((bry2+10)*fac));
		}
		else if (_husband != null)
		{
			g.drawLine(	origin.x + (int)(_husband.getCentre()*fac),
						origin.y + (int)((bry2+10)*fac),
						origin.x + (int)(_child.getCentre()*fac),
						origin.y + (int)((bry2+10)*fac));
		}
		else if (_wife != null)
		{
			g.drawLine(	origin.x + (int)(_child.getCentre()*fac),
						origin.y + (int)((bry2+10)*fac),
						origin.x + (int)(_wife.getCentre()*fac),
						origin.y + (int)((bry2+10)*fac));
		}

		if (_husband != null)
		{
			g.drawLine(	origin.x + (int)(_husband.getCentre()*fac),
						origin.y + (int)((bry2)*fac),
						origin.x + (int)(_husband.getCentre()*fac),
						origin.y + (int)((bry2+10)*fac));
		}
		if (_wife != null)
		{
			g.drawLine(	origin.x + (int)(_wife.getCentre()*fac),
						origin.y + (int)((bry2)*fac),
						origin.x + (int)(_wife.getCentre()*fac),
						origin.y + (int)((bry2+10)*fac));
		}
		g.drawLine(	origin.x + (int)(_child.getCentre()*fac),
					origin.y + (int)((bry2+10)*fac),
					origin.x + (int)(_child.getCentre()*fac),
					origin.y + (int)((bry2+20)*fac));
		_child.paint(g, origin, fac, nameFont, dateFont);
	}
}
