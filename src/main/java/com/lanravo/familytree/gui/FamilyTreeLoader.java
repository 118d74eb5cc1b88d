/*
 * Contract for reading a family-tree file: load parses the named file and reports success, after
 * which the getters return the people, the marriages and the roots for each tree direction.
 */
package com.lanravo.familytree.gui;

import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;

public interface FamilyTreeLoader {
  public Person[] getPeople();
  public Marriage[] getMarriages();
  public Person[] getConventionalRoots();
  public Person[] getInvertedRoots();
  public boolean load(String filename);
}
