/*
 * Drives the main window and the diagram, dialog and print windows it opens through real Swing
 * components, using FTML and GEDCOM resource files. Tests check tree roots, relation table rows,
 * menus, page and summary text, and the strings and coordinates that diagrams draw. Helpers find
 * windows and components by type, select tree nodes by label, and record drawing calls through a
 * DebugGraphics subclass. Windows and the menu selection are cleared after each test, because
 * windows are found by type and popups by the current selection path. PageSetupDialog keeps its
 * settings in static fields, so the test that changes them restores them afterwards.
 */
package com.lanravo.familytree.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanravo.familytree.Person;
import com.lanravo.familytree.ancestor.AncestorDiagram;
import com.lanravo.familytree.ancestor.AncestorDiagramFrame;
import com.lanravo.familytree.diagram.FTDiagram;
import com.lanravo.familytree.diagram.FTDiagramFrame;
import com.lanravo.familytree.timeline.TLDiagram;
import com.lanravo.familytree.timeline.TLDiagramFrame;
import com.lanravo.familytree.util.DateRange;
import com.lanravo.familytree.util.DateUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the main window, each driven through its own menus, actions and listeners.
 */
class MainFrameTest {

	/**
	 * George's expected relation rows as rows(frame).toString() prints them: cells joined by "|",
	 * rows by ", ", and blank cells shown as a space. One test strips the father and mother rows
	 * from this string.
	 */
	static final String GEORGE_ROWS = "[Smith|George| |10/01/1901|1970|69,"
		+ " Smith|William|father|02/04/1876|1940|64, Jones|Elizabeth|mother|1878|Between 1944 and 1946|,"
		+ " White|Sarah|wife|1902| |, Smith|Fred|son|1925| |, Smith|Alice|sister|1905| |,"
		+ " Smith|Henry|half brother|1910| |, Smith|Ann|aunt (father's side)|About 1879|1950|About 71,"
		+ " Green|Peter|cousin (father's side)|1903| |]";

	@TempDir
	Path tmp;

	/**
	 * MouseEvent's class initialiser takes the toolkit lock. Run it before any window shows, or a
	 * test that makes the first MouseEvent can deadlock with the toolkit thread that delivers the
	 * window's first mouse crossing event.
	 */
	@BeforeAll
	static void initialiseMouseEvents() {
		MouseEvent.getMouseModifiersText(0);
	}

	@AfterEach
	void closeWindows() {
		// Clearing the selection closes any popup left open, so the next rightClick finds its own
		// popup at index 0 of the selected path.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		// Disposing every window stops window(type) in a later test from returning one left over
		// from this test.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	static String path(String resource) throws Exception {
		return Paths.get(MainFrameTest.class.getResource("/" + resource).toURI()).toString();
	}

	/**
	 * run is called on the test thread, and the tests read the tree and table straight after it
	 * returns.
	 */
	static MainFrame load(String file) {
		MainFrame frame = new MainFrame();
		frame.setFilename(file);
		frame.run();
		return frame;
	}

	static List<String> rows(MainFrame frame) {
		List<String> rows = new ArrayList<>();
		// Each row's cells are joined with "|" and no separator before the first, so a row reads
		// like "Smith|Alice| |1905| |".
		for (int r = 0; r < frame.table.getRowCount(); r++) {
			StringBuilder row = new StringBuilder();
			for (int c = 0; c < frame.table.getColumnCount(); c++) {
				row.append(c > 0 ? "|" : "").append(frame.table.getValueAt(r, c));
			}
			rows.add(row.toString());
		}
		return rows;
	}

	static List<String> children(TreeModel model, Object node) {
		List<String> labels = new ArrayList<>();
		for (int n = 0; n < model.getChildCount(node); n++) {
			labels.add(model.getChild(node, n).toString());
		}
		return labels;
	}

	static List<String> roots(MainFrame frame) {
		return children(frame.tree.getModel(), frame.tree.getModel().getRoot());
	}

	/** Selects the first node, three levels deep at most, whose label is the one given. */
	static void select(MainFrame frame, String label) {
		TreeModel model = frame.tree.getModel();
		// Breadth-first search: paths are appended as they are found, so a shallower match is
		// always found before a deeper one.
		List<TreePath> paths = new ArrayList<>(List.of(new TreePath(model.getRoot())));
		// The loop ends at the first path with four components. Breadth-first order puts every
		// deeper path after it, so root children and grandchildren are expanded and
		// great-grandchildren are checked but not expanded.
		for (int n = 0; n < paths.size() && paths.get(n).getPathCount() <= 3; n++) {
			for (int c = 0; c < model.getChildCount(paths.get(n).getLastPathComponent()); c++) {
				TreePath child = paths.get(n).pathByAddingChild(model.getChild(paths.get(n).getLastPathComponent(), c));
				if (child.getLastPathComponent().toString().equals(label)) {
					frame.tree.setSelectionPath(child);
					return;
				}
				paths.add(child);
			}
		}
		// Reached only when no node up to that depth has the label, failing the test with the
		// label.
		throw new AssertionError("no node " + label);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms up to 100 times, about five seconds, then asserts once more so a
		// timeout fails with the condition's last value.
		for (int n = 0; n < 100 && !condition.getAsBoolean(); n++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Depth-first collection that includes the parent itself and walks into every Container.
	 */
	static <T> List<T> all(Component parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(parent)) {
			found.add(type.cast(parent));
		}
		if (parent instanceof Container) {
			for (Component child : ((Container) parent).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		// Waits for a visible window of the type, then returns the last visible match in the array
		// Window.getWindows returns.
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> type.isInstance(w) && w.isVisible()));
		return type.cast(Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isVisible())
			.reduce((a, b) -> b).get());
	}

