/*
 * Builds Person and Marriage objects from FTML XML as a SAX handler, and logs warnings to the
 * LogBuffer it is given. Each start tag is mapped through the name table to a constant and
 * dispatched. A person tag opens the current person, which the born, christened, died, mother,
 * father and page tags then fill in. Its end tag adds that person to the people list. Marriage
 * tags look up both partners through Person.getPerson as soon as they start, so a partner that
 * cannot be found there stops the parse. Any element name missing from the table throws, while
 * names such as ftml, people, marriages and census are accepted and do nothing.
 */
package com.lanravo.ftml.parser;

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

/**
 * SAX Handler implementation.
 */
public class FtmlHandler
	extends DefaultHandler
	implements IXmlHandlerDelegate
{
	/**
	 * Maps qualified element names to the int constants below, so the switches in startElement and
	 * endElement can dispatch on them.
	 */
	private Hashtable	_elements = new Hashtable();
	private Vector<Person>		_people;
	private Vector<Person>		_roots;
	private Vector<Marriage>	_marriages;
	/**
	 * Non-null only between a person start tag and its end tag, and every per-person tag is
	 * applied to it.
	 */
	private Person 		_currPerson = null;
	/**
	 * Set from the id attribute by createPerson, so a person written without an id fails at its
	 * end tag even though it was built.
	 */
	private String		_currId = null;
	private LogBuffer	_log;

	/**
	 * Values stored in the name table and switched on; they are not written to any output.
	 */
	public static final int FTML = 1;
	public static final int PEOPLE = 2;
	public static final int MARRIAGES = 3;
	public static final int PERSON = 4;
	public static final int MARRIAGE = 5;
	public static final int BORN = 6;
	public static final int CHRISTEN = 7;
	public static final int DIED = 8;
	public static final int MOTHER = 9;
	public static final int FATHER = 10;
	public static final int PAGE = 11;
	public static final int CENSUS = 12;

	public FtmlHandler (LogBuffer log)
	{
		_people = new Vector<Person>();
		_roots = new Vector<Person>();
		_marriages = new Vector<Marriage>();
		_log = log;
		_elements.put ("ftml", new Integer (FTML));
		_elements.put ("people", new Integer (PEOPLE));
		_elements.put ("marriages", new Integer (MARRIAGES));
		_elements.put ("person", new Integer (PERSON));
		_elements.put ("marriage", new Integer (MARRIAGE));
		_elements.put ("born", new Integer (BORN));
		_elements.put ("christened", new Integer (CHRISTEN));
		_elements.put ("died", new Integer (DIED));
		_elements.put ("mother", new Integer (MOTHER));
		_elements.put ("father", new Integer (FATHER));
		_elements.put ("page", new Integer (PAGE));
		_elements.put ("census", new Integer (CENSUS));
	}

	/**
	 * These return the handler's own vectors, which grow as parsing proceeds, so read them after
	 * parse returns or fails.
	 */
	public Vector<Person> getPeople() { return _people; }
	public Vector<Person> getRoots() { return _roots; }
	public Vector<Marriage> getMarriages() { return _marriages; }

	public void startElement (String uri, String localName, String qName, Attributes attributes)
		throws SAXException
	{
		// lookupElement throws before the switch runs, so an unrecognised tag aborts the whole
		// parse.
		switch (lookupElement (qName))
		{
			case PERSON:
				// Person elements cannot nest, because only one current person is held.
				if (_currPerson != null)
					throw new SAXException ("SEMANTIC ERROR: <person> with Person already open");
				_currPerson = createPerson (attributes);
				break;

			// A marriage does not need an open person, so it can appear outside any person
			// element.
			case MARRIAGE:
				createMarriage (attributes);
				break;

			case BORN:
				applyBorn (_currPerson, attributes);
				break;

			case CHRISTEN:
				applyChristen (_currPerson, attributes);
				break;

			case DIED:
				applyDied (_currPerson, attributes);
				break;

			case MOTHER:
				applyMother (_currPerson, attributes);
				break;

			case FATHER:
				applyFather (_currPerson, attributes);
				break;
				
			case PAGE:
				applyPage (_currPerson, attributes);
				break;
		}
	}

	public void endElement (String uri, String localName, String qName)
		throws SAXException
	{
		// Only person has work to do on closing, but every end tag still passes the name check.
		switch (lookupElement (qName))
		{
			case PERSON:
				// For example, a person tag without an id builds a Person, then this check throws,
				// and the person is never added to the people list.
				if (_currPerson == null || _currId == null)
					throw new SAXException ("SEMANTIC ERROR: </person> with Person already closed");
				_people.addElement (_currPerson);
				_currId = null;
				_currPerson = null;
				break;
		}
	}

	private int lookupElement (String qName)
		throws SAXException
	{
		Object o = _elements.get (qName);
		if (o == null)
			throw new SAXException ("PARSE ERROR: unrecognised element " + qName);
		else
			return ((Integer)o).intValue();
	}

	/**
	 * The root flag is acted on here at the start tag, so a root person is added to the roots list
	 * before it reaches the people list at its end tag.
	 */
	private Person createPerson (Attributes attrs)
	{
		Person ret;

		_currId = attrs.getValue ("id");
		String sex = attrs.getValue ("sex");
		String surname = attrs.getValue ("surname");
		String forenames = attrs.getValue ("forenames");
		String root = attrs.getValue ("root");

		// The match is case-sensitive, so sex="Male" falls through to a plain Person and logs a
		// warning.
		if (sex != null && "male".equals (sex))
		{
			ret = new Male (_currId, surname, forenames);
		}
		else if (sex != null && "female".equals (sex))
		{
			ret = new Female (_currId, surname, forenames);
		}
		else
		{
			_log.log(LogBuffer.WARNING,
				"WARNING: Missing sex for individual " + _currId);
			ret = new Person (_currId, surname, forenames);
		}
		
		if (root != null && root.equals ("true"))
		{
			_roots.addElement (ret);
		}

		return ret;
	}

	/**
	 * Each attribute is optional, and an absent one leaves that field untouched. An unparsable
	 * date still calls setBorn, with null.
	 */
	private void applyBorn (Person person, Attributes attrs)
		throws SAXException
	{
		if (person == null)
			throw new SAXException ("SEMANTIC ERROR: <born /> with Person already closed");
		String date = attrs.getValue ("date");
		String place = attrs.getValue ("place");
		String href = attrs.getValue ("href");
		if (date != null)
			person.setBorn (dateToDateBase (date));
		if (place != null)
			person.setBornPlace (place);
		if (href != null)
			person.setBornPage (href);
	}

	/**
	 * Same pattern as applyBorn, for the christening fields.
	 */
	private void applyChristen (Person person, Attributes attrs)
		throws SAXException
	{
		if (person == null)
			throw new SAXException ("SEMANTIC ERROR: <christened /> with Person already closed");
		String date = attrs.getValue ("date");
		String place = attrs.getValue ("place");
		String href = attrs.getValue ("href");
		if (date != null)
			person.setChristened (dateToDateBase (date));
		if (place != null)
			person.setChristenPlace (place);
		if (href != null)
			person.setChristenPage (href);
	}

	/**
	 * Same pattern as applyBorn, for the death fields.
	 */
	private void applyDied (Person person, Attributes attrs)
		throws SAXException
	{
		if (person == null)
			throw new SAXException ("SEMANTIC ERROR: <died /> with Person already closed");
		String date = attrs.getValue ("date");
		String place = attrs.getValue ("place");
		String href = attrs.getValue ("href");
		if (date != null)
			person.setDied (dateToDateBase (date));
		if (place != null)
			person.setDiedPlace (place);
		if (href != null)
			person.setDiedPage (href);
	}

	private void applyMother (Person person, Attributes attrs)
		throws SAXException
	{
		if (person == null)
			throw new SAXException ("SEMANTIC ERROR: <mother /> with Person already closed");
		String id = attrs.getValue ("id");
		// Only the id string is stored. It is not resolved to a Person here and is null if the
		// attribute is absent.
		person.setMother (id);
	}

	private void applyFather (Person person, Attributes attrs)
		throws SAXException
	{
		if (person == null)
			throw new SAXException ("SEMANTIC ERROR: <father /> with Person already closed");
		String id = attrs.getValue ("id");
		person.setFather (id);
	}

	private void applyPage (Person person, Attributes attrs)
		throws SAXException
	{
		if (person == null)
			throw new SAXException ("SEMANTIC ERROR: <page /> with Person already closed");
		String href = attrs.getValue ("href");
		// href is passed on even when absent, as null.
		person.setPage (href);
	}

	/**
	 * Either partner may be omitted, and Marriage then receives null for that side, but omitting
	 * both throws. A missing or unparsable date also gives null.
	 */
	private void createMarriage (Attributes attrs)
		throws SAXException
	{
		String husbandid = attrs.getValue ("husband");
		String wifeid = attrs.getValue ("wife");
		String date = attrs.getValue ("date");
		String href = attrs.getValue ("href");
		
		Person husband = null;
		if (husbandid != null)
		{
			husband = Person.getPerson (husbandid);
			if (husband == null)
				throw new SAXException ("SEMANTIC ERROR: Person with id='"+husbandid+"' does not exist");
			// The marriage's href is copied onto each partner found, including a null href.
			husband.setMarriedPage (href);
		}

		Person wife = null;
		if (wifeid != null)
		{
			wife = Person.getPerson (wifeid);
			if (wife == null)
				throw new SAXException ("SEMANTIC ERROR: Person with id='" + wifeid + "' does not exist");
			wife.setMarriedPage (href);
		}

		if (husband == null && wife == null)
		{
			throw new SAXException ("SEMANTIC ERROR: Marriage without husband or wife");
		}
		else
		{
			_marriages.addElement (new Marriage (husband, wife, 
				(date!=null)?dateToDateBase(date):null));
		}
	}

	// Qualified dates ("before", "after", "about") are passed on with their ApproxDate qualifier.
	private DateBase dateToDateBase (String str)
	{
		// The lower-case copy is used only to test prefixes, and substrings come from the
		// original, so "Before 1850" yields "1850" with its case kept.
		String lower = str.toLowerCase();
		try
		{
			if (lower.startsWith ("before "))
			{
				// 7 is the length of "before ", and likewise 6 for "after " and "about ".
				return DateUtil.toDateBase (str.substring (7), ApproxDate.BEFORE, 0);
			}
			else if (lower.startsWith ("after "))
			{
				return DateUtil.toDateBase (str.substring (6), ApproxDate.AFTER, 0);
			}
			else if (lower.startsWith ("about "))
			{
				return DateUtil.toDateBase (str.substring (6), ApproxDate.ABOUT, 0);
			}
			else if (lower.startsWith ("between "))
			{
				// Given "between 1840 and 1845", dates is "1840 and 1845", " and " is found at
				// index 4, from is "1840" and to is "1845". The " and " search is case-sensitive,
				// so "AND" is reported as missing.
				String dates = str.substring (str.indexOf (' ') + 1);
				int and = dates.indexOf (" and ");
				if (and != -1)
				{
					String from = dates.substring (0, and).trim();
					String to = dates.substring (and + 5).trim();
					DateBase fromdbase = DateUtil.toDateBase (from);
					DateBase todbase = DateUtil.toDateBase (to);
					// If either end fails to parse, no range is built and the warning is logged.
					if (fromdbase != null && todbase != null)
					{
						return new DateRange (fromdbase, todbase);
					}
					else
					{
						_log.log(LogBuffer.WARNING,
							"WARNING: Unable to make sense of date range \"" + 
							dates + "\"");
						return null;
					}
				}
				else
				{
					_log.log(LogBuffer.WARNING,
						"WARNING: Missing \"and\" in date range \"" + 
						dates + "\"");
					return null;
				}
			}
			else
			{
				return DateUtil.toDateBase (str);
			}
		}
		catch (DateException e)
		{
			// A bad date is logged and becomes null, so it never aborts the parse.
			_log.log(LogBuffer.WARNING, e.getMessage());
			return null;
		}
	}
}
