/*
 * Routes SAX parse events to a format-specific delegate chosen by the name of the first element:
 * "gedcom", "ftml" or "family_tree", compared ignoring case, so "GEDCOM" also matches. The
 * delegate is created on the first startElement and then receives that event and every later
 * element, text and end-of-document event. Other SAX callbacks fall to DefaultHandler's empty
 * defaults and never reach the delegate. The getters pass the delegate's results through once
 * parsing has run.
 */
package com.lanravo.familytree.xml;

import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.util.LogBuffer;
import com.lanravo.familytree.xml.ged2x.Ged2XXmlHandler;
import com.lanravo.familytree.xml.gedcom.GedcomXmlHandler;
import com.lanravo.ftml.parser.FtmlHandler;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class acts as a delegator for XML files. It looks at the root element,
 * and runs an instance of the correct handler with that handler as a delegate.
 */
public class GenericXmlHandler extends DefaultHandler {

  /** Delagate to actually deal with elements */
  private IXmlHandlerDelegate _delegate = null;
  /** Log to send messages to */
  private LogBuffer _log;

  public GenericXmlHandler(LogBuffer log) {
    _log = log;
  }

  public Vector<Person> getPeople() {
    // Null means no element was ever seen, so no delegate exists yet.
    if (_delegate != null)
      return _delegate.getPeople();
    else
      return null;
  }

  public Vector<Person> getRoots() {
    if (_delegate != null)
      return _delegate.getRoots();
    else
      return null;
  }

  public Vector<Marriage> getMarriages() {
    if (_delegate != null)
      return _delegate.getMarriages();
    else
      return null;
  }

  public void endDocument() throws SAXException {
    if (_delegate != null)
      _delegate.endDocument();
  }

  public void startElement(String uri, String localName, String qName,
                           Attributes attributes) throws SAXException {
    // Only the first element picks the format; later elements skip this block and go straight to
    // the delegate.
    if (_delegate == null) {
      if ("gedcom".equalsIgnoreCase(qName))
        _delegate = new GedcomXmlHandler(_log);
      else if ("ftml".equalsIgnoreCase(qName))
        _delegate = new FtmlHandler(_log);
      else if ("family_tree".equalsIgnoreCase(qName))
        _delegate = new Ged2XXmlHandler(_log);
      else
        throw new SAXException("PARSE ERROR: Unrecognised XML format");
    }
    // Either a delegate was just set or an exception was thrown, so this test passes whenever it
    // is reached.
    if (_delegate != null)
      _delegate.startElement(uri, localName, qName, attributes);
  }

  public void endElement(String uri, String localName,String qName)
      throws SAXException {
    if (_delegate != null)
      _delegate.endElement(uri, localName, qName);
  }

  public void characters(char[] ch, int start, int length)
      throws SAXException {
    if (_delegate != null)
      _delegate.characters(ch, start, length);
  }
}
