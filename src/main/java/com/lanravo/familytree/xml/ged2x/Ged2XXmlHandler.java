package com.lanravo.familytree.xml.ged2x;

import com.lanravo.familytree.Female;
import com.lanravo.familytree.Male;
import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.util.DateBase;
import com.lanravo.familytree.util.DateException;
import com.lanravo.familytree.util.LogBuffer;
import com.lanravo.familytree.xml.IXmlHandlerDelegate;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class handles a simple XML format which allows people to be described
 * and linked via relationships with other individuals. This format is
 * null-tolerant in various ways.
 */
public class Ged2XXmlHandler extends DefaultHandler implements IXmlHandlerDelegate {

  /** Map of XML element tags to codes */
  private Hashtable<String,Integer> _elements = new Hashtable<String,Integer>();

  /** Hashtable of people stored by Id tag */
  private Hashtable<String,Person> _people = new Hashtable<String,Person>();
  /** Vector of root people */
  private Vector<Person> _roots = new Vector<Person>();
  /** Hashtable of marraiges stored by family tag */
  private Hashtable<String,Marriage> _marriages = new Hashtable<String,Marriage>();

  /** Hashtable of Ged2XPerson objects stored by Id tag */
  private Hashtable<String,Ged2XPerson> _gedPeople = new Hashtable<String,Ged2XPerson>();

  /** While processing elements in the content, this holds the current person */
  private Ged2XPerson _currPerson = null;
  /** While processing elements in the content, this holds the current event */
  private Ged2XEvent _currEvent = null;
  /** While processing elements in the content, this holds the current relationship */
  private Ged2XRelationship _currRelationship = null;
  /** Temporary value holder */
  private String _tempVal = null;
  /** Where to log warnings and error messages */
  private LogBuffer _log;

  /** Element code for the <FAMILY_TREE> tag */
  public static final int FAMILY_TREE = 1;
  /** Element code for the <PERSON> tag */
  public static final int PERSON = 2;
  /** Element code for the <SEX> tag */
  public static final int SEX = 3;
  /** Element code for the <NAME> tag */
  public static final int NAME = 4;
  /** Element code for the <GIVEN_NAMES> tag */
  public static final int GIVEN_NAMES = 5;
  /** Element code for the <FAMILY_NAME> tag */
  public static final int FAMILY_NAME = 6;
  /** Element code for the <EVENT> tag */
  public static final int EVENT = 7;
  /** Element code for the <DATE> tag */
  public static final int DATE = 8;
  /** Element code for the <RELATIONSHIP> tag */
  public static final int RELATIONSHIP = 9;

  /** Temporary collection object to hold details of each person read */
  private class Ged2XPerson {
    public String id;
    public String given_names;
    public String family_name;
    public String sex;
    /** Event objects describing each event associated with this person */
    private Vector<Ged2XEvent> events = new Vector<Ged2XEvent>();
    /** Relationship objects describing each relationship associated with this person */
    private Vector<Ged2XRelationship> relationships = new Vector<Ged2XRelationship>();
  }

  /** Temporary collection object to hold details of each event read */
  private class Ged2XEvent {
    public String type;
    public String family;
    public String date;
  }

  /** Temporary collection object to hold details of each relationship read */
  private class Ged2XRelationship {
    public String type;
    public String linkto;
    public String family;
  }

  /**
   * Constructor
   */
  public Ged2XXmlHandler(LogBuffer log) {
    _log = log;
    //  Populate Hashtable of elements for faster lookups
    _elements.put("family_tree", new Integer(FAMILY_TREE));
    // Keys must stay lowercase, because lookupElement lowercases each tag name before the lookup.
    _elements.put("person", new Integer(PERSON));
    _elements.put("sex", new Integer(SEX));
    _elements.put("name", new Integer(NAME));
    _elements.put("given_names", new Integer(GIVEN_NAMES));
    _elements.put("family_name", new Integer(FAMILY_NAME));
    _elements.put("event", new Integer(EVENT));
    _elements.put("date", new Integer(DATE));
    _elements.put("relationship", new Integer(RELATIONSHIP));
  }