	static AbstractButton button(Component parent, String text) {
		// findFirst().get() throws if no button has exactly this text, which fails the test.
		return all(parent, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	static String docText(MainFrame frame) throws Exception {
		return frame.doc.getDocument().getText(0, frame.doc.getDocument().getLength());
	}

	/** Right-clicks the component at x, y and returns the popup that opens. */
	static JPopupMenu rightClick(JComponent component, int x, int y) throws Exception {
		// The click is dispatched on the event thread and invokeAndWait returns only after it is
		// handled, so the popup is already in the selected path when it is read. popupTrigger is
		// false, so this relies on the component opening its menu for a button 3 click.
		SwingUtilities.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED,
			0, InputEvent.BUTTON3_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3)));
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	static List<String> items(JPopupMenu popup) {
		List<String> items = new ArrayList<>();
		for (Component item : popup.getComponents()) {
			// Disabled items get a " (disabled)" suffix, so one string shows both each item's text
			// and its state.
			items.add(((JMenuItem) item).getText() + (item.isEnabled() ? "" : " (disabled)"));
		}
		return items;
	}

	/** Graphics that keeps the text and points drawn through it. */
	static class Drawing extends DebugGraphics {
		/**
		 * Strings in the order drawn; places holds the matching drawString positions at the same
		 * index.
		 */
		List<String> strings = new ArrayList<>();
		List<int[]> places = new ArrayList<>();
		/**
		 * Every corner or end point drawn, used by within. It holds a string's baseline point
		 * only, not its width or height.
		 */
		List<int[]> points = new ArrayList<>();
		List<int[]> lines = new ArrayList<>();

		Drawing(int width, int height) {
			// Drawing goes to a real image so the DebugGraphics super calls have a target.
			super(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).getGraphics());
		}

		@Override
		public void drawString(String s, int x, int y) {
			strings.add(s);
			places.add(new int[] {x, y});
			points.add(new int[] {x, y});
			super.drawString(s, x, y);
		}

		@Override
		public void drawLine(int x1, int y1, int x2, int y2) {
			lines.add(new int[] {x1, y1, x2, y2});
			points.add(new int[] {x1, y1});
			points.add(new int[] {x2, y2});
			super.drawLine(x1, y1, x2, y2);
		}

		@Override
		public void fillRect(int x, int y, int width, int height) {
			points.add(new int[] {x, y});
			// Both opposite corners are recorded, so a filled area counts only if it lies wholly
			// inside the bounds.
			points.add(new int[] {x + width, y + height});
			super.fillRect(x, y, width, height);
		}

		static Drawing of(int width, int height, Consumer<Graphics> painter) {
			Drawing drawing = new Drawing(width, height);
			painter.accept(drawing);
			return drawing;
		}

