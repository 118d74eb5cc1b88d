/*
 * Main Swing window of a family tree viewer. The left pane holds a tree of people, and the right
 * side holds a relation table above a document pane. run() loads a file on a background thread
 * with a loader chosen by file extension, then rebuilds the tree model, the Set Root menu and the
 * menu state on the event thread. Choosing a person in the tree or a row in the table refills the
 * table and the document pane, and a URL history supports Back and Print. Show, naming,
 * orientation and prune choices live in fields that updateScreenState copies into the menus. The
 * draw actions open diagram windows rooted at the selected people.
 */
package com.lanravo.familytree.gui;

import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.ancestor.AncestorDiagramFrame;
import com.lanravo.familytree.csv.CsvLoader;
import com.lanravo.familytree.diagram.FTDiagramFrame;
import com.lanravo.familytree.gedcom.GedcomLoader;
import com.lanravo.familytree.timeline.TLDiagramFrame;
import com.lanravo.familytree.util.LogBuffer;
import com.lanravo.familytree.xml.GenericXmlLoader;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.TreePath;

public class MainFrame extends JFrame implements Runnable {

	/**
	 * Every menu label, status text and message below is looked up in this bundle, so each key
	 * used must exist in it; ResourceBundle.getString throws MissingResourceException for a
	 * missing key.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("FamilyTree");
	public static String version = "1.1.3";
	private FamilyTreeModel _model;

	private FamilyTreeTableModel _tableModel = new FamilyTreeTableModel();
	/**
	 * Indexes into _people of the people who pass the prune filter for the conventional and
	 * inverted orientations. They are null until filterRoots runs after a load, and run() sets
	 * them back to null before each new load.
	 */
	private int[] _prunedRootsCon;
	private int[] _prunedRootsInv;
	/**
	 * Null until a load succeeds; updateScreenState uses null to disable the Page Setup item and
	 * the View and Tools menus.
	 */
	private Person[] _people;
	/**
	 * File loaded at startup when main gets no argument; it is also shown in the window title.
	 */
	private String _filename = "treedata.xml";
	/**
	 * Remembered so that actionShowChanged can rebuild the table for the same person after the
	 * Show options change.
	 */
	private FamilyTreeNode _lastSelectedNode = null;
	/**
	 * Bitmask of SHOW_* flags. SHOW_ALL is 0xFF, so it also sets bits above 0x20 that no flag
	 * uses.
	 */
	private int _showFlags = SHOW_ALL;
	/**
	 * Only passed to the diagram frames and mirrored in the Naming menu; the tree and table here
	 * do not read it.
	 */
	private int _namemode = NAMING_SURNAME_LAST;
	// Tree orientation, FamilyTreeModel.CONVENTIONAL or INVERTED.
	private int _orientation = FamilyTreeModel.INVERTED;
	/**
	 * Indexes into _people, not into the pruned arrays, of the person used as root by Draw Tree
	 * (conventional) and Draw Ancestors (inverted).
	 */
	private int _selectedConRoot = 0;
	private int _selectedInvRoot = 0;
	/**
	 * populateModel sets _prune1 to true and _prune2 to false on every load, whatever was chosen
	 * before.
	 */
	private boolean _prune1 = false;
	private boolean _prune2 = false;

	// Vector of URLs representing history of browsed pages.  Used for back nav.
	private Vector<URL> _history = new Vector<URL>();


