/*
 * Adapts Person objects to Swing's TreeModel and wraps each person it returns in a new
 * FamilyTreeNode. In CONVENTIONAL mode a node's children are the person's children. In INVERTED
 * mode they are father, mother, spouses, then siblings, each tagged with its relation. Given an
 * int[] of root indices, a synthetic root lists those people at the top level; otherwise a single
 * person is the root. Listener registration and value edits do nothing, so the tree never reports
 * changes.
 */
package com.lanravo.familytree.gui;

import com.lanravo.familytree.Male;
import com.lanravo.familytree.Person;

import java.util.ResourceBundle;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class FamilyTreeModel implements TreeModel {
  static ResourceBundle res = ResourceBundle.getBundle("FamilyTree");

  public static final int CONVENTIONAL = 0;
  public static final int INVERTED = 1;
  /**
   * INVERTED applies to every constructor that takes no mode.
   */
  private int _mode = INVERTED;

  private Person[] _people;
  private Person _root;
  private Person[] _roots;
  private FamilyTreeNode _dummyRoot;

  public FamilyTreeModel() {
    // Dummy constructor
    _people = null;
    _root = new Male(res.getString("Dummy"), res.getString("Dummy"), "");
  }

  public FamilyTreeModel(Person[] people, Person root) {
    _people = people;
    _root = root;
  }

  public FamilyTreeModel(Person[] people, Person root, int mode) {
    this(people, root);
    _mode = mode;
  }

  public FamilyTreeModel(Person[] people, int[] roots, int mode) {
    _people = people;
    // The synthetic root holds a placeholder person only to give it a label. getRoot returns it,
    // and the other methods recognise it by identity.
    _dummyRoot = new FamilyTreeNode(FamilyTreeNode.NONE, new Male("Root", "Root", ""));
    _mode = mode;
    _roots = new Person[roots.length];
    for (int n = 0; n < roots.length; n++) {
      // Each index selects from people. For example, roots {4, 0} make people[4] and people[0] the
      // first and second top-level entries.
      _roots[n] = _people[roots[n]];
    }
  }

  public Object getChild(Object obj, int index) {
    if (obj == _dummyRoot) {
      return new FamilyTreeNode(FamilyTreeNode.NONE, _roots[index]);
    }
    try {
      Person node = ((FamilyTreeNode)obj).person;

      if (_mode == CONVENTIONAL)
        return new FamilyTreeNode(FamilyTreeNode.NONE, node.children.elementAt(index));

      // Determine the edge between mother, father, spouses and siblings
      int divf = 0;
      int divm = 0;
      int divs = 0;

      if (node.father != null) {
        divf++;
        divm++;
        divs++;
      }
      if (node.mother != null) {
        divm++;
        divs++;
      }
      if (node.spouses != null)
        divs += node.spouses.size();

      if (index < divf)
        return new FamilyTreeNode(FamilyTreeNode.FATHER, node.father);
      else if (index < divm)
        return new FamilyTreeNode(FamilyTreeNode.MOTHER, node.mother);
      else if (index < divs)
        return new FamilyTreeNode(FamilyTreeNode.SPOUSE, node.spouses.elementAt(index - divm));
      else
        return new FamilyTreeNode(FamilyTreeNode.SIBLING, node.siblings.elementAt(index - divs));
    }
    catch (Exception e) {
      // On an exception, such as a failed cast or an index past the end of a list, the exception
      // text is returned in place of a FamilyTreeNode.
      e.printStackTrace();
      return e.toString();
    }
  }

  public int getChildCount(Object obj) {
    int count = 0;

    if (obj == _dummyRoot)
      return _roots.length;

    if (obj == null) return count;
    try {
      Person node = ((FamilyTreeNode)obj).person;

      // A null children list counts as no children.
      if (_mode == CONVENTIONAL) {
        if (node.children != null)
          count += node.children.size();
      }
      else {
        if (node.father != null) count++;
        if (node.mother != null) count++;
        if (node.spouses != null) count += node.spouses.size();
        if (node.siblings != null) count += node.siblings.size();
        // A node reached as a spouse is shown as a leaf when it has exactly one relative. Spouses
        // with two or more relatives keep all of them.
        if (((FamilyTreeNode)obj).kind == FamilyTreeNode.SPOUSE && count == 1)
          count = 0;
      }
    }
    catch (Exception e) {
      // After an exception, the count reached so far is returned, which is 0 if the cast failed.
      e.printStackTrace();
    }

    return count;
  }

  public int getIndexOfChild(Object paobj, Object chobj) {
    if (paobj == _dummyRoot) {
      Person child = ((FamilyTreeNode)chobj).person;
      for (int n = 0; n < _roots.length; n++) {
        if (child == _roots[n])
          return n;
      }
      return -1;
    }
    try {
      Person node = ((FamilyTreeNode)paobj).person;
      Person child = ((FamilyTreeNode)chobj).person;

      if (_mode == CONVENTIONAL)
        return node.children.indexOf(child);

      // Determine the edge between mother, father, spouses and siblings
      int divf = 0;
      int divm = 0;
      int divs = 0;

      if (node.father != null) {
        divf++;
        divm++;
        divs++;
      }
      if (node.mother != null) {
        divm++;
        divs++;
      }
      if (node.spouses != null)
        divs += node.spouses.size();

      // Inverts getChild's ordering. The father is 0, the mother is at divf (0 when there is no
      // father), spouses are offset by divm and siblings by divs. Returns -1 when the child is not
      // a parent or spouse and siblings is null.
      if (child == node.father)
        return 0;
      else if (child == node.mother)
        return divf;
      else if (node.spouses != null && node.spouses.contains(child))
        return node.spouses.indexOf(child) + divm;
      else if (node.siblings == null)
        return -1;
      else
        return node.siblings.indexOf(child) + divs;
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Reached only after an exception, which is reported as index 0.
    return 0;
  }

  public Object getRoot()
  {
    // The synthetic root takes priority over a single root person. Returns null when neither is
    // set.
    if (_dummyRoot != null)
        return _dummyRoot;
    if (_root != null)
        return new FamilyTreeNode(FamilyTreeNode.NONE, _root);
    return null;
  }

  /**
   * A node is a leaf exactly when getChildCount returns 0, so the spouse rule in getChildCount
   * also decides leaves.
   */
  public boolean isLeaf(Object node) {
    if (getChildCount(node) == 0) {
      return true;
    }
    return false;
  }

  public void addTreeModelListener(TreeModelListener l) {}
  public void removeTreeModelListener(TreeModelListener l) {}
  public void valueForPathChanged(TreePath path, Object newValue) {}
}
