/*
 * Edits print settings held in public static fields, which act as defaults shared by every dialog
 * and by other code. modelToView copies the statics into the controls. The orientation radios then
 * rotate the four margin fields through layoutChanged, while _layout records which orientation is
 * currently on screen. actionOk parses the fields and maps them back so the statics always hold
 * margins in portrait terms, then writes them; Cancel only hides. Multipage settings are editable
 * and saved only when the public constructor receives true.
 */
package com.lanravo.familytree.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.SwingConstants;

// PageSetupDialog is a dialog to set the following:
// Page margins for top, bottom, left and right
// Page layout (portrait or landscape)
// Multipage options (multipage printing; width and height in pages)

public class PageSetupDialog
	extends JDialog
{
	// resource handling
	static java.util.ResourceBundle res =
		java.util.ResourceBundle.getBundle("FamilyTree");

	// constants
	public static final int PORTRAIT = 1;
	/**
	 * PORTRAIT and LANDSCAPE are compared against pageLayout and _layout.
	 */
	public static final int LANDSCAPE = 2;

	// class fields - to store defaults
	public static int topMargin = 25;
	/**
	 * The margins are always stored in portrait terms, whatever pageLayout holds.
	 */
	public static int bottomMargin = 75;
	public static int leftMargin = 25;
	public static int rightMargin = 25;
	public static int pageLayout = PORTRAIT;
	/**
	 * multipage, multipageWidth and multipageHeight change only through actionOk of a dialog built
	 * with multipage enabled.
	 */
	public static boolean multipage = false;
	public static int multipageWidth = 2;
	public static int multipageHeight = 1;

	/**
	 * This flag gates whether actionOk writes the multipage statics.
	 */
	public boolean _multipageEnabled = false;
	// The layout shown, stored in pageLayout only by OK
	private int _layout;

	/**
	 * The private constructor builds and fills the controls; the public one then applies the
	 * multipage enabling on top.
	 */
	private PageSetupDialog(Frame parent)
	{
		super(parent);
		// A null layout makes the three panels and two buttons keep the exact bounds given below.
		getContentPane().setLayout(null);
		// This is the client size; addNotify later grows it by the window insets.
		setSize(336,296);
		setVisible(false);
		// Inside the panels, GridBagLayout places the children, so their setBounds values are
		// replaced when the panel is laid out.
		marginsPnl.setLayout(new GridBagLayout());
		getContentPane().add(marginsPnl);
		marginsPnl.setBounds(12,12,312,96);
		// The margins form two rows, top and bottom in row 0 and left and right in row 1; each row
		// holds label, field and unit in columns 0-2 and again in 3-5.
		marginsPnl.add(topLbl, new FamilyTreeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 4, 4), 0, 0));
		topLbl.setBounds(8,27,25,15);
		topMarginTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		marginsPnl.add(topMarginTxt, new FamilyTreeGridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 4, 4, 2), 0, 0));
		topMarginTxt.setBounds(41,25,59,19);
		marginsPnl.add(topPixLbl, new FamilyTreeGridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 2, 4, 8), 0, 0));
		topPixLbl.setBounds(104,27,34,15);
		marginsPnl.add(bottomLbl, new FamilyTreeGridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 4, 4), 0, 0));
		bottomLbl.setBounds(154,27,44,15);
		marginsPnl.add(rightLbl, new FamilyTreeGridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 8, 8, 4), 0, 0));
		rightLbl.setBounds(154,54,44,15);
		bottomMarginTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		marginsPnl.add(bottomMarginTxt, new FamilyTreeGridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 4, 4, 2), 0, 0));
		bottomMarginTxt.setBounds(206,25,59,19);
		marginsPnl.add(bottomPixLbl, new FamilyTreeGridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 2, 4, 8), 0, 0));
		bottomPixLbl.setBounds(269,27,34,15);
		marginsPnl.add(leftLbl, new FamilyTreeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 8, 8, 4), 0, 0));
		leftLbl.setBounds(8,54,25,15);
		leftMarginTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		marginsPnl.add(leftMarginTxt, new FamilyTreeGridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 8, 2), 0, 0));
		leftMarginTxt.setBounds(41,52,59,19);
		marginsPnl.add(leftPixLbl, new FamilyTreeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 2, 8, 8), 0, 0));
		leftPixLbl.setBounds(104,54,34,15);
		rightMarginTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		marginsPnl.add(rightMarginTxt, new FamilyTreeGridBagConstraints(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 8, 2), 0, 0));
		rightMarginTxt.setBounds(206,52,59,19);
		marginsPnl.add(rightPixLbl, new FamilyTreeGridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 2, 8, 8), 0, 0));
		rightPixLbl.setBounds(269,54,34,15);
		layoutPnl.setLayout(new GridBagLayout());
		getContentPane().add(layoutPnl);
		layoutPnl.setBounds(12,108,312,48);
		portraitRad.setActionCommand("Portrait");
		layoutPnl.add(portraitRad, new FamilyTreeGridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(4, 8, 4, 8), 0, 0));
		portraitRad.setBounds(8,21,130,23);
		landscapeRad.setActionCommand("Landscape");
		layoutPnl.add(landscapeRad, new FamilyTreeGridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(4, 8, 4, 8), 0, 0));
		landscapeRad.setBounds(154,21,150,23);
		multipagePnl.setLayout(new GridBagLayout());
		getContentPane().add(multipagePnl);
		multipagePnl.setBounds(12,156,312,96);
		multipagePnl.add(widthLbl, new FamilyTreeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 8, 8, 4), 0, 0));
		widthLbl.setBounds(8,71,36,15);
		widthTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		multipagePnl.add(widthTxt, new FamilyTreeGridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 8, 2), 0, 0));
		widthTxt.setBounds(52,69,55,19);
		multipagePnl.add(widthPagesLbl, new FamilyTreeGridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 2, 8, 8), 0, 0));
		widthPagesLbl.setBounds(111,71,35,15);
		multipagePnl.add(heightLbl, new FamilyTreeGridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 8, 8, 4), 0, 0));
		heightLbl.setBounds(162,71,39,15);
		heightTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		multipagePnl.add(heightTxt, new FamilyTreeGridBagConstraints(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 8, 2), 0, 0));
		heightTxt.setBounds(209,69,55,19);
		multipagePnl.add(heightPagesLbl, new FamilyTreeGridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 2, 8, 8), 0, 0));
		heightPagesLbl.setBounds(268,71,35,15);
		multipageCb.setActionCommand("Multi-page Printing");
		// The checkbox spans all six columns of row 0, above the width/height row.
		multipagePnl.add(multipageCb, new FamilyTreeGridBagConstraints(0, 0, 6, 1, 0.0, 1.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(8, 8, 4, 8), 0, 0));
		multipageCb.setBounds(8,38,131,23);
		okBtn.setActionCommand("OK");
		getContentPane().add(okBtn);
		okBtn.setBounds(144,264,84,24);
		cancelBtn.setActionCommand("Cancel");
		getContentPane().add(cancelBtn);
		cancelBtn.setBounds(240,264,84,24);
		setTitle(res.getString("Page_Setup"));
		topLbl.setText(res.getString("Top_"));
		topPixLbl.setText(res.getString("pixels"));
		bottomLbl.setText(res.getString("Bottom_"));
		bottomPixLbl.setText(res.getString("pixels"));
		rightLbl.setText(res.getString("Right_"));
		rightPixLbl.setText(res.getString("pixels"));
		leftLbl.setText(res.getString("Left_"));
		leftPixLbl.setText(res.getString("pixels"));
		portraitRad.setText(res.getString("Portrait"));
		landscapeRad.setText(res.getString("Landscape"));
		widthLbl.setText(res.getString("Width_"));
		widthPagesLbl.setText(res.getString("pages"));
		heightLbl.setText(res.getString("Height_"));
		heightPagesLbl.setText(res.getString("pages"));
		multipageCb.setText(res.getString("Multi_page_Printing"));
		okBtn.setText(res.getString("OK"));
		cancelBtn.setText(res.getString("Cancel"));

		marginsPnl.setBorder(marginsTitBdr);
		layoutPnl.setBorder(layoutTitBdr);
		multipagePnl.setBorder(multipageTitBdr);

		// The group keeps exactly one orientation radio selected.
		layoutGrp.add(portraitRad);
		layoutGrp.add(landscapeRad);

		//{{REGISTER_LISTENERS
		SymAction lSymAction = new SymAction();
		// The radios and buttons share one listener, which dispatches by source.
		portraitRad.addActionListener(lSymAction);
		landscapeRad.addActionListener(lSymAction);
		// A ChangeListener fires on any change to the button model, setSelected included. So
		// modelToView and the public constructor also run actionMultipageClicked, which enables
		// the page count fields to match.
		multipageCb.addChangeListener(new SymChange());
		okBtn.addActionListener(lSymAction);
		cancelBtn.addActionListener(lSymAction);
		//}}

		modelToView();
	}

	public PageSetupDialog(Frame parent, boolean multipageEnabled)
	{
		this(parent);
		_multipageEnabled = multipageEnabled;

		// Disabling a JPanel does not disable its children, so the checkbox and, below, each field
		// are switched individually. The border title is greyed by hand to match.
		multipagePnl.setEnabled(multipageEnabled);
		multipageTitBdr.setTitleColor(multipageEnabled?Color.black:Color.lightGray);
		multipageCb.setEnabled(multipageEnabled);

		// With multipage off, the box is cleared; the static multipage is left as it is. The width
		// and height fields keep their numbers, which actionOk does not read.
		if (!multipageEnabled) {
			multipageCb.setSelected(false);
			widthLbl.setEnabled(false);
			widthTxt.setEnabled(false);
			widthPagesLbl.setEnabled(false);
			heightLbl.setEnabled(false);
			heightTxt.setEnabled(false);
			heightPagesLbl.setEnabled(false);
		}
	}

	/**
	 * Each showing places the dialog at screen position 50,50.
	 */
	public void setVisible(boolean b)
	{
		if (b)
			setLocation(50, 50);
		super.setVisible(b);
	}

	/**
	 * Grows the window once by its decorations. For example, insets of 4 left, 4 right, 23 top and
	 * 4 bottom turn 336x296 into 344x323.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		// The peer must exist before getInsets reports the real decoration sizes, so the size is
		// read before this call and the insets after it.
		super.addNotify();

		// The flag stops a second addNotify from adding the insets again.
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom
				+ size.height);
	}

	// Used by addNotify
	boolean frameSizeAdjusted = false;

	//{{DECLARE_CONTROLS
	javax.swing.JPanel marginsPnl = new javax.swing.JPanel();
	javax.swing.JLabel topLbl = new javax.swing.JLabel();
	javax.swing.JTextField topMarginTxt = new javax.swing.JTextField();
	javax.swing.JLabel topPixLbl = new javax.swing.JLabel();
	javax.swing.JLabel bottomLbl = new javax.swing.JLabel();
	javax.swing.JLabel rightLbl = new javax.swing.JLabel();
	javax.swing.JTextField bottomMarginTxt = new javax.swing.JTextField();
	javax.swing.JLabel bottomPixLbl = new javax.swing.JLabel();
	javax.swing.JLabel leftLbl = new javax.swing.JLabel();
	javax.swing.JTextField leftMarginTxt = new javax.swing.JTextField();
	javax.swing.JLabel leftPixLbl = new javax.swing.JLabel();
	javax.swing.JTextField rightMarginTxt = new javax.swing.JTextField();
	javax.swing.JLabel rightPixLbl = new javax.swing.JLabel();
	javax.swing.JPanel layoutPnl = new javax.swing.JPanel();
	javax.swing.JRadioButton portraitRad = new javax.swing.JRadioButton();
	javax.swing.JRadioButton landscapeRad = new javax.swing.JRadioButton();
	javax.swing.JPanel multipagePnl = new javax.swing.JPanel();
	javax.swing.JLabel widthLbl = new javax.swing.JLabel();
	javax.swing.JTextField widthTxt = new javax.swing.JTextField();
	javax.swing.JLabel widthPagesLbl = new javax.swing.JLabel();
	javax.swing.JLabel heightLbl = new javax.swing.JLabel();
	javax.swing.JTextField heightTxt = new javax.swing.JTextField();
	javax.swing.JLabel heightPagesLbl = new javax.swing.JLabel();
	javax.swing.JCheckBox multipageCb = new javax.swing.JCheckBox();
	javax.swing.JButton okBtn = new javax.swing.JButton();
	javax.swing.JButton cancelBtn = new javax.swing.JButton();
	//}}

	javax.swing.border.EtchedBorder etchedBdr = new javax.swing.border.EtchedBorder();
	javax.swing.border.TitledBorder marginsTitBdr = new javax.swing.border.TitledBorder(etchedBdr, res.getString("Page_Margins"));
	javax.swing.border.TitledBorder layoutTitBdr = new javax.swing.border.TitledBorder(etchedBdr, res.getString("Layout"));
	javax.swing.border.TitledBorder multipageTitBdr = new javax.swing.border.TitledBorder(etchedBdr, res.getString("Multi_page_Layout"));
	javax.swing.ButtonGroup layoutGrp = new javax.swing.ButtonGroup();

	/**
	 * Also resets _layout, which discards an unsaved orientation change. Cancel restores nothing,
	 * so edited text stays in the fields until this runs again.
	 */
	public void modelToView()
	{
		_layout = pageLayout;
		portraitRad.setSelected(pageLayout == PORTRAIT);
		landscapeRad.setSelected(pageLayout == LANDSCAPE);
		// Portrait shows the stored margins directly; landscape shows them rotated.
		if (pageLayout == PORTRAIT) {
			topMarginTxt.setText(new Integer(topMargin).toString());
			bottomMarginTxt.setText(new Integer(bottomMargin).toString());
			leftMarginTxt.setText(new Integer(leftMargin).toString());
			rightMarginTxt.setText(new Integer(rightMargin).toString());
		} else {
			// Landscape mapping: the top field shows rightMargin, the bottom field leftMargin, the
			// left field topMargin and the right field bottomMargin. With the defaults
			// 25/75/25/25, the right field shows 75.
			topMarginTxt.setText(new Integer(rightMargin).toString());
			bottomMarginTxt.setText(new Integer(leftMargin).toString());
			leftMarginTxt.setText(new Integer(topMargin).toString());
			rightMarginTxt.setText(new Integer(bottomMargin).toString());
		}
		// This fires the change listener, so actionMultipageClicked runs as well.
		multipageCb.setSelected(multipage);
		widthLbl.setEnabled(multipage);
		widthTxt.setEnabled(multipage);
		// The page counts are written even while their fields are disabled.
		widthTxt.setText(new Integer(multipageWidth).toString());
		widthPagesLbl.setEnabled(multipage);
		heightLbl.setEnabled(multipage);
		heightTxt.setEnabled(multipage);
		heightTxt.setText(new Integer(multipageHeight).toString());
		heightPagesLbl.setEnabled(multipage);
	}

    public void actionPortraitClicked() {
		// _layout is set before layoutChanged because layoutChanged branches on the new
		// orientation. pageLayout changes only on OK.
		if (portraitRad.isSelected() && _layout == LANDSCAPE) {
			// The guard on the old _layout means clicking an already selected radio does nothing,
			// so the margins are never rotated twice.
			_layout = PORTRAIT;
			layoutChanged();
		}
	}

    public void actionLandscapeClicked() {
 		if (landscapeRad.isSelected() && _layout == PORTRAIT) {
			// Same transition rule as for portrait, in the other direction.
			_layout = LANDSCAPE;
			layoutChanged();
		}
	}

	/**
	 * Rotates the four margin texts by a quarter turn. The text moves as typed, without parsing,
	 * so invalid entries travel too.
	 */
	public void layoutChanged() {
		// move around page margins
		String lef, rig, bot, top;
		lef = leftMarginTxt.getText();
		rig = rightMarginTxt.getText();
		bot = bottomMarginTxt.getText();
		top = topMarginTxt.getText();
		// Going to portrait: left→top, right→bottom, bottom→left, top→right. Going to landscape
		// reverses this. For example, portrait top 25 / bottom 75 / left 25 / right 25 becomes
		// landscape left 25 / right 75 / bottom 25 / top 25.
		if (_layout == PORTRAIT) {
			topMarginTxt.setText(lef);
			bottomMarginTxt.setText(rig);
			leftMarginTxt.setText(bot);
			rightMarginTxt.setText(top);
		} else {
			leftMarginTxt.setText(top);
			rightMarginTxt.setText(bot);
			bottomMarginTxt.setText(lef);
			topMarginTxt.setText(rig);
		}
	}

	/**
	 * Enables the page-count controls to match the checkbox. It runs on every change event,
	 * including programmatic setSelected calls.
	 */
	public void actionMultipageClicked() {
		// The static multipage is written only by OK.
		boolean multipage = multipageCb.isSelected();
		widthLbl.setEnabled(multipage);
		widthTxt.setEnabled(multipage);
		widthPagesLbl.setEnabled(multipage);
		heightLbl.setEnabled(multipage);
		heightTxt.setEnabled(multipage);
		heightPagesLbl.setEnabled(multipage);
	}

	/**
	 * All six fields are parsed before any static is written; a disabled width or height field is
	 * not read and keeps its default. One non-integer leaves every default unchanged, keeps the
	 * dialog open and gives the look and feel's error feedback. Any parsed int is accepted, with
	 * no range check.
	 */
	public void actionOk() {
		try {
			// Locals hold the parsed values, so a failure part way through leaves no static half
			// written.
			int top, bot, lef, rig, mpw, mph; // page margins & width/height in pages
			top = Integer.parseInt(topMarginTxt.getText());
			bot = Integer.parseInt(bottomMarginTxt.getText());
			lef = Integer.parseInt(leftMarginTxt.getText());
			rig = Integer.parseInt(rightMarginTxt.getText());
			mpw = widthTxt.isEnabled() ? Integer.parseInt(widthTxt.getText()) : multipageWidth;
			mph = heightTxt.isEnabled() ? Integer.parseInt(heightTxt.getText()) : multipageHeight;

			// pageLayout is set first because the margin mapping below branches on it.
			pageLayout = _layout;
 			if (pageLayout == PORTRAIT) {
				topMargin = top;
				bottomMargin = bot;
				leftMargin = lef;
				rightMargin = rig;
			} else {
				// This is the inverse of the landscape mapping in modelToView, so the statics stay
				// in portrait terms. A landscape right field of 75 becomes bottomMargin 75.
				topMargin = lef;
				bottomMargin = rig;
				leftMargin = bot;
				rightMargin = top;
			}

			// Without multipage enabled the parsed counts are dropped; with the fields disabled
			// they already equal the statics.
			if (_multipageEnabled) {
				multipage = multipageCb.isSelected();
				multipageWidth = mpw;
				multipageHeight = mph;
			}

			// The dialog hides only after every write succeeds; a NumberFormatException skips this
			// line.
			setVisible(false);
		}
		catch (NumberFormatException nfe) {
			javax.swing.UIManager.getLookAndFeel().provideErrorFeedback(this);
		}
	}

	/**
	 * Dispatches on the event source. Cancel only hides the dialog; pageLayout and multipage stay
	 * as they are.
	 */
	class SymAction
		implements java.awt.event.ActionListener
	{
		/**
		 * Compares the source by identity against each control; any other source is ignored.
		 */
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == portraitRad)
				actionPortraitClicked();
			else if (object == landscapeRad)
				actionLandscapeClicked();
			else if (object == okBtn)
				actionOk();
			else if (object == cancelBtn)
				setVisible(false);
		}
	}

	/**
	 * Listens on the checkbox model, so it reacts to programmatic changes as well as clicks.
	 */
	class SymChange
		implements javax.swing.event.ChangeListener
	{
		public void stateChanged(javax.swing.event.ChangeEvent event)
		{
			Object object = event.getSource();
			// Only the multipage checkbox is registered, but the source check keeps other sources
			// out.
			if (object == multipageCb)
				actionMultipageClicked();
		}
	}
}
