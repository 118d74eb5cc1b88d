/*
 * Parses an FTML file with a SAX parser into an FtmlHandler, then copies the handler's people,
 * marriages and roots into the arrays that the FamilyTreeLoader getters return. The getters return
 * null until load has succeeded at least once. After parsing, each person is resolved. The
 * inverted root is the first person whose children field is null.
 */
package com.lanravo.familytree.ftml;

import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.FamilyTreeLoader;
import com.lanravo.familytree.util.LogBuffer;
import com.lanravo.ftml.parser.FtmlHandler;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class FtmlLoader implements FamilyTreeLoader {
  private Marriage[] _marriages;
  private Person[] _people;
  private Person[] _rootsConventional;
  private Person _rootInverted;

  public Marriage[] getMarriages() {
    return _marriages;
  }

  public Person[] getPeople() {
    return _people;
  }

  public Person[] getConventionalRoots() {
    return _rootsConventional;
  }

  /**
   * Wraps the single inverted root in a one-element array. Returns null when load has not
   * succeeded or when no person had a null children field.
   */
  public Person[] getInvertedRoots() {
    if (_rootInverted != null) {
      Person[] ret = { _rootInverted };
      return ret;
    }
    return null;
  }

  /**
   * If the parser cannot be built, the XML is malformed or the file cannot be read, the cause goes
   * to standard error and the method returns false. Because the arrays are assigned only after the
   * try block, a failure leaves the results of any earlier load unchanged.
   */
  public boolean load(String filename) {
    SAXParserFactory saxpf;
    SAXParser parser;
    FtmlHandler handler;

    saxpf = SAXParserFactory.newInstance();
    handler = new FtmlHandler(new LogBuffer());
    try {
      // Do not resolve external entities
      saxpf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxpf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser = saxpf.newSAXParser();
      parser.parse(new File(filename), handler);
      System.out.println("Parsed ok.");
    }
    catch (ParserConfigurationException e) {
      System.err.println("FATAL: Unable to instantiate parser: " + e.getMessage());
      return false;
    }
    catch (SAXException e) {
      System.err.println("FATAL: SAXException: " + e.getMessage());
      return false;
    }
    catch (IOException e) {
      System.err.println("FATAL: IOException: " + e.getMessage());
      return false;
    }

    // Load all the people
    _people = new Person[handler.getPeople().size()];
    handler.getPeople().copyInto(_people);
    for (int n = 0; n < _people.length; n++) {
      // Resolution runs only after the whole file has been parsed and every person collected.
      _people[n].resolve();
    }

    // Load all the marriages
    _marriages = new Marriage[handler.getMarriages().size()];
    handler.getMarriages().copyInto(_marriages);

    // Load all the roots (conventional)
    _rootsConventional = new Person[handler.getRoots().size()];
    handler.getRoots().copyInto(_rootsConventional);

    // Load the root (inverted): the first person with no children, where an inverted tree starts
    _rootInverted = null;
    // The loop stops at the first match. For people A (with children), B and C (children null),
    // the inverted root is B. A person whose children list is empty but not null is never chosen.
    for (int n = 0; n < _people.length && _rootInverted == null; n++) {
      if (_people[n].children == null) _rootInverted = _people[n];
    }

    System.out.println("Loaded " + _people.length + " people and " + _marriages.length + " marriages");
    return true;
  }
}
