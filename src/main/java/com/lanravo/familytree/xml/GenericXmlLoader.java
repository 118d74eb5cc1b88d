/*
 * Loads a family tree file by SAX-parsing it with GenericXmlHandler, then copying the handler's
 * people, marriages and conventional roots into arrays that the getters return. The getters return
 * null until load has succeeded once. Any parse or I/O failure is logged and makes load return
 * false, leaving arrays from an earlier load in place.
 */
package com.lanravo.familytree.xml;

import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.FamilyTreeLoader;
import com.lanravo.familytree.util.LogBuffer;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class GenericXmlLoader implements FamilyTreeLoader {
  private Marriage[] _marriages;
  private Person[] _people;
  private Person[] _rootsConventional;
  private Person _rootInverted;
  private LogBuffer _log;

  public Marriage[] getMarriages() {
    return _marriages;
  }

  public Person[] getPeople() {
    return _people;
  }

  public Person[] getConventionalRoots() {
    return _rootsConventional;
  }

  public GenericXmlLoader(LogBuffer log) {
    super();
    _log = log;
  }

  public Person[] getInvertedRoots() {
    // The single inverted root is wrapped in a one-element array to match the conventional-roots
    // shape.
    if (_rootInverted != null) {
      Person ret[] = {_rootInverted};
      return ret;
    }
    return null;
  }

  public boolean load(String filename) {
    System.out.println("GedcomXmlLoader.load(\"" + filename + "\")");
    SAXParserFactory saxpf = SAXParserFactory.newInstance();
    GenericXmlHandler handler = new GenericXmlHandler(_log);
    try {
      // Don't resolve external entities
      saxpf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxpf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = saxpf.newSAXParser();
      // The handler receives the element events while the file is parsed and picks its delegate
      // from the root element.
      parser.parse(new File(filename), handler);
      System.out.println("Parsed ok.");
    } catch (ParserConfigurationException e) {
      _log.log(LogBuffer.ERROR,
          "FATAL: Unable to instantiate parser: " + e.getMessage());
      return false;
    } catch (SAXException e) {
      _log.log(LogBuffer.ERROR,
          "FATAL: SAXException: " + e.getMessage());
      e.printStackTrace();
      return false;
    } catch (IOException e) {
      _log.log(LogBuffer.ERROR,
          "FATAL: IOException: " + e.getMessage());
      return false;
    } catch (Exception e) {
      _log.log(LogBuffer.ERROR,
          "FATAL: " + e.toString());
      e.printStackTrace();
      return false;
    }

    // Convert the vectors in the handler to arrays
    _people = new Person[handler.getPeople().size()];
    // copyInto needs the array to be at least as long as the vector, which holds because the array
    // was sized from the same vector.
    handler.getPeople().copyInto(_people);
    for (int n = 0; n < _people.length ; n++) {
      // resolve runs only after the full list has been copied, once for each person.
      _people[n].resolve();
    }
    _marriages = new Marriage[handler.getMarriages().size()];
    handler.getMarriages().copyInto(_marriages);

    _rootsConventional = new Person[handler.getRoots().size()];
    handler.getRoots().copyInto(_rootsConventional);
    // The inverted root is the first person with no children, where an inverted tree starts
    _rootInverted = null;
    // The loop stops at the first person whose children field is null, in the handler's order. For
    // example, with people [A with children, B with none, C with none], B is chosen. If every
    // person has children, the root stays null.
    for (int n = 0; n < _people.length && _rootInverted == null; n++) {
      if (_people[n].children == null) _rootInverted = _people[n];
    }

    System.out.println("Loaded " + _people.length + " people and " +
        _marriages.length + " marriages");
    return true;
  }
}