  /**
   * Returns a new Vector on each call, in the Hashtable's unspecified order; it is filled only by
   * endDocument.
   */
  public Vector<Person> getPeople() {
    return new Vector<Person>(_people.values());
  }

  /**
   * Returns the internal Vector itself, not a copy.
   */
  public Vector<Person> getRoots() {
    return _roots;
  }

  public Vector<Marriage> getMarriages() {
    return new Vector<Marriage>(_marriages.values());
  }

  /**
   * Receive notification of the end of the XML document; creates
   * objects for everything in the {@link _gedPeople} Hashtable.
   *
   * @exception SAXException Any SAX exception
   */
  public void endDocument() throws SAXException {
    //  Convert all Ged2XPerson objects into Person objects.
    //  Map entries from Hashtable of Ged2X objects and
    //  put them into the Hashtable of Person objects.
    //  NB -- THREE PASSES HERE: FIRST ONE MAKES PEOPLE,
    //  SECOND ONE SETS PARENTS OF CHILDREN, THIRD ONE DOES MARRIAGES
    for (Ged2XPerson gp: _gedPeople.values()) {
      // Creating every Person first lets the later passes link to people declared anywhere in the
      // document.
      Person person;
      //  Create correct type of person
      if (gp.sex != null && "M".equalsIgnoreCase(gp.sex))
        person = new Male(gp.id, gp.family_name, gp.given_names);
      else if (gp.sex != null && "F".equalsIgnoreCase(gp.sex))
        person = new Female(gp.id, gp.family_name, gp.given_names);
      else {
        // Any other or missing sex yields a plain Person, which is never recorded as parent or
        // spouse through its own relationships.
        _log.log(LogBuffer.WARNING,
            "WARNING: Missing sex for individual " + gp.id);
        person = new Person(gp.id, gp.family_name, gp.given_names);
      }
      //  Process events such as birth or death
      for (Ged2XEvent ge: gp.events) {
        // Only birth and death are applied here; marriage events wait for the third pass, once
        // marriages exist.
        if (ge.type == null || ge.date == null)
          continue;
        try {
          if ("birth".equalsIgnoreCase(ge.type))
            person.setBorn(ge.date);
          else if ("death".equalsIgnoreCase(ge.type))
            person.setDied(ge.date);
        } catch (DateException e) {
          // A bad date is logged and skipped rather than aborting the load.
          _log.log(LogBuffer.WARNING, e.getMessage());
        }
      }
      //  Store the new Person
      _people.put(gp.id, person);
    }
    //  NOW SECOND PASS TO SET PARENTS
    for (Ged2XPerson gp: _gedPeople.values()) {
      //  Process parent/child relationships
      for (Ged2XRelationship gr: gp.relationships) {
        if (gr.linkto == null)
          continue;
        String other = extractId(gr.linkto);
        //  "parentof" - gp is a parent of the linked child
        if ("parentof".equalsIgnoreCase(gr.type)) {
          Person child = _people.get(other);
          if (child != null) {
            // The parent's own sex decides which link is set; without M or F nothing is set and
            // nothing is logged.
            if ("M".equalsIgnoreCase(gp.sex))
              child.setFather(gp.id);
            else if ("F".equalsIgnoreCase(gp.sex))
              child.setMother(gp.id);
          } else
            _log.log(LogBuffer.WARNING, "WARNING: Child " + other +
                " not found for " + gp.id);
        }
        //  "childofmother" - relationship between a child and her mother
        else if ("childofmother".equalsIgnoreCase(gr.type)) {
          Person child = _people.get(gp.id);
          Person mother = _people.get(other);
          if (child != null && mother != null)
            child.setMother(other);
          else
            _log.log(LogBuffer.WARNING, "WARNING: Mother " + other +
                " not found for child " + gp.id);
        }
        //  "childoffather" - as for childofmother but the father
        else if ("childoffather".equalsIgnoreCase(gr.type)) {
          Person child = _people.get(gp.id);
          Person father = _people.get(other);
          if (child != null && father != null)
            child.setFather(other);
          else
            _log.log(LogBuffer.WARNING, "WARNING: Father " + other +
                " not found for child " + gp.id);
        }
      }
    }
    //  THIRD PASS TO DO MARRIAGES
    for (Ged2XPerson gp: _gedPeople.values()) {
      Person person = _people.get(gp.id);
      //  Process relationships - only spouseof
      for (Ged2XRelationship gr: gp.relationships) {
        //  "spouseof" means we record the relationship
        if ("spouseof".equalsIgnoreCase(gr.type) && gr.family != null) {
          //  Check if someone else has created this family already
          Marriage marr = _marriages.get(gr.family);
          if (marr != null) {  //  If so, simply do integrity checks
            // Later mentions of a family only fill an empty husband or wife slot; a different
            // occupant is logged by identity comparison, not replaced.
            if (gp.sex != null)
              if ("M".equalsIgnoreCase(gp.sex)) {
                if (marr.husband == null) {
                  marr.husband = person;
                } else if (marr.husband != person)
                  _log.log(LogBuffer.WARNING,
                      "SEMANTIC ERROR: Husband does not match existing " +
                      "entry for " + gr.family);
              } else if ("F".equalsIgnoreCase(gp.sex)) {
                if (marr.wife == null) {
                  marr.wife = person;
                } else if (marr.wife != person)
                  _log.log(LogBuffer.WARNING,
                      "SEMANTIC ERROR: Wife does not match existing " +
                      "entry for " + gr.family);
              }
          } else {  //  otherwise create a new one
            // The first person naming a family creates it, with whoever linkto points at as
            // spouse, null if that id is unknown. A missing linkto or a sex other than M or F
            // creates nothing, so a later person may create it.
            if (gr.linkto != null) {
              String other = extractId(gr.linkto);
              Person spouse = _people.get(other);
              if ("M".equalsIgnoreCase(gp.sex))
                _marriages.put(gr.family, new Marriage(person, spouse, (DateBase)null));
              else if ("F".equalsIgnoreCase(gp.sex))
                _marriages.put(gr.family, new Marriage(spouse, person, (DateBase)null));
            }
          }
        }
      }
      //  Go through again and insert marriage event dates
      for (Ged2XEvent ge: gp.events) {
        // Runs after this person's relationships, so a family this person created is already
        // present. If several people date the same family, the last one visited in Hashtable order
        // wins.
        if (ge.type != null && ge.date != null) {
          if ("marriage".equalsIgnoreCase(ge.type) && ge.family != null) {
            Marriage marr = _marriages.get(ge.family);
            if (marr == null)
              continue;
            try {
              marr.setDate(ge.date);
            } catch (DateException e) {
              _log.log(LogBuffer.WARNING, e.getMessage());
            }
          }
        }
      }
    }
  }