	/**
	 * Builds the component hierarchy, fills menu texts from the bundle and attaches listeners.
	 * buildSetRootMenu must run before any call to updateScreenState, because updateScreenState
	 * loops over viewSetRootMenuItems, which is null until that menu is built.
	 */
	public MainFrame() {
		// Default panes to display.

		tree.setModel(new FamilyTreeModel());

		setJMenuBar(menubar);
		getContentPane().setLayout(new BorderLayout());
		setSize(800,600);
		setVisible(false);
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getContentPane().add(horizsplit, BorderLayout.CENTER);
		horizsplit.setBounds(0,0,625,414);
		treescrollpane.setAutoscrolls(true);
		treescrollpane.setOpaque(true);
		// JSplitPane accepts the constraint strings "left", "right", "top" and "bottom", which
		// equal its LEFT, RIGHT, TOP and BOTTOM constants.
		horizsplit.add(treescrollpane, "left");
		treescrollpane.setBounds(1,1,250,431);
		tree.setShowsRootHandles(true);
		tree.setRowHeight(16);
		tree.setAutoscrolls(true);
		treescrollpane.getViewport().add(tree);
		tree.setBounds(0,0,247,428);
		vertsplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		horizsplit.add(vertsplit, "right");
		vertsplit.setBounds(0,0,375,414);
		tablescrollpane.setOpaque(true);
		vertsplit.add(tablescrollpane, "top");
		tablescrollpane.setBounds(0,0,375,175);
		table.setShowHorizontalLines(false);
		tablescrollpane.getViewport().add(table);
		table.setBounds(0,0,375,175);
		docscrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		docscrollpane.setOpaque(true);
		vertsplit.add(docscrollpane, "bottom");
		docscrollpane.setBounds(0,0,20,40);
		doc.setEditable(false);
		docscrollpane.getViewport().add(doc);
		doc.setBounds(0,0,448,37);
		statusTxt.setEditable(false);
		getContentPane().add(statusTxt, BorderLayout.SOUTH);
		statusTxt.setBounds(0,414,625,19);
		fileMenu.setText(res.getString("File"));
		menubar.add(fileMenu);
		fileOpenBtn.setText(res.getString("Open_"));
		fileMenu.add(fileOpenBtn);
		filePageSetupBtn.setText(res.getString("Page_Setup_"));
		fileMenu.add(filePageSetupBtn);
		fileExitBtn.setText(res.getString("Exit"));
		fileMenu.add(fileExitBtn);
		viewMenu.setText(res.getString("View"));
		menubar.add(viewMenu);
		showMenu.setText(res.getString("Show"));
		viewMenu.add(showMenu);
		showParentsChk.setText(res.getString("Parents"));
		showMenu.add(showParentsChk);
		showChildrenChk.setText(res.getString("Children"));
		showMenu.add(showChildrenChk);
		showSiblingsChk.setText(res.getString("Siblings"));
		showMenu.add(showSiblingsChk);
		showAuntsUnclesChk.setText(res.getString("Aunts_Uncles"));
		showMenu.add(showAuntsUnclesChk);
		showSpousesChk.setText(res.getString("Spouses"));
		showMenu.add(showSpousesChk);
		showCousinsChk.setText(res.getString("Cousins"));
		showMenu.add(showCousinsChk);
		namingMenu.setText(res.getString("Naming"));
		viewMenu.add(namingMenu);
		namingSurnameLastRb.setText(res.getString("Surname_Last"));
		namingMenu.add(namingSurnameLastRb);
		namingSurnameFirstRb.setText(res.getString("Surname_First"));
		namingMenu.add(namingSurnameFirstRb);
		namingSimpleNamesRb.setText(res.getString("Simple_Names"));
		namingMenu.add(namingSimpleNamesRb);
		orientMenu.setText(res.getString("Orientation"));
		viewMenu.add(orientMenu);
		orientNormalRb.setText(res.getString("Normal"));
		orientMenu.add(orientNormalRb);
		orientInvertedRb.setText(res.getString("Inverted"));
		orientMenu.add(orientInvertedRb);
		viewSetRootMenu.setText(res.getString("Set_Root"));
		viewMenu.add(viewSetRootMenu);
		toolsMenu.setText(res.getString("Tools"));
		menubar.add(toolsMenu);
		toolsOptionsMenu.setText(res.getString("Options"));
		toolsMenu.add(toolsOptionsMenu);
		toolsOptionsPrune1Chk.setText(res.getString("Prune1"));
		toolsOptionsMenu.add(toolsOptionsPrune1Chk);
		toolsOptionsPrune2Chk.setText(res.getString("Prune2"));
		toolsOptionsMenu.add(toolsOptionsPrune2Chk);
		toolsMenu.add(drawTreeAction);
		toolsMenu.add(drawAncestorsAction);
		toolsMenu.add(drawTimelineAction);
		helpMenu.setText(res.getString("Help"));
		menubar.add(helpMenu);
		helpAboutBtn.setText(res.getString("About_"));
		helpMenu.add(helpAboutBtn);

		// SymAction handles only the Exit item; every other item has its own listener below.
		SymAction lSymAction = new SymAction();
		fileExitBtn.addActionListener(lSymAction);
		toolbar.add(drawTreeAction);
		toolbar.add(drawAncestorsAction);
		toolbar.add(drawTimelineAction);

		_docPopupMenu.add(_docPopupBackBtn);
		_docPopupMenu.add(_docPopupPrintBtn);

		setTitle("Taurus FamilyTree");
		table.setModel(_tableModel);
		statusTxt.setBackground(java.awt.Color.lightGray);
		tablescrollpane.setBackground(java.awt.Color.white);
		tree.setCellRenderer(new FamilyTreeNodeRenderer());
		// The model's root is hidden, and setShowsRootHandles above still gives the top-level
		// people expand handles.
		tree.setRootVisible(false);

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {

				Object sel = e.getPath().getLastPathComponent();
				if (sel != null) {
					actionTreeNodeSelected((FamilyTreeNode) sel);
				}
			}
		});

		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// AWT uses the same bit for META_MASK as for BUTTON3_MASK, so this test opens the
				// popup on a right click.
				if ((e.getModifiers() & MouseEvent.META_MASK) != 0) {
					actionTreePopup(e.getX(), e.getY());
				}
			}
		});

		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {

						// Waits until the selection settles, so a drag across rows redisplays
						// once. When the selection is cleared getSelectedRow gives -1, and
						// actionListRowSelected returns early only if getRow yields null for that
						// index.
						if (!e.getValueIsAdjusting()) {
							actionListRowSelected(table.getSelectedRow());
						}
					}
				});

		doc.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					actionHyperlinkActivated(e.getURL());
				}
				else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
					// getURL can be null for a link that could not be resolved into a URL, so the
					// status bar then shows the word null.
					statusTxt.setText (e.getURL() != null ? e.getURL().toString() : "null");
				}
				else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
					statusTxt.setText ("");
				}
			}
		});

		doc.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if ((e.getModifiers() & MouseEvent.META_MASK) != 0) {
					actionDocumentPopup(e.getX(), e.getY());
				}
			}
		});

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Closing the main window ends the whole JVM, which also closes any diagram
				// windows that are open.
				System.exit(0);
			}
		});

    // The tree pane's minimum size is the tree's preferred viewport size, so the divider cannot
    // squeeze the tree below it.
    treescrollpane.setMinimumSize(tree.getPreferredScrollableViewportSize());
		treescrollpane.setMaximumSize(new Dimension(65536, 65536));
    horizsplit.setDividerLocation(0.33);
		vertsplit.setDividerLocation(0.4);

		fileOpenBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOpen();
			}
		});

		filePageSetupBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPageSetup();
			}
		});

		// One listener is shared by all six check boxes; actionShowChanged reads every box again,
		// so it does not matter which one fired.
		ActionListener showAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionShowChanged();
			}
		};

		showParentsChk.addActionListener(showAction);
		showSpousesChk.addActionListener(showAction);
		showChildrenChk.addActionListener(showAction);
		showSiblingsChk.addActionListener(showAction);
		showAuntsUnclesChk.addActionListener(showAction);
		showCousinsChk.addActionListener(showAction);

		ActionListener namingAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionNamingChanged();
			}
		};

		namingSurnameLastRb.addActionListener(namingAction);
		namingSurnameFirstRb.addActionListener(namingAction);
		namingSimpleNamesRb.addActionListener(namingAction);

		ActionListener orientAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOrientChanged();
			}
		};

		orientNormalRb.addActionListener(orientAction);
		orientInvertedRb.addActionListener(orientAction);

		toolsOptionsPrune1Chk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOptionsPrune1();
			}
		});

		toolsOptionsPrune2Chk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOptionsPrune2();
			}
		});

		helpAboutBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AboutDialog(MainFrame.this, true).setVisible(true);
			}
		});

        // The button groups make the naming and orientation items mutually exclusive.
        ButtonGroup namingGrp = new ButtonGroup();
        namingGrp.add(namingSurnameLastRb);
        namingGrp.add(namingSurnameFirstRb);
        namingGrp.add(namingSimpleNamesRb);

        ButtonGroup orientGrp = new ButtonGroup();
        orientGrp.add(orientNormalRb);
        orientGrp.add(orientInvertedRb);

		_orientation = FamilyTreeModel.INVERTED;
        // Creates viewSetRootMenuItems, which updateScreenState on the next line needs to be
        // non-null.
        buildSetRootMenu();
		updateScreenState();

	_docPopupBackBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			actionHistoryBack();
		}
	});

	_docPopupPrintBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			actionDocumentPrint();
		}
	});
	}

	/**
	 * Runs on its own thread, started from main and from actionOpen. The loader is picked by
	 * extension, ignoring case. Anything not .csv or .ged, including .ftml, goes to the XML
	 * loader. The file is read on this thread, and the window changes on the event thread once it
	 * has been read, so the window keeps the previous tree until then.
	 */
	public void run()   {

		// Collects the loader's errors and warnings; they are shown in a dialog once the window
		// has been updated.
		LogBuffer log = new LogBuffer();
		// The name is copied so the lambdas below use the file this load started with, even if
		// _filename changes meanwhile.
		String filename = _filename;
		String lcfn = filename.toLowerCase();
		FamilyTreeLoader loader;

		if (lcfn.endsWith(".csv")) {
			loader = new CsvLoader(log);
		}
		else if (lcfn.endsWith(".ged")) {
			loader = new GedcomLoader(log);
		}
		else {
			loader = new GenericXmlLoader(log);
		}

		// Every load shares the person keys, so one load runs at a time.
		synchronized (Person.class) {
			// Swing components are only touched on the event thread, so the busy message is queued
			// there while loading goes on here.
			SwingUtilities.invokeLater(() -> setBusy(res.getString("Loading") + " " + filename + "'..."));
			// Keys left from the previous file are cleared before the loader reads the new one.
			Person.clearKeys();

			long start = System.currentTimeMillis();
			// A false result means the model is not rebuilt; the log may still hold entries to
			// show.
			boolean ok = loader.load(filename);
			long end = System.currentTimeMillis();
			System.out.println(res.getString("Loaded") + " " + filename + " " + res.getString("in") + " " + (end - start) + " ms");

			try {
				// invokeAndWait blocks this thread until the window is rebuilt, so the
				// Person.class lock is held until then and a second load cannot clear keys while
				// the tree is being replaced.
				SwingUtilities.invokeAndWait(() -> {
					setBusy(null);

					// All previous state is dropped. A failed load therefore leaves an empty tree,
					// the <None> root menu, and the View and Tools menus disabled.
					_prunedRootsCon = null;
					_prunedRootsInv = null;
					_people = null;
					_lastSelectedNode = null;
					// The empty model is installed first, so a failed load leaves the tree blank
					// instead of showing the old people.
					tree.setModel(new FamilyTreeModel());

					// Load and populate family trees.

					if (ok) {
						// populateModel sets _people, the pruned root arrays and _model, and
						// buildSetRootMenu below reads all of them.
						populateModel(loader);
						tree.setModel(_model);
					}

					buildSetRootMenu();
					updateScreenState();

					// The root node is selected after a load so the table and document pane fill at
					// once. The synthetic root of a loaded tree is hidden, so its first root person
					// stands in for it.
					FamilyTreeNode root = (FamilyTreeNode) tree.getModel().getRoot();
					// The first child of the hidden root is chosen when there is one; otherwise
					// the model root itself is passed on.
					if (tree.getModel().getChildCount(root) > 0)
						root = (FamilyTreeNode) tree.getModel().getChild(root, 0);

					if (root != null) {
						actionTreeNodeSelected(root);
					}

					if (log.hasErrors() || log.hasWarnings()) {
						// The dialog is non-modal (false), so the main window stays usable while
						// it is open.
						new ErrorsAndWarningsDialog(log, this, false).setVisible(true);
					}
				});
			}
			catch (InterruptedException | InvocationTargetException e) {
				// InvocationTargetException wraps an exception thrown inside the lambda. It is
				// only printed, and the lock is released when the synchronized block is left.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only stores the name; the file is read when run() next starts on a thread.
	 */
	public void setFilename(String filename) {
		_filename = filename;
	}

	/**
	 * Links siblings by comparing every ordered pair of people, so n people take n*(n-1)
	 * comparisons (1,000 people give 999,000), and each pair is visited in both directions. It
	 * then links spouses from the marriages, resets root selection and pruning, computes the
	 * pruned roots and builds the model for the current orientation.
	 */
	public void populateModel(FamilyTreeLoader loader) {
		Marriage[] marriages = loader.getMarriages();
		_people = loader.getPeople();
		_prunedRootsCon = _prunedRootsInv = null;

		for (Person child : _people) {

			for (Person sibling : _people) {

				if (child != sibling) {

					// Siblings share at least one parent.
					if ((child.father != null && sibling.father == child.father)) {
						child.addSibling(sibling);
					}
					else if ((child.mother != null && sibling.mother == child.mother)) {
						child.addSibling(sibling);
					}
				}
			}
		}

		for (Marriage marr : marriages) {
			// A marriage missing either partner is skipped; otherwise each partner is added as the
			// other's spouse.
			if (marr.wife != null && marr.husband != null) {
				marr.wife.addSpouse(marr.husband);
				marr.husband.addSpouse(marr.wife);
			}
		}

		_selectedConRoot = 0;
		_selectedInvRoot = 0;
		_prune1 = true;
		_prune2 = false;
		// Must run before the model is built, because the model takes the pruned root array for
		// the current orientation.
		filterRoots();
		_model = new FamilyTreeModel(_people,
			_orientation == FamilyTreeModel.CONVENTIONAL ? _prunedRootsCon : _prunedRootsInv,
			_orientation
		);
	}

	/**
	 * Rebuilds the table with the person as the first row, with blank labels, followed by each
	 * relation group whose Show flag is set, and then updates the document pane. Every row passes
	 * three labels in one fixed order, as in son, daughter, child; the father row puts the ERROR_
	 * text in the second slot and the mother row in the first.
	 */
	private void displayPersonInTable(Person person) {
		// Both try blocks below catch Exception, so the setBusy(null) at the end runs even when a
		// step fails.
		setBusy(res.getString("Calculating_"));

		try {
			_tableModel.removeAllRows();
			_tableModel.addRow(new FamilyTreeTableRowModel(person,
				" ", " ", " "));

			if (isShowing(SHOW_PARENTS) && person.father != null) {
				_tableModel.addRow(new FamilyTreeTableRowModel(person.father,
					res.getString("father"), res.getString("ERROR_"), res.getString("father")
				));
			}

			if (isShowing(SHOW_PARENTS) && person.mother != null) {
				_tableModel.addRow(new FamilyTreeTableRowModel(person.mother,
					res.getString("ERROR_"), res.getString("mother"), res.getString("mother")
				));
			}

			if (isShowing(SHOW_SPOUSES) && person.spouses != null) {
				for (Person spouse : person.spouses) {
					_tableModel.addRow(
						new FamilyTreeTableRowModel(spouse,
							res.getString("husband"), res.getString("wife"),
							res.getString("spouse")));
				}
			}

			if (isShowing(SHOW_CHILDREN) && person.children != null) {
				for (Person child : person.children) {
					_tableModel.addRow(
						new FamilyTreeTableRowModel(child,
							res.getString("son"), res.getString("daughter"), res.getString("child")));
				}
			}

			if (isShowing(SHOW_SIBLINGS) && person.siblings != null) {
				for (Person sibling : person.siblings) {
					// A sibling counts as full only when both parent references are the same
					// objects, and null equals null. For example, a sibling with the same father
					// where both mothers are null is listed as a brother or sister; one sharing
					// only the mother is a half sibling.
					if (person.father == sibling.father && person.mother == sibling.mother) {
						_tableModel.addRow(
							new FamilyTreeTableRowModel(sibling,
								res.getString("brother"), res.getString("sister"), res.getString("sibling")));
					}
					else {
						_tableModel.addRow(
							new FamilyTreeTableRowModel(sibling,
								res.getString("half_brother"), res.getString("half_sister"), res.getString("half_sibling")));
					}
				}
			}

			// Aunts and uncles on father's side.
			if (isShowing(SHOW_AUNTSUNCLES) && person.father != null && person.father.siblings != null) {
				// The father's siblings come from the pairing in populateModel, so half siblings
				// of the father appear here as aunts and uncles too.
				for (Person sibling : person.father.siblings) {
					_tableModel.addRow(new FamilyTreeTableRowModel(sibling,
						res.getString("uncle_father_"), res.getString("aunt_father_"), res.getString("uncle_aunt_father_")
						));
				}
			}

			// Aunts and uncles on mother's side.
			if (isShowing(SHOW_AUNTSUNCLES) && person.mother != null && person.mother.siblings != null) {
				for (Person sibling : person.mother.siblings) {
					_tableModel.addRow(
						new FamilyTreeTableRowModel(sibling,
							res.getString("uncle_mother_"), res.getString("aunt_mother_"), res.getString("uncle_aunt_mother_")
						));
				}
			}

			// Each of this aunt or uncle's children are cousins (on dad's side).
			if (isShowing(SHOW_COUSINS) && person.father != null && person.father.siblings != null) {
				// The children of every aunt or uncle found through the father are listed,
				// including the children of half aunts and uncles.
				for (Person auntOrUncle : person.father.siblings) {
					if (auntOrUncle.children != null) {
						for (Person cousin : auntOrUncle.children) {
							_tableModel.addRow(new FamilyTreeTableRowModel(cousin,
								res.getString("cousin_father_"), res.getString("cousin_father_"), res.getString("cousin_father_")
							));
						}
					}
				}
			}

			// Each of this aunt or uncle's children are cousins (on mom's side).
			if (isShowing(SHOW_COUSINS) && person.mother != null && person.mother.siblings != null) {
				for (Person auntOrUncle : person.mother.siblings) {
					if (auntOrUncle.children != null) {
						for (Person cousin : auntOrUncle.children) {
							_tableModel.addRow(new FamilyTreeTableRowModel(cousin,
								res.getString("cousin_mother_"), res.getString("cousin_mother_"), res.getString("cousin_mother_")
							));
						}
					}
				}
			}

		} catch (Exception e) {
			reportException(e);
		}

		// Kept separate from the table step, so a failure while filling the table still lets the
		// document pane update.
		try {
			if (person.doc != null) {
				// A person with a doc page starts a new history with that page. Without one, the
				// history is cleared and a generated summary is shown, which leaves Back and Print
				// disabled in the popup.
				actionDisplayDocument(pageToURL(person.doc), true, true);
			}
			else {
				_history.removeAllElements();
				createPageForPerson(person);
			}
		} catch (Exception e) {
			reportException(e);
		}

		setBusy(null);
	}

	private void actionTreeNodeSelected(FamilyTreeNode node) {
		_lastSelectedNode = node;
		displayPersonInTable(node.person);
	}

	/**
	 * Unlike a tree selection, this changes only the document pane; the table rows stay as they
	 * are.
	 */
	private void actionListRowSelected(int index) {
		FamilyTreeTableRowModel row = _tableModel.getRow(index);

		if (row == null) {
			return;
		}

		try {
			if (row.person.doc != null) {
				actionDisplayDocument(pageToURL(row.person.doc), true, true);
			}
			else {
				_history.removeAllElements();
				createPageForPerson(row.person);
			}
		} catch (Exception e) {
			reportException(e);
		}

		setBusy(null);
	}

	public void actionHyperlinkActivated(URL url) {
		// Appends to the existing history without clearing it, so Back returns to the page the
		// link was on.
		actionDisplayDocument(url, false, true);
	}

	public void actionHistoryBack() {
		// The last entry is the current page. With history [A, B, C], Back removes C and shows B
		// without adding it again, which leaves [A, B].
		if (_history.size() > 1) {
			_history.removeElementAt(_history.size() - 1);
			URL url = _history.lastElement();
			actionDisplayDocument(url, false, false);
		}
	}

	/**
	 * Maps a page name to a classpath resource under html/. For example "smith" becomes
	 * html/smith.html and "photo.jpg" stays html/photo.jpg. Any dot counts as an extension, so
	 * "j.smith" gets no .html added. The result is null when the resource is not found.
	 */
	private URL pageToURL(String page) {
		// Append .html extension if no extension present.
		if (page.indexOf('.') == -1) {
			page += ".html";
		}

		// Prepend 'html/' path location for resource loader to pick up.
		page = "html/" + page;
		return ClassLoader.getSystemResource(page);
	}

  /**
   * Shows a URL in the document pane and optionally clears and then extends the history. ftp URLs
   * serve as internal person links: the URL's file part must equal a person's getId(), and that
   * person must have a doc page, or the request is dropped.
   */
  private void actionDisplayDocument(URL url, boolean clearHistory, boolean updateHistory) {
    if (url == null) {
      // A null URL, such as a page missing from the classpath, leaves the pane unchanged.
      System.out.println(res.getString("WARNING_Attempt_to"));
      return;
    }
    if ("ftp".equals(url.getProtocol())) {
      boolean found = false;
      String id = url.getFile();
      System.out.println(id);
      for (Person person : _people) {
        if (id.equals(person.getId())) {
					// Okay to load this document...
				  if (person.doc != null) {
						try {
							// The person's page is resolved relative to the page now shown.
							// displayPersonInTable then refills the table and itself shows the
							// page found through pageToURL, clearing the history, after which this
							// call goes on to load the resolved URL.
							url = new URL(doc.getPage(),person.doc + ".html");
							displayPersonInTable(person);
							found = true;
						}
						catch (MalformedURLException e) {
							e.printStackTrace();
						}
				  }
				// Stops at the first matching id. A matching person without a doc page leaves
				// found false, so the link is ignored.
				break;
			}
      }
      if (!found) { // Ignore this request.
        return;
      }
    }

    // Only a lowercase .jpg ending is matched. Images allow a horizontal scrollbar because they
    // may be wider than the pane, while HTML pages below use none so text wraps.
    if (url.getFile() != null && url.getFile().endsWith(".jpg")) {
    	try {
				doc.setDocument(new ImageDocument(url.toString()));
				docscrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				if (clearHistory) {
     			_history.removeAllElements();
				}
				if (updateHistory) {
	 			_history.addElement(url);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return;
    }

    try {
      setBusy(res.getString("Loading") + url + res.getString("KEY"));

      // Replacing the document first makes setPage load the URL even when it equals the page
      // already shown.
      doc.setDocument(new HTMLDocument());
			doc.setPage(url);
			docscrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			if (clearHistory) {
	 			_history.removeAllElements();
			}
			if (updateHistory) {
 			_history.addElement(url);
			}
    } catch (IOException e) {
      // On an IOException the history lines are skipped, so the history does not record a page
      // that failed to load.
      System.out.println(res.getString("IOException_") + e.getMessage());
    }

    setBusy(null);

  }


	// Print current document page.
	public void actionDocumentPrint() {

		// Prints the last history entry, which is the current page. The popup enables Print only
		// when the history is non-empty, so generated person summaries, which clear the history,
		// are not printable from it.
		DocumentPrintFrame dpf = new DocumentPrintFrame(_history.lastElement());
		dpf.doPrint();
	}

	// User clicked right mouse button over a document in the text pane.
	public void actionDocumentPopup(int x, int y) {
		// Back needs at least two entries: the current page and one before it.
		_docPopupBackBtn.setEnabled(_history.size() > 1);
		_docPopupPrintBtn.setEnabled(_history.size() > 0);
        _docPopupMenu.show(doc,x, y);
	}

	private JPopupMenu _docPopupMenu = new JPopupMenu(res.getString("FamilyTree"));
	private JMenuItem _docPopupBackBtn = new JMenuItem(MainFrame.res.getString("Back"));
	private JMenuItem _docPopupPrintBtn = new JMenuItem(MainFrame.res.getString("Print_"));

	/**
	 * Captures a page name when the tree popup is built and opens it as the start of a new
	 * history.
	 */
	private class DocumentActionListener implements ActionListener {

		private String _doc;

		public DocumentActionListener(String doc) {
			_doc = doc;
		}

		public void actionPerformed(ActionEvent e) {
			actionDisplayDocument(pageToURL(_doc), true, true);
		}
	}

	// User clicked right mouse button over a person in the tree pane.
	public void actionTreePopup(int x, int y) {
		// getPathForLocation returns null when the click is not on a row, so clicks on empty space
		// show no popup.
		TreePath path = tree.getPathForLocation(x, y);

		if (path == null) {
			return;
		}

		FamilyTreeNode node = (FamilyTreeNode) path.getLastPathComponent();

		if (node == null) {
			return;
		}

		JPopupMenu treePopupMenu = new JPopupMenu(res.getString("FamilyTree"));;
		JMenuItem treePopupDescBtn = new JMenuItem(res.getString("Description"));
		treePopupMenu.add(treePopupDescBtn);
		// The Description item is disabled when there is no doc page, though its listener is still
		// attached.
		treePopupDescBtn.setEnabled(node.person.doc != null);
		treePopupDescBtn.addActionListener(new DocumentActionListener(node.person.doc));

		// Birth, Christening, Death and Marriage items appear only when the person has a page for
		// that event.
		if (node.person.getBornPage() != null) {
			JMenuItem treePopupBirthBtn = new JMenuItem(res.getString("Birth"));
			treePopupMenu.add(treePopupBirthBtn);
			treePopupBirthBtn.addActionListener(new DocumentActionListener(node.person.getBornPage()));
		}

		if (node.person.getChristenPage() != null) {

			JMenuItem treePopupChristenBtn = new JMenuItem(res.getString("Christening"));
			treePopupMenu.add(treePopupChristenBtn);
			treePopupChristenBtn.addActionListener(new DocumentActionListener(node.person.getChristenPage()));
		}

		if (node.person.getDiedPage() != null) {
			JMenuItem treePopupDeathBtn = new JMenuItem(res.getString("Death"));
			treePopupMenu.add(treePopupDeathBtn);
			treePopupDeathBtn.addActionListener(new DocumentActionListener(node.person.getDiedPage()));
		}

		if (node.person.getMarriedPage() != null) {
			JMenuItem treePopupMarriageBtn = new JMenuItem(res.getString("Marriage"));
			treePopupMenu.add(treePopupMarriageBtn);
			treePopupMarriageBtn.addActionListener(new DocumentActionListener(node.person.getMarriedPage()));
		}

    treePopupMenu.show(tree,x, y);
	}

	/**
	 * Places the frame at the fixed screen position 50,50 each time it is shown.
	 */
	public void setVisible(boolean b) {
		if (b){
	   	setLocation(50, 50);
	  	}

		super.setVisible(b);
	}

	/**
	 * Shows the splash, applies the system look and feel and builds the frame. It keeps the splash
	 * up for two seconds, then shows the frame and starts the load thread for the argument or the
	 * default file. The splash is hidden right after the thread starts, before loading finishes.
	 */
	public static void main(String[] args)  {
		JWindow splash = new SplashWindow();
		splash.setVisible(true);

		try {
	  	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	  	}
	  	catch (Exception e) { System.out.println(e.getMessage()); } // Ignore

		try {
	  	MainFrame frame = new MainFrame();
			if (args.length > 0)
				frame.setFilename(args[0]);

			try {
  			Thread.sleep(2000);
  			}
  			catch (InterruptedException e) {} // Ignore


  	  frame.setVisible(true);
  	  (new Thread(frame)).start();
  		}

		catch (Exception e) {
  			System.out.println(e.getMessage());
  			e.printStackTrace();
  	}

		splash.setVisible(false);
	}

	/**
	 * setSize(800,600) in the constructor is meant as the content size. On the first addNotify the
	 * frame grows by its insets and the menu bar height. With insets of 30 at the top and 8 on the
	 * other sides and a 22-pixel menu bar, it becomes 816 by 660.
	 */
	public void addNotify()  {
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		super.addNotify();

		if (frameSizeAdjusted)
			return;
		// The flag limits the adjustment to the first call, since addNotify can run again after
		// the frame is disposed and shown again.
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets
		Insets insets = getInsets();
		JMenuBar menuBar = getRootPane().getJMenuBar();
		int menuBarHeight = 0;
		if (menuBar != null)
			menuBarHeight = menuBar.getPreferredSize().height;
		setSize(insets.left + insets.right + size.width,
			insets.top + insets.bottom + size.height + menuBarHeight);
	}

	boolean frameSizeAdjusted = false;

	javax.swing.JSplitPane horizsplit = new javax.swing.JSplitPane();
	javax.swing.JScrollPane treescrollpane = new javax.swing.JScrollPane();
	javax.swing.JTree tree = new javax.swing.JTree();
	javax.swing.JSplitPane vertsplit = new javax.swing.JSplitPane();
	javax.swing.JScrollPane tablescrollpane = new javax.swing.JScrollPane();
	javax.swing.JTable table = new javax.swing.JTable();
	javax.swing.JScrollPane docscrollpane = new javax.swing.JScrollPane();
	javax.swing.JEditorPane doc = new javax.swing.JEditorPane();
	javax.swing.JTextField statusTxt = new javax.swing.JTextField();
  	javax.swing.JMenuBar menubar = new javax.swing.JMenuBar();
  	javax.swing.JMenu fileMenu = new javax.swing.JMenu();
  	javax.swing.JMenuItem fileOpenBtn = new javax.swing.JMenuItem();
  	javax.swing.JMenuItem filePageSetupBtn = new javax.swing.JMenuItem();
  	javax.swing.JMenuItem fileExitBtn = new javax.swing.JMenuItem();
  	javax.swing.JMenu viewMenu = new javax.swing.JMenu();
  	javax.swing.JMenu showMenu = new javax.swing.JMenu();
	javax.swing.JCheckBoxMenuItem showParentsChk = new javax.swing.JCheckBoxMenuItem();
	javax.swing.JCheckBoxMenuItem showChildrenChk = new javax.swing.JCheckBoxMenuItem();
	javax.swing.JCheckBoxMenuItem showSiblingsChk = new javax.swing.JCheckBoxMenuItem();
	javax.swing.JCheckBoxMenuItem showAuntsUnclesChk = new javax.swing.JCheckBoxMenuItem();
	javax.swing.JCheckBoxMenuItem showSpousesChk = new javax.swing.JCheckBoxMenuItem();
	javax.swing.JCheckBoxMenuItem showCousinsChk = new javax.swing.JCheckBoxMenuItem();
  	javax.swing.JMenu orientMenu = new javax.swing.JMenu();
  	javax.swing.JRadioButtonMenuItem orientNormalRb = new javax.swing.JRadioButtonMenuItem();
  	javax.swing.JRadioButtonMenuItem orientInvertedRb = new javax.swing.JRadioButtonMenuItem();
  	javax.swing.JMenu namingMenu = new javax.swing.JMenu();
  	javax.swing.JRadioButtonMenuItem namingSurnameLastRb = new javax.swing.JRadioButtonMenuItem();
  	javax.swing.JRadioButtonMenuItem namingSurnameFirstRb = new javax.swing.JRadioButtonMenuItem();
  	javax.swing.JRadioButtonMenuItem namingSimpleNamesRb = new javax.swing.JRadioButtonMenuItem();
  	javax.swing.JMenu viewSetRootMenu = new javax.swing.JMenu();
  	javax.swing.JMenu toolsMenu = new javax.swing.JMenu();
  	javax.swing.JMenu toolsOptionsMenu = new javax.swing.JMenu();
	javax.swing.JCheckBoxMenuItem toolsOptionsPrune1Chk = new javax.swing.JCheckBoxMenuItem();
	javax.swing.JCheckBoxMenuItem toolsOptionsPrune2Chk = new javax.swing.JCheckBoxMenuItem();
  	javax.swing.JMenu helpMenu = new javax.swing.JMenu();
  	javax.swing.JMenuItem helpAboutBtn = new javax.swing.JMenuItem();
    /**
     * Replaced with a new group each time buildSetRootMenu rebuilds the menu.
     */
    javax.swing.ButtonGroup viewSetRootGrp = new javax.swing.ButtonGroup();

	/**
	 * Item n stands for _people[n] when pruning is off, and for _people[prunedRoots[n]] of the
	 * current orientation when it is on.
	 */
	JRadioButtonMenuItem[] viewSetRootMenuItems;

	MyAction drawTreeAction = new MyAction("Draw_Tree","drawtree.gif", 'T') {
		public void actionPerformed(ActionEvent e) {
			actionDrawTree();
		};
	};

	MyAction drawAncestorsAction = new MyAction("Draw_Ancestors","drawancest.gif", 'A') {
		public void actionPerformed(ActionEvent e) {
			actionDrawAncestors();
		};
	};

	MyAction drawTimelineAction = new MyAction("Draw_Timeline","drawtimeln.gif", 'L') {
		public void actionPerformed(ActionEvent e) {
			actionDrawTimeline();
		};
	};

	javax.swing.JToolBar toolbar = new javax.swing.JToolBar("Toolbar");

	class SymAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event)  {
			Object object = event.getSource();
				if (object == fileExitBtn)
					fileExitBtn_actionPerformed(event);
		}
	}

	

	void fileExitBtn_actionPerformed(java.awt.event.ActionEvent event) {
		System.exit(0);
	}

	/**
	 * Builds an action with its label from the bundle, an icon from images/ on the classpath, and
	 * a tooltip from the label key plus "_Desc". Each action is added to both the Tools menu and
	 * the toolbar.
	 */
	public abstract class MyAction extends AbstractAction {
		public MyAction(String lblkey, String icon, char accel) {
			super(
				res.getString(lblkey),
				new ImageIcon(ClassLoader.getSystemResource("images/" + icon))
			);
			// The char widens to an int key code, and uppercase letters equal their VK_ codes ('T'
			// is VK_T). It is combined with the platform's menu shortcut modifier.
			putValue(javax.swing.Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accel,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			putValue(javax.swing.Action.SHORT_DESCRIPTION,
				res.getString(lblkey + "_Desc"));
		}
	}

	/**
	 * One bit per relation group. isShowing needs every bit of its mask to be set.
	 */
	public static final int SHOW_PARENTS = 0x01;
	public static final int SHOW_SPOUSES = 0x02;
	public static final int SHOW_CHILDREN = 0x04;
	public static final int SHOW_SIBLINGS = 0x08;
	public static final int SHOW_AUNTSUNCLES = 0x10;
	public static final int SHOW_COUSINS = 0x20;
	public static final int SHOW_ALL = 0xFF;

	public static final int NAMING_SURNAME_LAST = 1;
	public static final int NAMING_SURNAME_FIRST = 2;
	public static final int NAMING_SIMPLE_NAMES = 3;

	/**
	 * Rebuilds the flags from the check boxes alone. For example, Parents and Children checked
	 * give 0x01 | 0x04 = 0x05. The last selected person is then redisplayed.
	 */
	private void actionShowChanged() {
		int f = 0;
		if (showParentsChk.isSelected()) f |= SHOW_PARENTS;
		if (showSpousesChk.isSelected()) f |= SHOW_SPOUSES;
		if (showChildrenChk.isSelected()) f |= SHOW_CHILDREN;
		if (showSiblingsChk.isSelected()) f |= SHOW_SIBLINGS;
		if (showAuntsUnclesChk.isSelected()) f |= SHOW_AUNTSUNCLES;
		if (showCousinsChk.isSelected()) f |= SHOW_COUSINS;
		_showFlags = f;

		if (_lastSelectedNode != null)
			actionTreeNodeSelected(_lastSelectedNode);
	}

	/**
	 * Copies field state into the menus. Each Set Root item's position n is mapped to a people
	 * index m, and the item is selected when m equals the root for the current orientation. With
	 * pruned conventional roots [3, 7, 9] and _selectedConRoot 7, item 1 is selected.
	 */
	private void updateScreenState() {
		showParentsChk.setSelected(isShowing(SHOW_PARENTS));
		showSpousesChk.setSelected(isShowing(SHOW_SPOUSES));
		showChildrenChk.setSelected(isShowing(SHOW_CHILDREN));
		showSiblingsChk.setSelected(isShowing(SHOW_SIBLINGS));
		showAuntsUnclesChk.setSelected(isShowing(SHOW_AUNTSUNCLES));
		showCousinsChk.setSelected(isShowing(SHOW_COUSINS));

		namingSurnameLastRb.setSelected(_namemode == NAMING_SURNAME_LAST);
		namingSurnameFirstRb.setSelected(_namemode == NAMING_SURNAME_FIRST);
		namingSimpleNamesRb.setSelected(_namemode == NAMING_SIMPLE_NAMES);

		orientNormalRb.setSelected(_orientation == FamilyTreeModel.CONVENTIONAL);
		orientInvertedRb.setSelected(_orientation == FamilyTreeModel.INVERTED);

		toolsOptionsPrune1Chk.setSelected(_prune1);
		toolsOptionsPrune2Chk.setSelected(_prune2);

		for (int n = 0; n < viewSetRootMenuItems.length; ++n) {
			if (_orientation == FamilyTreeModel.CONVENTIONAL) {
				// When pruning is on but the array is null or shorter than the menu, the position
				// itself is used as the index.
				int m = !(_prune1 || _prune2) ? n :
					_prunedRootsCon == null || n >= _prunedRootsCon.length ? n :
					_prunedRootsCon[n];
				viewSetRootMenuItems[n].setSelected(_selectedConRoot == m);
			}
			else {
				int m = !(_prune1 || _prune2) ? n :
					_prunedRootsInv == null || n >= _prunedRootsInv.length ? n :
					_prunedRootsInv[n];
				viewSetRootMenuItems[n].setSelected(_selectedInvRoot == m);
			}
		}

		// Turn on menus based on family tree availability.
		boolean menusEnabled = _people != null;
 		filePageSetupBtn.setEnabled(menusEnabled);
		viewMenu.setEnabled(menusEnabled);
		toolsMenu.setEnabled(menusEnabled);
		setTitle("Taurus FamilyTree - " + _filename);
	}

	/**
	 * Only records the mode. It takes effect the next time a diagram is drawn; the tree is not
	 * refreshed.
	 */
	private void actionNamingChanged() {
		if (namingSurnameLastRb.isSelected())
			_namemode = NAMING_SURNAME_LAST;
		else if (namingSurnameFirstRb.isSelected())
			_namemode = NAMING_SURNAME_FIRST;
		else
			_namemode = NAMING_SIMPLE_NAMES;
	}

	/**
	 * Rebuilds the Set Root menu and a new tree model from the pruned roots of the chosen
	 * orientation. actionRootChanged also calls it to rebuild the tree after a root change.
	 */
	private void actionOrientChanged() {
		if (orientInvertedRb.isSelected()) {
			_orientation = FamilyTreeModel.INVERTED;
			buildSetRootMenu();
		}
		else {
			_orientation = FamilyTreeModel.CONVENTIONAL;
			buildSetRootMenu();
		}
		tree.setModel(_model = new FamilyTreeModel(_people,
			_orientation == FamilyTreeModel.CONVENTIONAL ? _prunedRootsCon : _prunedRootsInv,
			_orientation
		));
	}

	private boolean isShowing(int mask) {
		if ((_showFlags & mask) == mask) {
			return true;
		}

		return false;
	}

	private void actionOptionsPrune1() {
		_prune1 = toolsOptionsPrune1Chk.isSelected();
		// The tree keeps its current model here; only the root lists and the Set Root menu change.
		filterRoots();
		buildSetRootMenu();
	}

	private void actionOptionsPrune2() {
		_prune2 = toolsOptionsPrune2Chk.isSelected();
		filterRoots();
		buildSetRootMenu();
	}

	private void actionDrawTree() {
		try {
			// _selectedConRoot indexes _people directly; an index outside the array is caught
			// below and only printed.
			JFrame frame = new FTDiagramFrame(_people[_selectedConRoot], _namemode);
			frame.setVisible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
	}

	private void actionDrawAncestors() {
		try {
			JFrame frame = new AncestorDiagramFrame(_people[_selectedInvRoot], _namemode);
			frame.setVisible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
	}

	private void actionDrawTimeline() {
		try {
			JFrame frame = new TLDiagramFrame(_people);
			frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
	}

	/**
	 * Rebuilds both candidate root lists from the prune flags. Conventional roots: Prune1 alone
	 * keeps people without parents, Prune2 alone people with children, and both keep people with
	 * no parents but with children. Inverted roots mirror this. For the chain A to B to C: Prune1
	 * gives Con [A] and Inv [C], Prune2 gives Con [A, B] and Inv [B, C], and both give Con [A] and
	 * Inv [C]. With neither flag set, both lists are empty.
	 */
	private void filterRoots() {
		int con=0;
		int inv=0;
		// Scratch arrays sized for the case where everyone qualifies; they are trimmed to the
		// counts afterwards.
		int[] prunedRootsCon = new int[_people.length];
		int[] prunedRootsInv = new int[_people.length];

		for (int n=0;  n<_people.length;  ++n) {
			boolean hasParent = _people[n].father != null || _people[n].mother != null;
			boolean hasChildren = _people[n].children != null && !_people[n].children.isEmpty();

			if (_prune1 && !_prune2 && !hasParent ||
				_prune2 && !_prune1 && hasChildren ||
				_prune1 && _prune2 && !hasParent && hasChildren)
			{
				prunedRootsCon[con++] = n;
			}

			if (_prune1 && !_prune2 && !hasChildren ||
				_prune2 && !_prune1 && hasParent ||
				_prune1 && _prune2 && hasParent && !hasChildren)
			{
				prunedRootsInv[inv++] = n;
			}
		}

		_prunedRootsCon = new int[con];
		System.arraycopy(prunedRootsCon,0, _prunedRootsCon,0, con);
		_prunedRootsInv = new int[inv];
		System.arraycopy(prunedRootsInv,0, _prunedRootsInv,0, inv);

		// A selected root moves to the first candidate only while it is still 0, so a nonzero
		// choice is kept even if it is no longer in the list. With _selectedConRoot 0 and Con [3,
		// 7], it becomes 3.
		if (_prune1 || _prune2) {
			if (_selectedConRoot == 0 && _prunedRootsCon.length > 0) {
				_selectedConRoot = _prunedRootsCon[0];
			}
			if (_selectedInvRoot == 0 && _prunedRootsInv.length > 0) {
				_selectedInvRoot = _prunedRootsInv[0];
			}
		}
	}

	/**
	 * Rebuilds the Set Root menu for the current people, orientation and pruning, then refreshes
	 * every menu through updateScreenState.
	 */
	private void buildSetRootMenu() {
		viewSetRootMenu.removeAll();
		viewSetRootGrp = new ButtonGroup();

		// With no people the menu holds one <None> item with no listener.
		if (_people == null || _people.length == 0) {
			viewSetRootMenuItems = new JRadioButtonMenuItem[1];
			viewSetRootMenuItems[0] = new JRadioButtonMenuItem("<None>");
			viewSetRootMenu.add(viewSetRootMenuItems[0]);
			updateScreenState();
			return;
		}

		// A single person gets one item with no listener and no button group, and pruning is
		// ignored.
		if (_people.length == 1) {
			viewSetRootMenuItems = new JRadioButtonMenuItem[1];
			StringBuffer label = new StringBuffer();
			if (_people[0].getSurname() != null)
				label.append(_people[0].getSurname().toUpperCase());
			if (_people[0].getSurname() != null && _people[0].getForenames() != null)
				label.append(" ");
			if (_people[0].getForenames() != null)
				label.append(_people[0].getForenames());
			viewSetRootMenuItems[0] = new JRadioButtonMenuItem(label.toString());
			viewSetRootMenu.add(viewSetRootMenuItems[0]);
			updateScreenState();
			return;
		}

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Height budget: screen height minus 64, with 22 taken per item. On a 1080-pixel screen
		// the budget is 1016, items 0 to 46 fit, and item 47 starts a More... submenu.
		int remain = screenSize.height - 64;

		class SetRootActionListener implements ActionListener {
			private int _offset;

			public SetRootActionListener(int offset) {
				_offset = offset;
			}
			public void actionPerformed(ActionEvent e) {
				actionRootChanged(_offset);
			}
		}
		// Each listener is given the index where its submenu starts, but actionRootChanged scans
		// every item for the selected one, so the offset does not change which root is chosen.
		ActionListener setRootAction = new SetRootActionListener(0);
		JMenu setRootMenu = viewSetRootMenu;
		// The menu lists every person when pruning is off, or only the pruned candidates for the
		// current orientation.
		int max = _people.length;

		if (_prune1 || _prune2) {
			max = _orientation == FamilyTreeModel.CONVENTIONAL ?
				_prunedRootsCon.length : _prunedRootsInv.length;
		}

		viewSetRootMenuItems = new JRadioButtonMenuItem[max];

		for (int n=0; n < max; ++n) {
			int m = n;

			if (_prune1 || _prune2) {
				m = _orientation == FamilyTreeModel.CONVENTIONAL ?
					_prunedRootsCon[n] : _prunedRootsInv[n];
			}

			// Label is SURNAME Forenames, so "Smith" and "John" give "SMITH John"; if either part
			// is null, that part and the space are left out.
			StringBuffer label = new StringBuffer();
			if (_people[m].getSurname() != null)
				label.append(_people[m].getSurname().toUpperCase());
			if (_people[m].getSurname() != null && _people[m].getForenames() != null)
				label.append(" ");
			if (_people[m].getForenames() != null)
				label.append(_people[m].getForenames());

			viewSetRootMenuItems[n] = new JRadioButtonMenuItem(label.toString());

			// Continue in a sub-menu once the screen height is used up.
			if (remain < 0) {
				JMenu moreMenu = new JMenu("More...");
				setRootAction = new SetRootActionListener(n);
				setRootMenu.add(moreMenu);
				setRootMenu = moreMenu;
				remain = screenSize.height - 64;
			}

			setRootMenu.add(viewSetRootMenuItems[n]);
			// All items share one button group across the submenus, so only one is selected
			// overall.
			viewSetRootGrp.add(viewSetRootMenuItems[n]);
			viewSetRootMenuItems[n].addActionListener(setRootAction);

			remain -= 22;
		}

		updateScreenState();
	}

	/**
	 * Maps the selected item's position to a people index for the current orientation, then
	 * rebuilds the menu and tree through actionOrientChanged, whose updateScreenState reselects
	 * the matching item.
	 */
	private void actionRootChanged(int offset) {
		for (int n=0; n < viewSetRootMenuItems.length; ++n) {
			if (viewSetRootMenuItems[n].isSelected()) {
			  if (_orientation == FamilyTreeModel.CONVENTIONAL) {
					int m = !(_prune1 || _prune2) ? n : _prunedRootsCon[n];
					_selectedConRoot = m;
				}
				else {
					int m = !(_prune1 || _prune2) ? n : _prunedRootsInv[n];
					_selectedInvRoot = m;
				}
					break;
			}
		}

		actionOrientChanged();
	}

	/**
	 * Opens a file chooser in the working directory with four filters, the combined one selected
	 * by default. The filters only limit what the dialog lists; run() still picks the loader by
	 * extension, and any name not ending in .csv or .ged goes to the XML loader.
	 */
	private void actionOpen() {
		JFileChooser opendlg = new JFileChooser(".");
		FileFilter geneFilter;
		opendlg.addChoosableFileFilter(geneFilter = new FileFilter() {
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();;

				if (name.endsWith(".ftml") || name.endsWith(".xml") ||
					name.endsWith(".ged") || name.endsWith(".csv") || f.isDirectory())
				{
					return true;
				}

				return false;
			}

			public String getDescription() {
				return "Genealogy files (*.ftml, *.xml, *.ged, *.csv)";
			}
		});

		opendlg.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();;

				if (name.endsWith(".ftml") || name.endsWith(".xml") || f.isDirectory()) {
					return true;
				}

				return false;
			}

			public String getDescription() {
				return "FTML files (*.ftml, *.xml)";
			}
		});

		opendlg.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();;

				if (name.endsWith(".ged") || f.isDirectory()) {
					return true;
				}

				return false;
			}

			public String getDescription() {
				return "Gedcom files (*.ged)";
			}
		});

		opendlg.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();;

				if (name.endsWith(".csv") || f.isDirectory()) {
					return true;
				}

				return false;
			}

			public String getDescription() {
				return "CSV files (*.csv)";
			}
		});

	  opendlg.setFileFilter(geneFilter);

    if (opendlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File file = opendlg.getSelectedFile();
			// The load runs on a new thread so the dialog returns at once. run() resets all state
			// once the file is read.
			setFilename(file.toString());
      (new Thread(this)).start();
		}
	}

	private void actionPageSetup() {
		new PageSetupDialog(this, false).setVisible(true);
	}

	/**
	 * A non-null message shows in the status bar with the wait cursor; null restores the default
	 * cursor and clears the bar.
	 */
	private void setBusy(String message) {
		if (message != null) {
		  statusTxt.setText(message);
  		statusTxt.repaint();
  		setCursor(new Cursor(Cursor.WAIT_CURSOR));
  		}
		else {
		  setCursor(Cursor.getDefaultCursor());
			statusTxt.setText("");
			statusTxt.repaint();
		}
	}

	/**
	 * Builds a small HTML summary of name, birth, spouses and death for a person without a doc
	 * page.
	 */
	private void createPageForPerson(Person person) {
		doc.setDocument(new HTMLDocument());
		doc.setContentType("text/html");

		StringBuffer text = new StringBuffer();
		text.append("<b>Name:</b> " + person.getName() + "<br>");
		text.append("<b>Born:</b> " + person.getBorn() + "<br>");

		if (person.spouses != null) {
			text.append("<b>Married:</b> ");
			for (Person spouse : person.spouses) {
			  // Only the first spouse, compared by reference, gets no separator, so spouses A and
			  // B give "A, B".
			  text.append(spouse == person.spouses.firstElement() ? "" : ", ");
			  text.append(spouse.getName());
			}
			text.append("<br>");
		}

		text.append("<b>Died:</b> " + person.getDied());

		doc.setText(text.toString());
	}

	/**
	 * Shows the exception text and its stack trace in an error dialog, and also prints them to the
	 * console.
	 */
	private void reportException(Exception e) {
		StringWriter out = new StringWriter();
		PrintWriter pout = new PrintWriter(out);
		pout.println(e.toString());
		e.printStackTrace(pout);
		JOptionPane.showMessageDialog(this, out.toString(), res.getString("AException_has"),
			JOptionPane.ERROR_MESSAGE);
		e.printStackTrace();
		System.out.println(e);
	}
}