		boolean within(int width, int height) {
			// True when every recorded point lies inside 0..width and 0..height, edges included.
			return points.stream().allMatch(p -> p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height);
		}
	}

	static <T extends Frame> T draw(MainFrame frame, MainFrame.MyAction action, Class<T> type) throws Exception {
		// The action runs on the test thread with a null command; the new frame is then found by
		// type.
		action.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null));
		return window(type);
	}

	static List<String> drawn(JComponent diagram) {
		// A 4000 by 4000 surface; only the drawn strings are kept.
		return Drawing.of(4000, 4000, diagram::paint).strings;
	}

	@Test
	void mainOpensTheWindowWithTheFileGiven() throws Exception {
		// main gets the file name as its argument, and the five roots are awaited because loading
		// can finish after the window first shows.
		MainFrame.main(new String[] {path("family.ftml")});
		MainFrame frame = window(MainFrame.class);
		waitFor(() -> roots(frame).size() == 5);
		assertEquals("[Smith Alice, Smith Henry, Green Peter, Smith Fred, Lone Kate]", roots(frame).toString());
		List<JMenuItem> items = new ArrayList<>();
		// Gathers every top-level menu item plus the items inside each submenu's popup, so the
		// check below covers nested items too.
		for (int m = 0; m < frame.menubar.getMenuCount(); m++) {
			for (Component item : frame.menubar.getMenu(m).getMenuComponents()) {
				items.add((JMenuItem) item);
				if (item instanceof javax.swing.JMenu) {
					items.addAll(all(((javax.swing.JMenu) item).getPopupMenu(), JMenuItem.class));
				}
			}
		}
		assertTrue(items.size() > 20 && items.stream().allMatch(item -> !item.getText().isEmpty()));
		assertEquals("[Draw the family tree of the root, Draw the ancestors of the root, Draw a timeline of everyone]",
			all(frame.toolbar, JButton.class).stream().map(JButton::getToolTipText).toList().toString());
	}

	@Test
	void ftmlFileShowsPeopleWithoutChildrenAndTheRootHeadsTheTable() throws Exception {
		MainFrame frame = new MainFrame();
		List<Boolean> onEventThread = new ArrayList<>();
		// Records on which thread each tree model change happens; the assert below expects exactly
		// two changes, both on the event dispatch thread.
		frame.tree.addPropertyChangeListener("model", e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		frame.setFilename(path("family.ftml"));
		frame.run();
		assertEquals(List.of(true, true), onEventThread);
		assertEquals("[Smith Alice, Smith Henry, Green Peter, Smith Fred, Lone Kate]", roots(frame).toString());
		assertEquals("Smith|Alice| |1905| |", rows(frame).get(0));
		assertTrue(frame.viewMenu.isEnabled() && frame.toolsMenu.isEnabled());
		// The document pane loads its page asynchronously, hence the wait for alice.html.
		waitFor(() -> frame.doc.getPage() != null && frame.doc.getPage().getFile().endsWith("html/alice.html"));
	}

	@Test
	void failedLoadLeavesAnEmptyTreeAndTheLogInTheDialog() throws Exception {
		Path unknown = Files.writeString(tmp.resolve("other.xml"), "<other/>");
		// A missing file is expected to fail with an IOException, and an XML file with an unknown
		// root with a SAXException naming the format.
		String[][] cases = {
			{tmp.resolve("missing.ftml").toString(), "FATAL: IOException: "},
			{unknown.toString(), "FATAL: SAXException: PARSE ERROR: Unrecognised XML format"}};
		for (String[] failure : cases) {
			MainFrame frame = load(failure[0]);
			assertEquals(0, roots(frame).size());
			assertFalse(frame.viewMenu.isEnabled() || frame.toolsMenu.isEnabled());
			ErrorsAndWarningsDialog dialog = window(ErrorsAndWarningsDialog.class);
			JTextArea log = all(dialog, JTextArea.class).get(0);
			assertTrue(log.getText().startsWith(failure[1]), log.getText());
			// The component two levels above the log text area is the one the Details buttons show
			// and hide, and it starts hidden.
			Component details = log.getParent().getParent();
			assertFalse(details.isVisible());
			((JButton) button(dialog, "Details >>>")).doClick();
			assertTrue(details.isVisible());
			((JButton) button(dialog, "Details <<<")).doClick();
			assertFalse(details.isVisible());
			dialog.dispose();
		}
	}

	@Test
	void selectingAPersonListsTheRelations() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		select(frame, "S: Smith George");
		assertEquals(GEORGE_ROWS, rows(frame).toString());
	}

	@Test
	void relationsTableTellsASortedViewOfEachChange() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		// With a row sorter, the table shows the removal and the re-added row only if the model
		// reports each change.
		frame.table.setAutoCreateRowSorter(true);
		FamilyTreeTableModel model = (FamilyTreeTableModel) frame.table.getModel();
		FamilyTreeTableRowModel alice = model.getRow(0);
		model.removeAllRows();
		assertEquals(0, frame.table.getRowCount());
		model.addRow(alice);
		assertEquals("[Smith|Alice| |1905| |]", rows(frame).toString());
	}

	@Test
	void showMenuDropsAndRestoresParents() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		select(frame, "S: Smith George");
		frame.showParentsChk.doClick();
		// The pattern removes the father and mother cells, each with its leading space and
		// trailing comma, leaving the other rows as they were.
		assertEquals(GEORGE_ROWS.replaceAll(" Smith\\|William\\|father[^,]*, Jones\\|Elizabeth\\|mother[^,]*,", ""),
			rows(frame).toString());
		frame.showParentsChk.doClick();
		assertEquals(GEORGE_ROWS, rows(frame).toString());
	}

	@Test
	void orientationSwitchesBetweenDescendantsAndRelations() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		// In normal orientation the roots are the people drawn from the top down, and John's
		// children are his son and daughter. In inverted orientation children are relations
		// labelled by kind, such as F:, M:, S: and H/W:.
		frame.orientNormalRb.doClick();
		TreeModel model = frame.tree.getModel();
		assertEquals("[Smith John, Brown Mary, Jones Elizabeth, Doe Jane, Green Tom, White Sarah, Lone Kate]",
			roots(frame).toString());
		Object john = model.getChild(model.getRoot(), 0);
		assertEquals("[Smith William, Smith Ann]", children(model, john).toString());
		frame.orientInvertedRb.doClick();
		model = frame.tree.getModel();
		Object alice = model.getChild(model.getRoot(), 0);
		assertEquals("[F: Smith William, M: Jones Elizabeth, S: Smith George, S: Smith Henry]",
			children(model, alice).toString());
		Object william = model.getChild(alice, 0);
		assertEquals("[F: Smith John, M: Brown Mary, H/W: Jones Elizabeth, H/W: Doe Jane, S: Smith Ann]",
			children(model, william).toString());
	}

	static String setRootItems(MainFrame frame) {
		List<String> items = new ArrayList<>();
		for (JMenuItem item : frame.viewSetRootMenuItems) {
			items.add(item.getText());
		}
		return items.toString();
	}

	@Test
	void pruneOptionsChooseTheRootCandidates() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		// Each option click rebuilds the set-root menu. In inverted orientation the default list
		// is the five tree roots, Prune2 drops Lone Kate, and Prune1 adds William, Ann and George.
		assertEquals("[SMITH Alice, SMITH Henry, GREEN Peter, SMITH Fred, LONE Kate]", setRootItems(frame));
		frame.toolsOptionsPrune2Chk.doClick();
		assertEquals("[SMITH Alice, SMITH Henry, GREEN Peter, SMITH Fred]", setRootItems(frame));
		frame.toolsOptionsPrune1Chk.doClick();
		assertEquals("[SMITH William, SMITH Ann, SMITH George, SMITH Alice, SMITH Henry, GREEN Peter, SMITH Fred]",
			setRootItems(frame));
		frame.orientNormalRb.doClick();
		assertEquals("[SMITH John, BROWN Mary, SMITH William, SMITH Ann, JONES Elizabeth, DOE Jane, GREEN Tom,"
			+ " SMITH George, WHITE Sarah]", setRootItems(frame));
		// A second click on Prune2 toggles it back, and normal orientation with Prune1 on then
		// offers 14 candidates.
		frame.toolsOptionsPrune2Chk.doClick();
		assertEquals(14, frame.viewSetRootMenuItems.length);
	}

	@Test
	void setRootChoosesWhereTheDiagramsStart() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		frame.orientNormalRb.doClick();
		// Set-root items are labelled with the surname in capitals and are found by text in the
		// submenu's popup.
		button(frame.viewSetRootMenu.getPopupMenu(), "JONES Elizabeth").doClick();
		assertEquals("Jones Family Tree", draw(frame, frame.drawTreeAction, FTDiagramFrame.class).getTitle());
		frame.orientInvertedRb.doClick();
		button(frame.viewSetRootMenu.getPopupMenu(), "GREEN Peter").doClick();
		assertEquals("Ancestors of Green Peter", draw(frame, frame.drawAncestorsAction, AncestorDiagramFrame.class).getTitle());
	}

	@Test
	void drawTreeShowsTheDescendantsOfTheRoot() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		FTDiagramFrame tree = draw(frame, frame.drawTreeAction, FTDiagramFrame.class);
		assertEquals("Smith Family Tree", tree.getTitle());
		List<String> names = drawn(all(tree, FTDiagram.class).get(0));
		// Strings in paint order: the title first, then given name, birth and death for each
		// person. "=" joins spouses, "~" marks an About date, "1944-1946" is a range and "d." with
		// no year means no death date.
		assertEquals("[Smith Family Tree, John, b.1850, d.1920, =, Mary BROWN, b.1852, d.1930, William, b.1876,"
			+ " d.1940, =, Elizabeth JONES, b.1878, d.1944-1946, George, b.1901, d.1970, =, Sarah WHITE, b.1902, d.,"
			+ " Fred, b.1925, d., Alice, b.1905, d., Henry, b.1910, d., Ann, b.~1879, d.1950, =, Tom GREEN, b.1877,"
			+ " d., Peter GREEN, b.1903, d.]", names.toString());
		// An empty diagram draws only its title, with nothing before " Family Tree".
		assertEquals(List.of(" Family Tree"), drawn(new FTDiagram()));
	}

	@Test
	void drawAncestorsShowsParentsAndGrandparents() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		AncestorDiagramFrame ancestors = draw(frame, frame.drawAncestorsAction, AncestorDiagramFrame.class);
		assertEquals("Ancestors of Smith Alice", ancestors.getTitle());
		assertEquals("[Ancestors of Alice SMITH, John SMITH, b.1850, d.1920, Mary BROWN, b.1852, d.1930, William SMITH,"
			+ " b.1876, d.1940, Elizabeth JONES, b.1878, d.1944-1946, Alice SMITH, b.1905, d.]",
			drawn(all(ancestors, AncestorDiagram.class).get(0)).toString());
		assertEquals(List.of(" Family Tree"), drawn(new AncestorDiagram()));
		button(frame.viewSetRootMenu.getPopupMenu(), "LONE Kate").doClick();
		AncestorDiagram kate = all(draw(frame, frame.drawAncestorsAction, AncestorDiagramFrame.class), AncestorDiagram.class).get(0);
		Dimension size = kate.getPreferredSize();
		Drawing drawing = Drawing.of(size.width, size.height, kate::paint);
		// The title's width is measured in the TimesRoman italic 24 font, because Drawing records
		// only the string's start point, so the right edge is checked separately.
		int titleWidth = kate.getFontMetrics(new Font("TimesRoman", Font.ITALIC, 24)).stringWidth(drawing.strings.get(0));
		assertTrue(drawing.within(size.width, size.height) && drawing.places.get(0)[0] + titleWidth <= size.width);
	}

	@Test
	void drawTimelineSpansTheDecadesAndNamesTheEvents() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		TLDiagramFrame timeline = draw(frame, frame.drawTimelineAction, TLDiagramFrame.class);
		assertEquals("Timeline", timeline.getTitle());
		TLDiagram diagram = all(timeline, TLDiagram.class).get(0);
		Drawing drawing = Drawing.of(2000, 2000, diagram::paint);
		// Ticks are vertical lines exactly 2 pixels long. 1850 to 1980 in steps of ten gives (1980
		// - 1850) / 10 + 1 = 14 ticks, and tick 5 is 1900 (1850 + 5 × 10).
		List<int[]> ticks = drawing.lines.stream().filter(l -> l[0] == l[2] && l[3] - l[1] == 2).toList();
		// 1850 to 1980, a tick a decade, the century labelled.
		assertEquals(14, ticks.size());
		assertEquals(ticks.get(5)[0], drawing.places.get(drawing.strings.indexOf("1900"))[0]);
		int[] axis = drawing.lines.get(0);
		// Four pixels right of the 1900 tick, at the middle of the first line drawn, is expected
		// to hit the 1901 census event. Thirty pixels further on hits nothing, so the tooltip is
		// null.
		int x1901 = ticks.get(5)[0] + 4;
		diagram.dispatchEvent(new MouseEvent(diagram, MouseEvent.MOUSE_MOVED, 0, 0, x1901, (axis[1] + axis[3]) / 2, 0, false));
		assertEquals("Census 1901", diagram.getToolTipText());
		diagram.dispatchEvent(new MouseEvent(diagram, MouseEvent.MOUSE_MOVED, 0, 0, x1901 + 30, (axis[1] + axis[3]) / 2, 0, false));
		assertEquals(null, diagram.getToolTipText());
	}

	@Test
	void timelineLeavesOutYearsThatARangeLeavesUnknown() throws Exception {
		Person rangeBorn = new Person("RanBor0", "Range", "Born");
		// A born range, a died range and a person with no death date all have to stay inside the
		// preferred size when painted.
		rangeBorn.setBorn(new DateRange(DateUtil.toDateBase("1850"), DateUtil.toDateBase("1852")));
		rangeBorn.setDied("1920");
		Person rangeDied = new Person("RanDie0", "Range", "Died");
		rangeDied.setDied(new DateRange(DateUtil.toDateBase("1919"), DateUtil.toDateBase("1921")));
		Person dated = new Person("Dated00", "Dated", "Person");
		dated.setBorn("1800");
		TLDiagram diagram = new TLDiagram();
		diagram.setData(new Person[] {rangeBorn, rangeDied, dated});
		Dimension size = diagram.getPreferredSize();
		assertTrue(Drawing.of(size.width, size.height, diagram::paint).within(size.width, size.height));
	}

	@Test
	void namingModesLabelTheDiagrams() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		// Surname-first mode is expected to draw spouses as "BROWN Mary" and title the ancestors
		// "SMITH Alice"; simple-names mode uses "Brown Mary" and "Smith Alice".
		frame.namingSurnameFirstRb.doClick();
		assertTrue(drawn(all(draw(frame, frame.drawTreeAction, FTDiagramFrame.class), FTDiagram.class).get(0))
			.containsAll(List.of("John", "BROWN Mary")));
		assertEquals("Ancestors of SMITH Alice",
			drawn(all(draw(frame, frame.drawAncestorsAction, AncestorDiagramFrame.class), AncestorDiagram.class).get(0)).get(0));
		frame.namingSimpleNamesRb.doClick();
		assertTrue(drawn(all(draw(frame, frame.drawTreeAction, FTDiagramFrame.class), FTDiagram.class).get(0))
			.containsAll(List.of("Smith John", "Brown Mary")));
		assertEquals("Ancestors of Smith Alice",
			drawn(all(draw(frame, frame.drawAncestorsAction, AncestorDiagramFrame.class), AncestorDiagram.class).get(0)).get(0));
	}

	static String page(MainFrame frame) {
		// Gives an empty string before any page is loaded, so endsWith checks inside waitFor never
		// meet a null.
		return frame.doc.getPage() == null ? "" : frame.doc.getPage().getFile();
	}

	static String summary(MainFrame frame) throws Exception {
		// Whitespace is collapsed so the summary compares as one line whatever the HTML layout.
		return docText(frame).replaceAll("\\s+", " ").trim();
	}

	@Test
	void documentPaneShowsPagesLinksSummariesAndGoesBack() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		// The frame is shown so the right-click popups can open over a component on screen.
		frame.setVisible(true);
		select(frame, "S: Smith George");
		waitFor(() -> page(frame).endsWith("html/george.html"));
		URL george = frame.doc.getPage();
		// The link is resolved against George's page, so it points at alice.html in the same
		// folder.
		frame.doc.fireHyperlinkUpdate(new HyperlinkEvent(frame.doc, HyperlinkEvent.EventType.ACTIVATED, new URL(george, "alice.html")));
		waitFor(() -> page(frame).endsWith("html/alice.html"));
		JPopupMenu popup = rightClick(frame.doc, 5, 5);
		assertEquals("[Back, Print...]", items(popup).toString());
		((JMenuItem) button(popup, "Back")).doClick();
		waitFor(() -> page(frame).endsWith("html/george.html"));
		// An ftp link carrying a person key is expected to select that person, bringing up Alice's
		// page and her table rows.
		frame.doc.fireHyperlinkUpdate(new HyperlinkEvent(frame.doc, HyperlinkEvent.EventType.ACTIVATED, new URL(george, "ftp:AliSmi0")));
		waitFor(() -> page(frame).endsWith("html/alice.html"));
		assertEquals("Smith|Alice| |1905| |", rows(frame).get(0));
		assertEquals("Jones|Elizabeth|mother|1878|Between 1944 and 1946|", rows(frame).get(2));
		// Selecting Elizabeth's row replaces the page with a plain summary of her.
		frame.table.setRowSelectionInterval(2, 2);
		assertEquals("Name: Jones Elizabeth Born: 1878 Married: Smith William Died: Between 1944 and 1946", summary(frame));
		// While a summary is shown, the first popup item, Back, is expected to be disabled.
		assertFalse(rightClick(frame.doc, 5, 5).getComponent(0).isEnabled());
	}

	@Test
	void treePopupOpensThePagesAPersonHas() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		frame.orientNormalRb.doClick();
		frame.setVisible(true);
		// In normal orientation row 0 is John, row 1 Mary and row 6 Kate.
		Rectangle john = frame.tree.getRowBounds(0);
		JPopupMenu popup = rightClick(frame.tree, john.x + 5, john.y + 5);
		// John's popup offers his description and an entry for each event page he has. Birth shows
		// an image document whose image source ends with photo.jpg.
		assertEquals("[Description, Birth, Christening, Death, Marriage]", items(popup).toString());
		((JMenuItem) button(popup, "Birth")).doClick();
		assertInstanceOf(ImageDocument.class, frame.doc.getDocument());
		assertTrue(frame.doc.getDocument().getRootElements()[0].getElement(0).getElement(0).getAttributes()
			.getAttribute(javax.swing.text.html.HTML.Attribute.SRC).toString().endsWith("html/photo.jpg"));
		((JMenuItem) button(rightClick(frame.tree, john.x + 5, john.y + 5), "Christening")).doClick();
		waitFor(() -> page(frame).endsWith("html/alice.html"));
		Rectangle mary = frame.tree.getRowBounds(1);
		// Mary has only a marriage page, and Kate has no pages, so Description is disabled for
		// both.
		assertEquals("[Description (disabled), Marriage]", items(rightClick(frame.tree, mary.x + 5, mary.y + 5)).toString());
		Rectangle kate = frame.tree.getRowBounds(6);
		assertEquals("[Description (disabled)]", items(rightClick(frame.tree, kate.x + 5, kate.y + 5)).toString());
	}

	static String margins(PageSetupDialog dialog) {
		return dialog.topMarginTxt.getText() + " " + dialog.bottomMarginTxt.getText() + " "
			+ dialog.leftMarginTxt.getText() + " " + dialog.rightMarginTxt.getText();
	}

	/**
	 * Reads the stored static settings, adding " landscape" only when that layout is kept.
	 */
	static String margins() {
		return PageSetupDialog.topMargin + " " + PageSetupDialog.bottomMargin + " " + PageSetupDialog.leftMargin + " "
			+ PageSetupDialog.rightMargin + (PageSetupDialog.pageLayout == PageSetupDialog.LANDSCAPE ? " landscape" : "");
	}

	@Test
	void pageSetupStoresMarginsInPortraitTerms() throws Exception {
		try {
			MainFrame frame = load(path("family.ftml"));
			// From the main frame the multipage box is disabled; it is used later from a diagram's
			// page setup.
			frame.filePageSetupBtn.doClick();
			PageSetupDialog dialog = window(PageSetupDialog.class);
			assertFalse(dialog.multipageCb.isEnabled());
			dialog.topMarginTxt.setText("10");
			dialog.bottomMarginTxt.setText("20");
			dialog.leftMarginTxt.setText("30");
			dialog.rightMarginTxt.setText("40");
			dialog.okBtn.doClick();
			assertFalse(dialog.isVisible());
			assertEquals("10 20 30 40", margins());

			frame.filePageSetupBtn.doClick();
			dialog = window(PageSetupDialog.class);
			dialog.landscapeRad.doClick();
			// Landscape shows the stored portrait margins turned: top is portrait right (40),
			// bottom is left (30), left is top (10) and right is bottom (20).
			assertEquals("40 30 10 20", margins(dialog));
			dialog.topMarginTxt.setText("50");
			dialog.okBtn.doClick();
			// The landscape top of 50 is stored as the portrait right margin, so only the last
			// value changes.
			assertEquals("10 20 30 50 landscape", margins());

			frame.filePageSetupBtn.doClick();
			dialog = window(PageSetupDialog.class);
			assertEquals("50 30 10 20", margins(dialog));
			// A margin that is not a number keeps the dialog open and leaves the stored values as
			// they were.
			dialog.leftMarginTxt.setText("ten");
			dialog.okBtn.doClick();
			assertTrue(dialog.isVisible());
			assertEquals("10 20 30 50 landscape", margins());
			dialog.cancelBtn.doClick();

			FTDiagramFrame tree = draw(frame, frame.drawTreeAction, FTDiagramFrame.class);
			tree.getJMenuBar().getMenu(0).getItem(0).doClick();
			dialog = window(PageSetupDialog.class);
			dialog.multipageCb.doClick();
			dialog.widthTxt.setText("3");
			dialog.heightTxt.setText("2");
			dialog.okBtn.doClick();
			assertTrue(PageSetupDialog.multipage);
			assertEquals(3, PageSetupDialog.multipageWidth);
			assertEquals(2, PageSetupDialog.multipageHeight);
		}
		finally {
			// The statics outlive this test, so the defaults go back even if an assert fails.
			PageSetupDialog.topMargin = PageSetupDialog.leftMargin = PageSetupDialog.rightMargin = 25;
			PageSetupDialog.bottomMargin = 75;
			PageSetupDialog.pageLayout = PageSetupDialog.PORTRAIT;
			PageSetupDialog.multipage = false;
			PageSetupDialog.multipageWidth = 2;
			PageSetupDialog.multipageHeight = 1;
		}
	}

	static Drawing print(JComponent diagram, Point origin, Dimension size) {
		// The tree and ancestor diagrams print from an origin, which selects the tile, while the
		// timeline takes only the page size.
		return Drawing.of(size.width, size.height, g -> {
			if (diagram instanceof FTDiagram) {
				((FTDiagram) diagram).print(g, origin, size);
			}
			else if (diagram instanceof AncestorDiagram) {
				((AncestorDiagram) diagram).print(g, origin, size);
			}
			else {
				((TLDiagram) diagram).print(g, size);
			}
		});
	}

	@Test
	void printScalesEachDiagramIntoThePageAndTilesIt() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		FTDiagram tree = all(draw(frame, frame.drawTreeAction, FTDiagramFrame.class), FTDiagram.class).get(0);
		AncestorDiagram ancestors = all(draw(frame, frame.drawAncestorsAction, AncestorDiagramFrame.class),
			AncestorDiagram.class).get(0);
		TLDiagram timeline = all(draw(frame, frame.drawTimelineAction, TLDiagramFrame.class), TLDiagram.class).get(0);
		for (JComponent diagram : List.of(tree, ancestors, timeline)) {
			Dimension size = diagram.getPreferredSize();
			Drawing screen = Drawing.of(size.width, size.height, diagram::paint);
			// Printing into half the preferred size must stay inside it and place each string at
			// half its screen position, within 4 pixels.
			Dimension half = new Dimension(size.width / 2, size.height / 2);
			Drawing printed = print(diagram, new Point(0, 0), half);
			assertTrue(printed.within(half.width, half.height), diagram.getClass().getName());
			assertEquals(screen.strings, printed.strings);
			for (int n = 0; n < screen.places.size(); n++) {
				assertEquals(screen.places.get(n)[0] / 2.0, printed.places.get(n)[0], 4, screen.strings.get(n));
				assertEquals(screen.places.get(n)[1] / 2.0, printed.places.get(n)[1], 4, screen.strings.get(n));
			}
		}
		for (JComponent diagram : List.of(tree, ancestors)) {
			// An origin of (-300, -200) must move every string by exactly that offset, which is
			// how a page of a tiled print is placed.
			Dimension twoByTwo = new Dimension(600, 400);
			Drawing whole = print(diagram, new Point(0, 0), twoByTwo);
			Drawing tile = print(diagram, new Point(-300, -200), twoByTwo);
			assertEquals(whole.strings, tile.strings);
			for (int n = 0; n < whole.places.size(); n++) {
				assertEquals(whole.places.get(n)[0] - 300, tile.places.get(n)[0]);
				assertEquals(whole.places.get(n)[1] - 200, tile.places.get(n)[1]);
			}
		}
	}

	@Test
	void documentPrintFrameDrawsThePage() throws Exception {
		DocumentPrintFrame print = new DocumentPrintFrame(MainFrameTest.class.getResource("/html/alice.html"));
		// A document longer than 10 characters shows the page has loaded before it is sized and
		// printed.
		waitFor(() -> print.doc.getDocument().getLength() > 10);
		print.setSize(400, 300);
		print.doc.setSize(400, 300);
		BufferedImage page = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		print.doc.print(page.getGraphics());
		// Passes if any pixel's blue component is below 0x80.
		assertTrue(java.util.stream.IntStream.range(0, 300 * 400).anyMatch(p -> (page.getRGB(p % 400, p / 400) & 0xFF) < 0x80));
	}

	@Test
	void aboutShowsTheVersion() throws Exception {
		MainFrame frame = new MainFrame();
		// The click is queued on the event thread so the test thread goes on to wait for the
		// dialog even if showing it blocks its caller.
		SwingUtilities.invokeLater(frame.helpAboutBtn::doClick);
		AboutDialog about = window(AboutDialog.class);
		assertEquals("1.1.3", about.versionTxt.getText());
		about.okBtn.doClick();
		assertFalse(about.isVisible());
	}

	@Test
	void gedcomFileShowsTheFamilyAndItsRelations() throws Exception {
		MainFrame frame = load(path("family.ged"));
		// Roots in the default inverted orientation; William's row shows John's ranged death,
		// Mary's About birth with an About age, and Ann's christening date marked "ch".
		assertEquals("[Smith Ann, Smith George]", roots(frame).toString());
		select(frame, "F: Smith William");
		assertEquals("[Smith|William| |02/04/1876|1940|64, Smith|John|father|12/03/1850|Between 1919 and 1921|,"
			+ " Brown|Mary|mother|About 1852|06/1930|About 78, Jones|Elizabeth|wife| | |,"
			+ " Smith|George|son|1901| |, Smith|Ann|sister|1879 ch| |]", rows(frame).toString());
		frame.orientNormalRb.doClick();
		assertEquals("[Smith John, Brown Mary, Jones Elizabeth]", roots(frame).toString());
		assertEquals("[Smith William, Smith Ann]", children(frame.tree.getModel(), frame.tree.getModel().getChild(
			frame.tree.getModel().getRoot(), 0)).toString());
		assertEquals("Smith Family Tree", draw(frame, frame.drawTreeAction, FTDiagramFrame.class).getTitle());
		assertEquals("Ancestors of Smith Ann", draw(frame, frame.drawAncestorsAction, AncestorDiagramFrame.class).getTitle());
		assertTrue(drawn(all(draw(frame, frame.drawTimelineAction, TLDiagramFrame.class), TLDiagram.class).get(0))
			.contains("Smith George"));
	}

	@Test
	void modelIndexesAgreeWithItsChildrenInBothOrientations() throws Exception {
		MainFrame frame = load(path("family.ftml"));
		for (AbstractButton orientation : List.of(frame.orientNormalRb, frame.orientInvertedRb)) {
			orientation.doClick();
			TreeModel model = frame.tree.getModel();
			List<Object> nodes = new ArrayList<>(List.of(model.getRoot()));
			// Visits at most 200 nodes breadth-first, which bounds the walk whatever shape either
			// orientation gives the tree.
			for (int n = 0; n < 200 && n < nodes.size(); n++) {
				for (int c = 0; c < model.getChildCount(nodes.get(n)); c++) {
					Object child = model.getChild(nodes.get(n), c);
					// getIndexOfChild must give back the index each child was fetched at, or the
					// tree's paths and selection would point at the wrong node.
					assertEquals(c, model.getIndexOfChild(nodes.get(n), child), nodes.get(n) + " > " + child);
					nodes.add(child);
				}
			}
		}
	}

	@Test
	void keptClassesLoadAndDrawAncestors() throws Exception {
		com.lanravo.familytree.ftml.FtmlLoader loader = new com.lanravo.familytree.ftml.FtmlLoader();
		assertTrue(loader.load(path("family.ftml")));
		// Index 8 in the FTML loader's people is Alice, the only inverted root this file gives.
		com.lanravo.familytree.Person alice = loader.getPeople()[8];
		assertEquals("[Smith Alice]", Arrays.toString(loader.getInvertedRoots()));
		assertEquals("Smith William", alice.father.getName());
		com.lanravo.familytree.ancestor.AncestorFrame ancestors = new com.lanravo.familytree.ancestor.AncestorFrame(alice);
		// This frame's title reads "Ancestors for", unlike the "Ancestors of" title of the diagram
		// frame drawn from the menu.
		assertEquals("Ancestors for Smith Alice", ancestors.getTitle());
		assertTrue(drawn(all(ancestors, AncestorDiagram.class).get(0)).containsAll(
			List.of("William SMITH", "Elizabeth JONES", "John SMITH", "Mary BROWN")));
	}
}