  /**
   * Receive notification of the start of an XML document element.
   *
   * @param uri The namespace URI, ignored
   * @param localName The local element name, ignored
   * @param qName The qualified name, used in conjunction with the lookup
   * table {@link _elements} to identify the actual element...
   * @param attributes The specified or defaulted attributes being opened
   *
   * @exception SAXException Any SAX exception
   */
  public void startElement(String uri, String localName, String qName,
                           Attributes attributes) throws SAXException {
    // Unrecognised tags return -1 and match no case.
    switch (lookupElement(qName)) {
      //  For the opening of a PERSON element, create the person and store it
      case PERSON:
        // Persons, events and relationships cannot nest within their own kind; opening a second
        // one while one is open aborts the parse.
        if (_currPerson != null)
          throw new SAXException("SEMANTIC ERROR: <PERSON> with Person already open");
        _currPerson = createPerson(attributes);
        break;
      //  For the opening of a name element, clear the temp cache
      case SEX: case NAME: case GIVEN_NAMES: case FAMILY_NAME:
      case DATE:
        // Clearing on open keeps text read outside these elements from leaking into their value.
        _tempVal = null;
        break;
      //  For the opening of an event element, create a Ged2XEvent record
      case EVENT:
        if (_currEvent != null)
          throw new SAXException("SEMANTIC ERROR: <EVENT> with Event already open");
        _currEvent = createEvent(attributes);
        break;
      case RELATIONSHIP:
        if (_currRelationship != null)
          throw new SAXException("SEMANTIC ERROR: <RELATIONSHIP> with Relationship already open");
        _currRelationship = createRelationship(attributes);
        break;
    }
  }

