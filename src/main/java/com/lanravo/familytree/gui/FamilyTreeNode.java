/*
 * Wraps a Person for tree display. The kind selects a localized prefix, and the label (prefix plus
 * name) is built once in the constructor and returned by toString.
 */
package com.lanravo.familytree.gui;

import com.lanravo.familytree.Person;

import java.util.ResourceBundle;

public class FamilyTreeNode
{
  static ResourceBundle res = ResourceBundle.getBundle("FamilyTree");

  public static final int NONE = 0;
  public static final int MOTHER = 1;
  public static final int FATHER = 2;
  public static final int SPOUSE = 3;
  public static final int SIBLING = 4;

  /**
   * Indexed by kind, so the order must follow the constants NONE through SIBLING; NONE has no
   * prefix.
   */
  private static final String[] _prefixes = { "",
    res.getString("M"),
    res.getString("F"),
    res.getString("HW_"),
    res.getString("S") };

  protected int  kind;
  private String _text;
  public Person person;

  public FamilyTreeNode(int kind, Person person)
    {
      this.kind = kind;
      _text =  _prefixes[kind] + person.getName();
      this.person = person;
    }

  public String toString()
    {
      return _text;
    }

}
