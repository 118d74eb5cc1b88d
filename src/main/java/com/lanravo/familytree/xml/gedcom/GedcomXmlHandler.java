/*
 * Reads a GEDCOM-style XML document through SAX and builds Person and Marriage objects from it.
 * During the parse, startElement and endElement track the open IndividualRec, FamilyRec, EventRec
 * and Participant in the _curr fields and store raw records keyed by their id attribute, while
 * characters and endText gather element text into _tempVal. endDocument then turns the raw records
 * into objects in a fixed order: people first, then families with their marriage dates and
 * children's parents, then birth, christening and death dates. getPeople and getMarriages have
 * content only once endDocument has run.
 */
package com.lanravo.familytree.xml.gedcom;

import com.lanravo.familytree.Female;
import com.lanravo.familytree.Male;
import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.util.ApproxDate;
import com.lanravo.familytree.util.DateBase;
import com.lanravo.familytree.util.DateException;
import com.lanravo.familytree.util.DateRange;
import com.lanravo.familytree.util.DateUtil;
import com.lanravo.familytree.util.LogBuffer;
import com.lanravo.familytree.xml.IXmlHandlerDelegate;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GedcomXmlHandler extends DefaultHandler implements IXmlHandlerDelegate
{
	// Private array of valid element names
	private Hashtable<String, Integer> _elements = new Hashtable<String, Integer>();

	// Array of components
	private Hashtable<String, Person> _people = new Hashtable<String, Person>();
	private Vector<Person> _roots = new Vector<Person>();
	private Vector<Marriage> _marriages = new Vector<Marriage>();
	/**
	 * Raw records keyed by id; a later record with the same id replaces the earlier one through
	 * Hashtable.put.
	 */
	private Hashtable<String, GedcomXmlPerson> _gedPeople = new Hashtable<String, GedcomXmlPerson>();
	private Hashtable<String, GedcomXmlFamily> _gedFamilies = new Hashtable<String, GedcomXmlFamily>();
	private Hashtable<String, GedcomXmlEvent> _gedEvents = new Hashtable<String, GedcomXmlEvent>();

	// Misc status information
	private GedcomXmlPerson _currPerson = null;
	private GedcomXmlFamily _currFamily = null;
	private GedcomXmlEvent _currEvent = null;
	private GedcomXmlParticipant _currParticipant = null;
	/**
	 * Text of the current leaf element (name, gender, date or role); it is cleared at the leaf's
	 * start tag and read at its end tag.
	 */
	private String _tempVal = null;
	/**
	 * Raw character chunks of the text node being read, emptied by endText.
	 */
	private StringBuffer _text = new StringBuffer();
	/**
	 * Attributes of the latest Link, with lowercased keys; HusbFath, WifeMoth and Child set it to
	 * null at their start, so a missing Link reaches the apply methods as null.
	 */
	private Hashtable<String,String> _currLink = new Hashtable<String,String> ();

	// Misc objects used during the parse
	private LogBuffer _log;

	// Index used to key the element array
	// To guarantee no new elements are added without updating
	// the element array, any new elements are added here.
	public static final int GEDCOM				=   1;
	public static final int FAMILYREC			=   2; 
	public static final int INDIVIDUALREC		=   3;
	public static final int EVENTREC			=   4;
	
	public static final int HUSBFATH			=  21;
	public static final int WIFEMOTH			=  22;
	public static final int CHILD				=  23;
	
	public static final int INDIVNAME	= 31;
	public static final int GENDER		= 32;

	public static final int PARTICIPANT		= 41;
	public static final int DATE			= 42;

	public static final int LINK		= 100;

	public static final int ROLE		= 411;
	
	/**
	 * An individual as read from the XML, with every field kept as a string.
	 */
	private class GedcomXmlPerson
	{
		public String id;
		public String name;
		public String gender;
	}
	
	/**
	 * husb and wife hold Link ref ids; children holds child ref ids in document order.
	 */
	private class GedcomXmlFamily
	{
		public String id;
		public String husb;
		public String wife;
		public Vector<String> children = new Vector<String>();
	}
	
	/**
	 * type is compared case-insensitively against marriage, birth, christening and death in
	 * endDocument; date stays raw text until dateToDateBase parses it.
	 */
	private class GedcomXmlEvent
	{
		public String id;
		public String type;
		public String date;
		public Vector<GedcomXmlParticipant> participants = new Vector<GedcomXmlParticipant>();
	}

	/**
	 * linkattrs is replaced by the nested Link's attribute map at the Participant end tag and
	 * stays empty if there is none.
	 */
	private class GedcomXmlParticipant
	{
		public Hashtable<String,String> linkattrs = new Hashtable<String,String>();
		public String role;
	}

	/**
	 * Registers 13 element names; any other element maps to -1 and is ignored by both switches,
	 * though its tags still end the current text node.
	 */
	public GedcomXmlHandler(LogBuffer log)
	{
		super();
		_log = log;

		_elements.put("gedcom", new Integer(GEDCOM));
		_elements.put("familyrec", new Integer(FAMILYREC));
		_elements.put("individualrec", new Integer(INDIVIDUALREC));
		_elements.put("eventrec", new Integer(EVENTREC));
		_elements.put("husbfath", new Integer(HUSBFATH));
		_elements.put("wifemoth", new Integer(WIFEMOTH));
		_elements.put("child", new Integer(CHILD));
		_elements.put("indivname", new Integer(INDIVNAME));
		_elements.put("gender", new Integer(GENDER));
		_elements.put("participant", new Integer(PARTICIPANT));
		_elements.put("date", new Integer(DATE));
		_elements.put("link", new Integer(LINK));
		_elements.put("role", new Integer(ROLE));
	}
	
	public Vector<Person> getPeople()
	{
		// Builds a new Vector on each call, ordered by the Hashtable rather than by the document.
		return new Vector<Person>(_people.values());
	}
	
	public Vector<Person> getRoots()
	{
		return _roots;
	}
	
	public Vector<Marriage> getMarriages()
	{
		return _marriages;
	}
	
	/**
	 * Runs once the whole document is read, so a family or event may refer to an individual that
	 * appears later in the file.
	 */
	@Override
	public void endDocument() throws SAXException
	{
		// Create People
		for (GedcomXmlPerson gp : _gedPeople.values())
		{
			Person person;
			// Gender is matched case-insensitively; anything other than M or F, including a
			// missing value, gives a plain Person plus a warning.
			if (gp.gender != null && "M".equalsIgnoreCase(gp.gender))
				person = new Male(gp.id,"",gp.name);
			else if (gp.gender != null && "F".equalsIgnoreCase(gp.gender))
				person = new Female(gp.id,"",gp.name);
			else
			{
				_log.log(LogBuffer.WARNING, "WARNING: Missing sex for individual " + gp.id);
				person = new Person(gp.id,"",gp.name);
			}
			_people.put(gp.id, person);
		}
		
		// Create Marriages and connect children to parents
		for (GedcomXmlFamily gf : _gedFamilies.values())
		{
			// Find associated husband and wife
			Person husb = null;
			Person wife = null;
			// An id with no matching individual leaves husb or wife null, and the Marriage is
			// still created with it.
			if (gf.husb != null)
				husb = _people.get(gf.husb);
			if (gf.wife != null)
				wife = _people.get(gf.wife);

			// Find associated marriage date
			String date = null;
			// Scans every event for each family, and the first match in Hashtable order wins. For
			// example, a family with husb I1 and wife I2 matches an event whose roles give husband
			// I1 and wife I2, but not one naming only husband I1. A one-parent family matches only
			// an event with that same single spouse.
			for (GedcomXmlEvent ge : _gedEvents.values())
			{
				if ("marriage".equalsIgnoreCase(ge.type))
				{
					// Find husband and wife in the event participants
					String husbid = null;
					String wifeid = null;
					// If several participants share a role, the last one's ref wins.
					for (GedcomXmlParticipant part : ge.participants)
					{
						if ("husband".equalsIgnoreCase(part.role))
							husbid = part.linkattrs.get("ref");
						else if ("wife".equalsIgnoreCase(part.role))
							wifeid = part.linkattrs.get("ref");
					}

					// If ids match, we have a date
					if (husbid != null && gf.husb != null && husbid.equals(gf.husb) &&
							wifeid != null && gf.wife != null && wifeid.equals(gf.wife))
					{
						date = ge.date;
						break;
					}
					else if (husbid != null && gf.husb != null && husbid.equals(gf.husb) &&
							wifeid == null && gf.wife == null)
					{
						date = ge.date;
						break;
					}
					else if (husbid == null && gf.husb == null &&
							wifeid != null && gf.wife != null && wifeid.equals(gf.wife))
					{
						date = ge.date;
						break;
					}
				}
			}

			// Add marriage				
			Marriage marr = new Marriage(husb, wife, dateToDateBase(date));
			_marriages.add(marr);

			// Update all children with father/mother based on this marriage
			for (String ref : gf.children)
			{
				// Child refs with no individual are skipped. The parents are set by id string,
				// even when that id has no individual.
				Person child = _people.get(ref); 

				if (child == null)
					continue;

				if (gf.husb != null)
					child.setFather(gf.husb);
				if (gf.wife != null)
					child.setMother(gf.wife);
			}
		}

		// Set birth, christening and death dates
		for (GedcomXmlEvent ge : _gedEvents.values())
		{
			// Marriage events were already used for the marriage dates above.
			if ("marriage".equalsIgnoreCase(ge.type))
				continue;

			// Find person that this event applies to
			for (GedcomXmlParticipant part : ge.participants)
			{
				// The ref attr identifies this person
				String ref = part.linkattrs.get("ref");
				if (ref == null)
				{
					_log.log(LogBuffer.WARNING, "WARNING: Missing ref on EventRec");
					continue;
				}
				Person partper = _people.get(ref);
				if (partper == null)
				{
					_log.log(LogBuffer.WARNING, "WARNING: Individual with id '" + ref + "' not found.");
					continue;
				}

				// For a birth, every participant except those with role father or mother gets the
				// date, including participants with no role.
				if ("birth".equalsIgnoreCase(ge.type))
				{
					// The father and mother of a birth do not take the child's date as their own.
					if (ge.date != null && !"father".equalsIgnoreCase(part.role) && !"mother".equalsIgnoreCase(part.role))
						partper.setBorn(dateToDateBase(ge.date));
				}
				else if ("christening".equalsIgnoreCase(ge.type))
				{
					// For a christening, only the child role takes the date; father, mother, any
					// other role and a missing role leave the person unchanged.
					if ("father".equalsIgnoreCase(part.role))
						;
					else if ("mother".equalsIgnoreCase(part.role))
						;
					else if ("child".equalsIgnoreCase(part.role))
					{
						if (ge.date != null)
							partper.setChristened(dateToDateBase(ge.date));
					}
				}
				else if ("death".equalsIgnoreCase(ge.type))
				{
					// For a death, every participant gets the date whatever its role.
					if (ge.date != null)
						partper.setDied(dateToDateBase(ge.date));
				}
			}
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Called on every tag, so text before and after a nested element is joined into _tempVal.
		endText();
		switch (lookupElement(qName))
		{
		case FAMILYREC:
			if (_currFamily != null)
				throw new SAXException("SEMANTIC ERROR: <FamilyRec> with FamilyRec already open");
			_currFamily = createMarriage(attributes);
			break;
		case INDIVIDUALREC:
			if (_currPerson != null)
				throw new SAXException("SEMANTIC ERROR: <IndividualRec> with IndividualRec already open");
			_currPerson = createPerson(attributes);
			break;
		case EVENTREC:
			if (_currEvent != null)
				throw new SAXException("SEMANTIC ERROR: <EventRec> with EventRec already open");
			_currEvent = createEvent(attributes);
			break;
		case HUSBFATH:
		case WIFEMOTH:
		case CHILD:
			// Null makes the matching apply method throw if no Link arrives before the end tag.
			_currLink = null;
			break;
		case INDIVNAME:
		case GENDER:
			// Starts the leaf's value empty, discarding text left over from the enclosing record.
			_tempVal = null;
			break;
		case PARTICIPANT:
			// The participant joins its event only at its end tag.
			_currParticipant = createParticipant(attributes);
			break;
		case DATE:
		case ROLE:
			_tempVal = null;
			break;
		case LINK:
			// A fresh map for each Link, so a map already handed to an earlier participant is not
			// altered.
			_currLink = new Hashtable<String,String>();
			for (int n = 0;n < attributes.getLength();n++)
				_currLink.put(attributes.getQName(n).toLowerCase(), attributes.getValue(n));
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		endText();
		switch (lookupElement(qName))
		{
		case FAMILYREC:
			if (_currFamily == null)
				throw new SAXException("SEMANTIC ERROR: </FamilyRec> with FamilyRec already closed");
			_currFamily = null;
			break;
		case INDIVIDUALREC:
			if (_currPerson == null)
				throw new SAXException("SEMANTIC ERROR: </IndividualRec> with IndividualRec already closed");
			_currPerson = null;
			break;
		case EVENTREC:
			if (_currEvent == null)
				throw new SAXException("SEMANTIC ERROR: </EventRec> with EventRec already closed");
			_currEvent = null;
			break;
		case HUSBFATH:
			// Uses the _currLink set by the nested Link, then clears it so the next element needs
			// its own Link.
			applyFather(_currFamily, _currLink);
			_currLink = null;
			break;
		case WIFEMOTH:
			applyMother(_currFamily, _currLink);
			_currLink = null;
			break;
		case CHILD:
			applyChild(_currFamily, _currLink);
			_currLink = null;
			break;
		case INDIVNAME:
			if (_currPerson == null)
				throw new SAXException("SEMANTIC ERROR: </IndivName> with Person already closed");
			// Only the first IndivName is kept; later ones are logged.
			if (_currPerson.name == null)
				_currPerson.name = getText(_tempVal);
			else
				_log.log(LogBuffer.WARNING, "WARNING: Individual '" + _currPerson.id + "' has additional name: " + getText(_tempVal));
			_tempVal = null;
			break;
		case GENDER:
			if (_currPerson == null)
				throw new SAXException("SEMANTIC ERROR: </Gender> with Person already closed");
			_currPerson.gender = getText(_tempVal);
			_tempVal = null;
			break;
		case PARTICIPANT:
			if (_currParticipant == null)
				throw new SAXException("SEMANTIC ERROR: </Participant> with Participant already closed");
			// Takes the attributes of the Link nested in this Participant; without one it keeps no
			// attributes, and its event is warned of as missing a ref.
			if (_currLink != null)
				_currParticipant.linkattrs = _currLink;
			_currLink = null;
			if (_currEvent == null)
				throw new SAXException("SEMANTIC ERROR: </Participant> with EventRec already closed");
			_currEvent.participants.add(_currParticipant);
			_currParticipant = null;
			break;
		case DATE:
			// A Date outside an EventRec, for example inside a FamilyRec, is dropped.
			if (_currEvent != null)
				_currEvent.date = getText(_tempVal);
			_tempVal = null;
			break;
		case ROLE:
			// A Role outside a Participant is dropped.
			if (_currParticipant != null)
				_currParticipant.role = getText(_tempVal);
			_tempVal = null;
			break;
		// Its attributes stay in _currLink until the enclosing element's end tag reads them.
		case LINK:
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// SAX may deliver one text node in several chunks, split anywhere, so they are kept until
		// the node ends at the next element.
		_text.append(ch, start, length);
	}

	/**
	 * Ends the text node read so far. Each node is trimmed, whitespace-only nodes are dropped, and
	 * the rest are joined with one space, e.g. "John" then "Smith" gives "John Smith".
	 */
	private void endText()
	{
		String text = _text.toString().trim();
		_text.setLength(0);
		if (text.length() <= 0)
			return;
		// Add text to buffer
		if ((_tempVal != null) && (_tempVal.length() > 0))
			_tempVal = _tempVal + " " + text;
		else
			_tempVal = text;
	}

	/**
	 * Unknown names give -1, which matches no case label.
	 */
	private int lookupElement(String qName) throws SAXException
	{
		Integer element = _elements.get(qName.toLowerCase());
		if (element == null)
			return -1;
		else
			return element.intValue();
	}
	
	/**
	 * The id is read from "id", then from "Id"; other casings are not accepted, and a missing id
	 * aborts the parse.
	 */
	private GedcomXmlPerson createPerson(Attributes attrs) throws SAXException
	{
		GedcomXmlPerson ret = new GedcomXmlPerson();
		ret.id = attrs.getValue("id");
		if (ret.id == null)
			ret.id = attrs.getValue("Id");
		if (ret.id == null)
			throw new SAXException("PARSE ERROR: FamilyRec with no id attribute");
		_gedPeople.put(ret.id, ret);
		return ret;
	}
	
	private GedcomXmlFamily createMarriage(Attributes attrs) throws SAXException
	{
		GedcomXmlFamily ret = new GedcomXmlFamily();
		ret.id = attrs.getValue("id");
		if (ret.id == null)
			ret.id = attrs.getValue("Id");
		if (ret.id == null)
			throw new SAXException("PARSE ERROR: FamilyRec with no id attribute");
		_gedFamilies.put(ret.id, ret);
		return ret;
	}
	
	private GedcomXmlEvent createEvent(Attributes attrs) throws SAXException
	{
		GedcomXmlEvent ret = new GedcomXmlEvent();
		ret.id = attrs.getValue("id");
		if (ret.id == null)
			ret.id = attrs.getValue("Id");
		if (ret.id == null)
			throw new SAXException("PARSE ERROR: FamilyRec with no id attribute");
		// A null type matches none of the checks in endDocument, so the event sets no dates.
		ret.type = attrs.getValue("type");
		if (ret.type == null)
			ret.type = attrs.getValue("Type");
		_gedEvents.put(ret.id, ret);
		return ret;
	}
	
	private GedcomXmlParticipant createParticipant(Attributes attrs) throws SAXException
	{
		return new GedcomXmlParticipant();
	}
	
	private void applyMother(GedcomXmlFamily family, Hashtable<String,String> linkattrs) throws SAXException
	{
		if (family == null)
			throw new SAXException("SEMANTIC ERROR: <WifeMoth> with FamilyRec already closed");
		if (linkattrs == null)
			throw new SAXException("PARSE ERROR: <WifeMoth> with no <Link>");
		// A Link without a ref leaves the wife null, so the family is treated as having none.
		family.wife = linkattrs.get("ref");
	}

	private void applyFather(GedcomXmlFamily family, Hashtable<String,String> linkattrs) throws SAXException
	{
		if (family == null)
			throw new SAXException("SEMANTIC ERROR: <HusbFath> with FamilyRec already closed");
		if (linkattrs == null)
			throw new SAXException("PARSE ERROR: <HusbFath> with no <Link>");
		family.husb = linkattrs.get("ref");
	}

	private void applyChild(GedcomXmlFamily family, Hashtable<String,String> linkattrs) throws SAXException
	{
		if (family == null)
			throw new SAXException("SEMANTIC ERROR: <Child> with FamilyRec already closed");
		if (linkattrs == null)
			throw new SAXException("PARSE ERROR: <Child> with no <Link>");
		// Unlike the parents, a child Link without a ref aborts the parse.
		String ref = linkattrs.get("ref");
		if (ref == null)
			throw new SAXException("PARSE ERROR: <Link> with no Ref attribute");
		family.children.add(ref);
	}

	/**
	 * Drops every character below a space, such as a tab or newline, without putting a space in
	 * its place, so "A\nB" becomes "AB".
	 */
	private static String getText(String val)
	{
		if (val == null)
			return null;
		
		StringBuffer ret = new StringBuffer();
		for (int n = 0;n < val.length();n++)
		{
			char ch = val.charAt(n);
			if (ch >= ' ')
				ret.append(ch);
		}
		return ret.toString();
	}
	
	/**
	 * Prefixes are matched case-insensitively, and the rest of the original string is passed on;
	 * for example, "Abt 1850" calls toDateBase("1850", ABOUT, 0).
	 */
	private DateBase dateToDateBase(String str)
	{
		if (str == null)
			return null;
		String lower = str.toLowerCase();
		
		try
		{
			if (lower.startsWith("before "))
				return DateUtil.toDateBase(str.substring(7), ApproxDate.BEFORE, 0);
			else if (lower.startsWith("after "))
				return DateUtil.toDateBase(str.substring(6), ApproxDate.AFTER, 0);
			else if (lower.startsWith("about "))
				return DateUtil.toDateBase(str.substring(6), ApproxDate.ABOUT, 0);
			else if (lower.startsWith("abt "))
				return DateUtil.toDateBase(str.substring(4), ApproxDate.ABOUT, 0);
			else if (lower.startsWith("between "))
			{
				// Takes the text after the first space and splits it at the first lowercase " and
				// ". For example, "between 1850 and 1860" gives from "1850" and to "1860", while
				// "between 1850 AND 1860" takes the missing-and branch. These two warnings go to
				// System.out rather than the log.
				String dates = str.substring(str.indexOf(' ') + 1);
				int and = dates.indexOf(" and ");
				if (and != -1)
				{
					String fromstr = dates.substring(0, and).trim();
					String tostr = dates.substring(and + 5).trim();
					DateBase from = DateUtil.toDateBase(fromstr);
					DateBase to = DateUtil.toDateBase(tostr);
					
					if (from != null && to != null)
						return new DateRange(from,to);
					else
					{
						System.out.println("WARNING: Unable to make sense of date range \"" + dates + "\"");
						return null;
					}
				}
				else
				{
					System.out.println("WARNING: Missing \"and\" in date range \"" + dates + "\"");
					return null;
				}
			}
			else
				return DateUtil.toDateBase(str);
		}
		catch (DateException e)
		{
			// A bad date is logged and becomes null, so the import carries on.
			_log.log(LogBuffer.WARNING, e.getMessage());
			return null;
		}
	}
}