  /**
   * Receive notification of the end of an XML document element.
   *
   * @param uri The namespace URI, ignored
   * @param localName The local element name, ignored
   * @param qName The qualified name, used in conjunction with the lookup
   * table {@link _elements} to identify the actual element...
   *
   * @exception SAXException Any SAX exception
   */
  public void endElement(String uri, String localName,String qName)
      throws SAXException {
    switch (lookupElement(qName)) {
      case PERSON:
        // Closing a person does not check that its event or relationship has been closed.
        if (_currPerson == null)
          throw new SAXException("SEMANTIC ERROR: </PERSON> with Person already closed");
        _currPerson = null;
        break;
      case SEX:
        if (_currPerson == null)
          throw new SAXException("SEMANTIC ERROR: </SEX> with Person already closed");
        // A repeated SEX element overwrites the earlier value.
        _currPerson.sex = getText(_tempVal);
        _tempVal = null;
        break;
      case GIVEN_NAMES:
        // Names inside a RELATIONSHIP are ignored but still clear the collected text. For the
        // person, only the first name of each kind is kept; later ones are logged.
        if (_currRelationship == null) {
          if (_currPerson == null)
            throw new SAXException("SEMANTIC ERROR: </GIVEN_NAMES> with Person already closed");
          if (_currPerson.given_names == null)
            _currPerson.given_names = getText(_tempVal);
          else
            _log.log(LogBuffer.WARNING, "WARNING: Person '" + _currPerson.id +
                "' has additional given name: " + getText(_tempVal));
        }
        _tempVal = null;
        break;
      case FAMILY_NAME:
        if (_currRelationship == null) {
          if (_currPerson == null)
            throw new SAXException("SEMANTIC ERROR: </FAMILY_NAME> with Person already closed");
          if (_currPerson.family_name == null)
            _currPerson.family_name = getText(_tempVal);
          else
            _log.log(LogBuffer.WARNING, "WARNING: Person '" + _currPerson.id +
                "' has additional family name: " + getText(_tempVal));
        }
        _tempVal = null;
        break;
      case EVENT:
        if (_currEvent == null)
          throw new SAXException("SEMANTIC ERROR: </EVENT> with Event already closed");
        _currEvent = null;
        break;
      case DATE:
        // A DATE outside an EVENT is read and then discarded.
        if (_currEvent != null)
          _currEvent.date = getText(_tempVal);
        _tempVal = null;
        break;
      case RELATIONSHIP:
        if (_currRelationship == null)
          throw new SAXException("SEMANTIC ERROR: </RELATIONSHIP> with Relationship already closed");
        _currRelationship = null;
        break;
    }
  }

  /**
   * Receive notification of the characters.
   *
   * @param ch The string
   * @param start The start position in the character array
   * @param length The length of the string
   */
  public void characters(char[] ch, int start, int length)
      throws SAXException {
    // SAX may deliver one text node in several calls, split anywhere, so the pieces are joined as
    // they come: "Mary " then "Ann" gives "Mary Ann". getText trims the whole.
    String text = new String(ch, start, length);
    if (_tempVal != null)
      _tempVal = _tempVal + text;
    else
      _tempVal = text;
  }

