/*
 * Base for ancestor diagram nodes. Each node holds a bounding rectangle that starts empty at the
 * origin; width and height change only through the protected field. The diagram places nodes with
 * setLocation, shifts them with move, and draws them through paint, scaled by fac from origin.
 */
package com.lanravo.familytree.ancestor;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class AncestorDiagramNode {
	protected Rectangle _bounds;
	
	public AncestorDiagramNode() {
		_bounds = new Rectangle();
	}
	
	public void setLocation(int x, int y) {
		_bounds.x = x;
		_bounds.y = y;
	}

	public void move(int dx, int dy) {
		_bounds.x += dx;
		_bounds.y += dy;
	}

	public int getX() { return _bounds.x; }
	
	public int getY() { return _bounds.y; }
	
	public int getWidth() { return _bounds.width; }
	
	public int getHeight() { return _bounds.height; }
	
	/**
	 * Integer division rounds the half width down; for example, x 10 and width 5 give 12.
	 */
	public int getCentre() { return _bounds.x+_bounds.width/2; }
	
	/**
	 * By default this is the full width of the bounds.
	 */
	public int getTopRowWidth() { return _bounds.width; }
	
	public abstract void paint(Graphics g, Point origin, double fac, Font nameFont, Font dateFont);

}
