package com.lanravo.familytree.ancestor;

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

/**
 * Displays an ancestor diagram from a given root person.
 **/
public class AncestorDiagram extends JComponent {

	static ResourceBundle res = ResourceBundle.getBundle("FamilyTree");
	private String _title = res.getString("Family_Tree");
	private Font _titleFont = new Font("TimesRoman", Font.ITALIC, 24);
	private Font _nameFont = new Font("Helvetica", Font.PLAIN, 12);
	private Font _dateFont = new Font("Helvetica", Font.PLAIN, 10);
	// font metrics
	private FontMetrics _titleMetrics = getFontMetrics(_titleFont);
	private FontMetrics _nameMetrics = getFontMetrics(_nameFont);
	private FontMetrics _dateMetrics = getFontMetrics(_dateFont);
	/**
	 * Static, so setNameMode on any diagram changes the title style of every diagram built
	 * afterwards.
	 */
	static int namemode = MainFrame.NAMING_SURNAME_LAST;

	public AncestorDiagramNode _diagroot;

	public AncestorDiagram() {
		setBackground(Color.white);
	}

	/**
	 * Set the diagram root person.
	 **/
	public void setRoot(Person root) {
		// construct the title
		String rootName = null;
		// Mode 1 falls into the mode 2 block. With a surname, the inner switch picks the order.
		// With an empty surname, both drop into mode 3. Any other mode leaves rootName null, and
		// the title shows "null".
		switch (namemode) {
		case MainFrame.NAMING_SURNAME_LAST :
			// forename SURNAME
		case MainFrame.NAMING_SURNAME_FIRST :
			// SURNAME forename
			if (!root.getSurname().equals("")) {
				switch (namemode) {
				case MainFrame.NAMING_SURNAME_LAST :
					// forename SURNAME
					rootName = (root.getForenames() != null ? root.getForenames() : "?") + " " + root.getSurname().toUpperCase();
					break;
				case MainFrame.NAMING_SURNAME_FIRST :
					// SURNAME forename
					rootName = root.getSurname().toUpperCase() + " " + (root.getForenames() != null ? root.getForenames() : "?");
					break;
				}
				break;
			}
			// no surname: fall through to the plain name
		case MainFrame.NAMING_SIMPLE_NAMES :
			// plain name as given by Person.getName()
			rootName = root.getName();
			break;
		}
		_title = res.getString("Ancestors_of") + " " + rootName;

		// create the ancestor tree
		_diagroot = createNode(root);
		// place the tree below the title, centred under a wide title with room on both sides; half
		// the difference is rounded up so the centred title stays within
		if (_titleMetrics.stringWidth(_title) > _diagroot.getWidth()) {
			_diagroot.setLocation((_titleMetrics.stringWidth(_title) - _diagroot.getWidth() + 1) / 2, _titleMetrics.getHeight() * 2);
		} else {
			_diagroot.setLocation(0, _titleMetrics.getHeight() * 2);
		}

		Dimension size = new Dimension(_diagroot.getX() * 2 + _diagroot.getWidth(), _diagroot.getY() + _diagroot.getHeight());
		setMinimumSize(size);
		setPreferredSize(size);
	}

	/**
	 * Set how the root name appears in the title:
	 * 1 forename SURNAME, 2 SURNAME forename, 3 plain name.
	 **/
	public void setNameMode(int namemode) {
		AncestorDiagram.namemode = namemode;
	}

	/**
	 * Populate the ancestor tree with data from the person tree.
	 **/
	private AncestorDiagramNode createNode(Person node) {
		// Recurses through parents, so parent links must not form a loop. A person with no known
		// parent becomes a leaf. Otherwise a marriage node is built with the father first.
		AncestorDiagramNode mother = null;
		AncestorDiagramNode father = null;
		if (node.mother != null) {
			mother = createNode(node.mother);
		}
		if (node.father != null) {
			father = createNode(node.father);
		}
		if (mother == null && father == null) {
			return new AncestorPersonNode(node, this);
		} else {
			return new AncestorMarriageNode(father, mother, new AncestorPersonNode(node, this));
		}
	}

	public void paint(Graphics g, Point origin, double fac, Font nameFont, Font dateFont) {
		// draw the title
		g.setColor(Color.black);
		g.setFont(_titleFont.deriveFont((float) (_titleFont.getSize() * fac)));
		// The title is centred over the tree and scaled by fac. Before setRoot there is no tree, and
		// it starts at the origin.
		int titx = _diagroot == null ? 0 : _diagroot.getX() + _diagroot.getWidth() / 2 - _titleMetrics.stringWidth(_title) / 2;
		g.drawString(_title, origin.x + (int) (titx * fac), origin.y + (int) ((_titleMetrics.getHeight() / 2 + _titleMetrics.getAscent()) * fac));
		// draw the ancestors
		if (_diagroot != null) {
			_diagroot.paint(g, origin, fac, nameFont, dateFont);
		}
	}

	/**
	 * Paint using the normal scale.
	 **/
	@Override
	public void paint(Graphics g) {
		paint(g, new Point(0, 0), 1.0, _nameFont, _dateFont);
	}

	public void print(Graphics g, Point origin, Dimension size) {
		// calculate scale factors over the tree and the room left for the title
		double xfac = (double) size.width / (_diagroot.getX() * 2 + _diagroot.getWidth());
		double yfac = (double) size.height / (_diagroot.getY() + _diagroot.getHeight());
		// use the smaller so the whole diagram fits
		double fac = Math.min(xfac, yfac);
		// set fonts
		Font nameFont = new Font("Helvetica", Font.PLAIN, (int) (12 * fac));
		Font dateFont = new Font("Helvetica", Font.PLAIN, (int) (10 * fac));

		paint(g, origin, fac, nameFont, dateFont);
	}

	FontMetrics getNameFontMetrics() {
		return _nameMetrics;
	}

	FontMetrics getDateFontMetrics() {
		return _dateMetrics;
	}

}