  /**
   * Lookup an XML element tag and return the numeric element code
   *
   * @param qName Qualified name of XML element being processed
   *
   * @return The element code or -1 if unrecognised
   */
  private int lookupElement(String qName) throws SAXException {
    // Lowercasing makes tag matching case-insensitive, so PERSON and Person both map to PERSON.
    Integer element = _elements.get(qName.toLowerCase());
    if (element == null)
      return -1;
    else {
      return element.intValue();
    }
  }

  /**
   * Creates a new person from an attributes list
   *
   * @param attrs The attributes from the XML
   *
   * @throws SAXException If any of the required attributes are missing
   */
  private Ged2XPerson createPerson(Attributes attrs) throws SAXException {
    Ged2XPerson ret = new Ged2XPerson();
    // idno is required and becomes the key that linkto values are matched against.
    ret.id = attrs.getValue("idno");
    if (ret.id == null)
      throw new SAXException("PARSE ERROR: Person with no idno attribute");
    // A repeated idno replaces the earlier entry, so only the last PERSON with that id reaches
    // endDocument.
    _gedPeople.put(ret.id, ret);
    return ret;
  }

  /**
   * Creates a new event object
   *
   * @param attrs The attributes from the XML
   *
   * @throws SAXException If any of the required attributes are missing
   */
  private Ged2XEvent createEvent(Attributes attrs) throws SAXException {
    //  Ensure we are within a person
    if (_currPerson == null)
      throw new SAXException("PARSE ERROR: Event with Person closed");
    Ged2XEvent ret = new Ged2XEvent();
    ret.type = attrs.getValue("type");
    if (ret.type == null)
      throw new SAXException("PARSE ERROR: Event with no type attribute");
    // family is optional; a marriage event without it is never dated.
    ret.family = attrs.getValue("family");
    _currPerson.events.add(ret);
    return ret;
  }

  /**
   * Creates a new possible relationship to another person
   *
   * @param attrs The attributes from the XML
   *
   * @throws SAXException If any of the required attributes are missing
   */
  private Ged2XRelationship createRelationship(Attributes attrs) throws SAXException {
    if (_currPerson == null)
      throw new SAXException("PARSE ERROR: Relationship with Person closed");
    Ged2XRelationship ret = new Ged2XRelationship();
    ret.type = attrs.getValue("type");
    if (ret.type == null)
      throw new SAXException("PARSE ERROR: Relationship with no type attribute");
    // linkto and family are optional; a relationship lacking the one its type needs is skipped in
    // endDocument.
    ret.linkto = attrs.getValue("linkto");
    ret.family = attrs.getValue("family");
    _currPerson.relationships.add(ret);
    return ret;
  }

  /**
   * Strip non-printing characters from a String
   *
   * @param val The String to strip
   *
   * @return The stripped and trimmed String, or null when nothing is left
   */
  private static String getText(String val) {
    if (val == null)
      return null;
    StringBuffer ret = new StringBuffer();
    for (int n = 0; n < val.length(); n++) {
      char ch = val.charAt(n);
      // Drops every character below a space, including tab, newline and carriage return; "A\tB"
      // becomes "AB".
      if (ch >= ' ')
        ret.append(ch);
    }
    String text = ret.toString().trim();
    return text.length() > 0 ? text : null;
  }

  /**
   * Extract the Id from a link attribute
   *
   * @param linkto The expression from the linkto attribute
   *
   * @return The Id
   */
  private static String extractId(String linkto) {
    String id = linkto;
    //  Keep only the part before the first dash, if there is one
    int dash = linkto.indexOf('-');
    // Example: "I12-F3" gives "I12"; a value without a dash is returned whole, and a leading dash
    // gives an empty id.
    if (dash != -1)
      id = linkto.substring(0, dash);
    return id;
  }
}
