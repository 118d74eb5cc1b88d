package com.lanravo.familytree.xml;

import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;

import java.util.Vector;

import org.xml.sax.ContentHandler;

/**
 * This interface can be implemented by the various objects which are chosen
 * to actually deal with XML files depending on their root element.
 */
public interface IXmlHandlerDelegate extends ContentHandler {

  Vector<Person> getPeople();

  Vector<Person> getRoots();

  Vector<Marriage> getMarriages();
}
