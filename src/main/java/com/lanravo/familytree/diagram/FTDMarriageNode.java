/*
 * Lays out and draws a couple, or a lone parent, with their child subtrees below them. The
 * constructor sizes the partners' row, addChild widens and deepens the bounds as each finished
 * child subtree arrives, setLocation places the partners and then each child recursively, and
 * paint draws them with the "=" and the linking lines. All children must be added before
 * setLocation, because its placement repeats the packing that addChild measured.
 */
package com.lanravo.familytree.diagram;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

public class FTDMarriageNode extends FTDiagramNode
{
	private FTDPersonNode _husband, _wife;
	private Vector<FTDiagramNode> _children = new Vector<FTDiagramNode>();
	/**
	 * Size of the partners' row alone; _bounds may grow wider to cover the children, and the row
	 * is then centred within it.
	 */
	private int _topRowHeight, _topRowWidth, _husbw;
	
	public FTDMarriageNode(FTDPersonNode husband, FTDPersonNode wife)
	{
		_husband = husband;
		_wife    = wife;
		
		if (wife == null && husband == null)
			throw new RuntimeException("Can't have marriage with two nulls");
		
		// This is zero when there is no husband, so the wife still starts 20 past the row's left
		// edge, and the row is 20 wider than she is.
		_husbw = husband != null ? husband.getWidth() : 0;
			
		if (husband == null) {
		   _topRowWidth = _bounds.width  = wife.getWidth() + 20;
		   _topRowHeight= _bounds.height = wife.getHeight();
		} else if (wife == null) {
		   _topRowWidth = _bounds.width  = husband.getWidth() + 10;
		   _topRowHeight= _bounds.height = husband.getHeight();
		} else {
		   _topRowWidth = _bounds.width  = husband.getWidth() + wife.getWidth() + 20;
		   _topRowHeight= _bounds.height = Math.max(husband.getHeight(), wife.getHeight());
		}
	}
	
	public void addChild(FTDiagramNode child)
	{
		int nogrchldWidth = 0, childrenWidth = 0;
		
		// Replays setLocation's packing to find where the new child would start. Example: A (width
		// 100, top row 40, has children) then childless B (width 30) give childrenWidth 170 and
		// nogrchldWidth 110, so a childless C of width 50 needs 160 while a C with children needs
		// 170 plus its width.
		if (!_children.isEmpty()) {
			for (FTDiagramNode node : _children) {
				if (node.hasChildren()) {
					// A childless sibling that follows one with children may sit under that
					// subtree, just past the end of its top row, rather than past its full width.
					nogrchldWidth = childrenWidth + node.getTopRowWidth() + 20;
				  childrenWidth+= node.getWidth() + 20;
				} else {
					childrenWidth+= node.getWidth() + 20;
					nogrchldWidth+= node.getWidth() + 20;
				}
			}
			if (child.hasChildren())
				_bounds.width = Math.max(_bounds.width, childrenWidth + child.getWidth());
			else
				_bounds.width = Math.max(_bounds.width, nogrchldWidth + child.getWidth());		
			// Later children are measured with a gap of 60 below the top row and the first with
			// 20, while setLocation places every child 20 below it.
			_bounds.height= Math.max(_bounds.height, _topRowHeight + child.getHeight() + 60);
		} else {
			_bounds.height= _topRowHeight + child.getHeight() + 20;
			_bounds.width = Math.max(_bounds.width, child.getWidth());		
		}	
		_children.addElement(child);
	}
		
	public int getCentre()
	{
		// Just past the husband within the centred row, where paint draws the "=" and the drop
		// line; with no husband it is 8 into the row.
		return _bounds.x + (_bounds.width - _topRowWidth)/2 + _husbw + 8;
	}
	
	public int getTopRowWidth()
	{
		return  (_bounds.width - _topRowWidth)/2 + _topRowWidth;
	}
	
	public boolean hasChildren()
	{
		return !_children.isEmpty();
	}
	
	public void setLocation(int x, int y)
	{
		// remember how far the layout reaches left of zero so the diagram can be shifted
		if (x < 0)
			FTDiagram.minx = Math.min(x, FTDiagram.minx);

		_bounds.x = x; _bounds.y = y;
		
		int trx  = (_bounds.width - _topRowWidth)/2;
		
		if (_husband != null)
		   _husband.setLocation(x+trx,  y);
		if (_wife != null)
		   _wife.setLocation(x+trx+_husbw+20, y);
		
		if (_children.size() > 1) {
			int childrenWidth = 0, nogrchldWidth = 0;
			for (FTDiagramNode child : _children) {
				if (child.hasChildren()) {
					child.setLocation(_bounds.x + childrenWidth,_bounds.y + _topRowHeight + 20);
					nogrchldWidth = childrenWidth + child.getTopRowWidth() + 20;
					childrenWidth+= child.getWidth() + 20; 
				} else {
					child.setLocation(_bounds.x + nogrchldWidth,_bounds.y + _topRowHeight + 20);
					childrenWidth+= child.getWidth() + 20;
					nogrchldWidth+= child.getWidth() + 20; 
				}
			}
		} else if (!_children.isEmpty()) {
			FTDiagramNode child = _children.firstElement();
			// Centres a lone child under getCentre by removing its current centre offset: with
			// getCentre 150 and a child at x 0 of width 60 (centre 30), the child goes to x 120.
			// The result can be negative, which is recorded in minx.
			child.setLocation(getCentre() - child.getCentre()+child.getX(),_bounds.y + _topRowHeight + 20);
		}
	}

	public void paint(Graphics g, Point origin, double fac, Font nameFont, Font dateFont)
	{
		int trx  = (_bounds.width - _topRowWidth)/2;
		int trm  = trx + _husbw + 8;
		int trb  = _bounds.y + _topRowHeight;
		
		if (_husband != null)
			_husband.paint(g, origin, fac, nameFont, dateFont);	
		if (_husband != null && _wife != null)
			g.drawString("=", origin.x + (int)((_bounds.x + trx + _husband.getWidth() + 8)*fac), origin.y + (int)((_bounds.y + 16)*fac));
		if (_wife != null)
			_wife.paint(g, origin, fac, nameFont, dateFont);
		
		if (!_children.isEmpty()) {
			int fcx = _children.firstElement().getCentre();
			int lcx = _children.lastElement().getCentre();
			g.drawLine(origin.x + (int)(fcx*fac), origin.y + (int)((trb+10)*fac), origin.x + (int)(lcx*fac), origin.y + (int)((trb+10)*fac));
			// Drop from under the "=" down to the bar 10 below the row; each child then gets a
			// short line from the bar to its own top, 20 below the row.
			g.drawLine(origin.x + (int)((_bounds.x + trm)*fac), origin.y + (int)((_bounds.y + 24)*fac), origin.x + (int)((_bounds.x + trm)*fac), origin.y + (int)((trb+10)*fac));
			for (FTDiagramNode node : _children) {
				g.drawLine(origin.x + (int)(node.getCentre()*fac), origin.y + (int)((trb+10)*fac), origin.x + (int)(node.getCentre()*fac), origin.y + (int)((trb+20)*fac));
				node.paint(g, origin, fac, nameFont, dateFont);
			}
		}
	}

}
