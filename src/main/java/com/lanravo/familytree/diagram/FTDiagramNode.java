/*
 * Base for diagram nodes: it holds the bounds rectangle that layout writes and paint reads. Its
 * defaults for centre, top-row width and children are overridden by marriage nodes.
 */
package com.lanravo.familytree.diagram;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class FTDiagramNode
{
	protected Rectangle _bounds = new Rectangle();
	
	public FTDiagramNode()
	{
		
	}

	public void setLocation(int x, int y)
	{
	   _bounds.x = x;
	   _bounds.y = y;
	}
	
	public void move(int dx, int dy)
	{
	   _bounds.x += dx;
	   _bounds.y += dy;	
	}
	
	public int getX()
	{
		return _bounds.x;
	}
	
	public int getY()
	{
		return _bounds.y;
	}
	
	public int getWidth()
	{
		return _bounds.width;
	}
	
	public int getHeight()
	{
		return _bounds.height;
	}
	
	public int getCentre()
	{
		return _bounds.x + _bounds.width/2;
	}
		
	public int getTopRowWidth()
	{
		// For a node without children, the top row is the whole width.
		return _bounds.width;
	}
	
	public boolean hasChildren()
	{
		return false;
	}
	
	public abstract void paint(Graphics g, Point origin, double fac, Font nameFont, Font dateFont);
}
