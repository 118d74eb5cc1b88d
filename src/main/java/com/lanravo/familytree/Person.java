/*
 * Models one individual and the links between individuals, and writes each one back as XML. Every
 * constructor enters the person in a static registry keyed by id. Parents are linked either at
 * once, by passing Person objects to a constructor, or later, by storing ids with setMother and
 * setFather and calling resolve once every person exists. Both routes add the person to that
 * parent's children. Birth queries fall back to the christening date when no birth date is set.
 */
package com.lanravo.familytree;

import com.lanravo.familytree.util.DateBase;
import com.lanravo.familytree.util.DateException;
import com.lanravo.familytree.util.DateUtil;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An individual in a family tree.
**/
public class Person {
	/**
	 * Shared by all instances. Each constructor puts its id here, so a later person with the same
	 * id replaces the earlier entry; resolve and getPerson read it.
	 */
	protected static Hashtable<String, Person> _keys = new Hashtable<>();

	private String _id;
	private String _surname;
	private String _forenames;
	private DateBase _born;
	private DateBase _christened;
	private DateBase _died;
	private String _bornPlace;
	private String _christenPlace;
	private String _diedPlace;
	private String _bornPage;
	private String _christenPage;
	private String _diedPage;
	private String _marriedPage;
	private String _motherid;
	public Person mother;
	private String _fatherid;
	public Person father;
	public String doc;
	public int age;
	
	/**
	 * These lists stay null until their first add, so code that reads them must check for null.
	 */
	public Vector<Person> spouses;
	public Vector<Person> children;
	public Vector<Person> siblings;

	public Person(String id, String surname, String forenames) {
		_id = id;
		_surname = surname;
		_forenames = forenames;
		// Registration happens in every constructor; Hashtable rejects a null key, so id must not
		// be null.
		_keys.put(id, this);
	}

	public Person(String id, String surname, String forenames, DateBase born, DateBase christened, DateBase died, Person mother, Person father, String doc) {
		this(id, surname, forenames);
		_born = born;
		_christened = christened;
		_died = died;
		this.mother = mother;
		this.father = father;
		this.doc = doc;

		// Passing parent objects links both ways at once. Because mother and father are then
		// non-null, a later resolve leaves them alone and does not add the child a second time.
		if (mother != null) {
			mother.addChild(this);
		}
		if (father != null) {
			father.addChild(this);
		}
	}

	/**
	 * Dates are given as strings and converted by DateUtil.
	**/
	public Person(String id, String surname, String forenames, String bstr, String cstr, String dstr, Person mother, Person father) throws DateException {
		// Each date string goes through DateUtil.toDateBase before delegating, so a bad date
		// throws before the person is registered; doc is left null.
		this(id, surname, forenames, DateUtil.toDateBase(bstr), DateUtil.toDateBase(cstr), DateUtil.toDateBase(dstr), mother, father, null);
	}

	/**
	 * Dates are given as strings and converted by DateUtil.
	**/
	public Person(String id, String surname, String forenames, String bstr, String cstr, String dstr, Person mother, Person father, String doc) throws DateException {
		this(id, surname, forenames, DateUtil.toDateBase(bstr), DateUtil.toDateBase(cstr), DateUtil.toDateBase(dstr), mother, father, doc);
	}

	/**
	 * Adding a spouse of the appropriate sex is the responsibility of
	 * the caller.
	**/
	public void addSpouse(Person spouse) {
		if (spouses == null) {
			spouses = new Vector<>();
		}
		spouses.addElement(spouse);
	}

	public void addChild(Person child) {
		if (children == null) {
			children = new Vector<>();
		}
		children.addElement(child);
	}

	public void addSibling(Person sibling) {
		if (siblings == null) {
			siblings = new Vector<>();
		}
		// Person does not override equals, so contains matches only the same object. A repeat is
		// reported on standard output and not added again.
		if (siblings.contains(sibling)) {
			System.out.println("WARNING: "+this+" already has sibling "+sibling);
		} else {
			siblings.addElement(sibling);
		}
	}

	public String getId() {
		return _id;
	}

	public String getName() {
		StringBuffer name = new StringBuffer();
		// The getters return "" rather than null, so all three checks pass; for example, surname
		// "Smith" with no forenames gives "Smith " with a trailing space.
		if (getSurname() != null) { name.append(getSurname()); }
		if (getSurname() != null && getForenames() != null) { name.append(" "); }
		if (getForenames() != null) { name.append(getForenames()); }
		return name.toString();
	}

	public String toString() {
		return getName();
	}

	public String getSurname() {
		if (_surname == null) {
			return "";
		}
		return _surname;
	}

	public String getForenames() {
		if (_forenames == null) {
			return "";
		}
		return _forenames;
	}

	public void setForenames(String forename) {
		_forenames = forename;
	}

	/**
	 * Uses the birth date, then the christening date with " ch" appended, and otherwise a single
	 * space.
	 */
	public String getBorn() {
		if (_born != null) {
			return _born.toString();
		} else if (_christened != null) {
			return _christened.toString()+" ch";
		} else {
			return " ";
		}
	}

	/**
	 * Uses the same fallback as getBorn and returns 0 when neither date is known.
	 */
	public int getBornYear() {
		if (_born != null) {
			return _born.getYear();
		} else if (_christened != null) {
			return _christened.getYear();
		} else {
			return 0;
		}
	}

	public String getBornYearString() {
		if (_born != null) {
			return _born.getYearString();
		} else if (_christened != null) {
			return _christened.getYearString();
		} else {
			return "";
		}
	}

	public void setBorn(String bstr) throws DateException {
		_born = DateUtil.toDateBase(bstr);
	}

	public void setChristened(String cstr) throws DateException {
		_christened = DateUtil.toDateBase(cstr);
	}

	public void setBorn(DateBase born) {
		_born = born;
	}

	public void setChristened(DateBase christened) {
		_christened = christened;
	}

	public String getDied() {
		return _died != null ? _died.toString() : " ";
	}

	public int getDiedYear() {
		return _died != null ? _died.getYear() : 0;
	}

	public String getDiedYearString() {
		return _died != null ? _died.getYearString() : "";
	}

	public void setDied(String dstr) throws DateException {
		_died = DateUtil.toDateBase(dstr);
	}

	public void setDied(DateBase died) {
		_died = died;
	}

	public int getAge() {
		// The death date is measured from birth, or from christening when there is no birth date;
		// the result is -1 when either end is missing.
		if (_born != null && _died != null) {
			return DateBase.difference(_born, _died);
		} else if (_christened != null && _died != null) {
			return DateBase.difference(_christened, _died);
		} else {
			return -1;
		}
	}

	/**
	 * Returns the age at death as text, or null if unknown.
	**/
	public String getAgeString() {
		if (_born != null && _died != null) {
			return DateBase.differenceString(_born, _died);
		} else if (_christened != null && _died != null) {
			return DateBase.differenceString(_christened, _died);
		} else {
			return null;
		}
	}
	
	public void setBornPlace(String place) {
		_bornPlace = place;
	}
	
	public void setChristenPlace(String place) {
		_christenPlace = place;
	}
	
	public void setDiedPlace(String place) {
		_diedPlace = place;
	}
	
	public void setBornPage(String page) {
		_bornPage = page;
	}
	
	public void setChristenPage(String page) {
		_christenPage = page;
	}
	
	public void setDiedPage(String page) {
		_diedPage = page;
	}
	
	public void setMarriedPage(String page) {
		_marriedPage = page;
	}
	
	public String getBornPage() {
		return _bornPage;
	}
	
	public String getChristenPage() {
		return _christenPage;
	}
	
	public String getDiedPage() {
		return _diedPage;
	}
	
	public String getMarriedPage() {
		return _marriedPage;
	}

	public void setMother(String motherid) {
		_motherid = motherid;
	}

	public void setFather(String fatherid) {
		_fatherid = fatherid;
	}

	public void setPage(String href) {
		doc = href;
	}

	public boolean isRoot() {
		// Only the stored ids are tested, so a person whose parents were given as objects to a
		// constructor, with no setMother or setFather call, still counts as a root.
		if (_motherid == null && _fatherid == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Link mother and father from their stored ids once all
	 * persons are known.
	**/
	public void resolve() {
		// A parent already linked as an object is skipped. An id with no registered person is
		// reported on standard output and leaves the parent null, so resolve must run after every
		// person has been constructed.
		if (mother == null && _motherid != null) {
			mother = _keys.get(_motherid);
			if (mother == null) {
				System.out.println("SEMANTIC ERROR: Mother '"+_motherid+"' not found.");
			} else {
				mother.addChild(this);
			}
		}
		if (father == null && _fatherid != null) {
			father = _keys.get(_fatherid);
			if (father == null) {
				System.out.println("SEMANTIC ERROR: Father '"+_fatherid+"' not found.");
			} else {
				father.addChild(this);
			}
		}
	}

	public static Person getPerson(String key) {
		return _keys.get(key);
	}
	
	public static void clearKeys() {
		// The map is replaced, not emptied. Existing persons keep their parent and child links,
		// but getPerson and resolve no longer find them.
		_keys = new Hashtable<>();
	}

	/**
	 * Write a new XML version of the data
	**/
	public void write(PrintWriter out) {
		out.print("  <person id=\""+escape(_id)+"\"");
		// The sex attribute comes from the runtime subclass; a plain Person gets a warning on
		// standard output and no sex attribute.
		if (this instanceof Male) {
			out.print(" sex=\"male\"");
		} else if (this instanceof Female) {
			out.print(" sex=\"female\"");
		} else {
			System.out.println("WARNING: Missing sex for individual "+_id);
		}
		if (_surname != null) { out.print(" surname=\""+escape(_surname)+"\""); }
		if (_forenames != null) { out.print(" forenames=\""+escape(_forenames)+"\""); }
		// The element is self-closing when there are no dates and no parent objects; a parent
		// known only by a stored id does not count until resolve links it.
		if (_born == null && _christened == null && _died == null && mother == null && father == null) {
			out.println(" />");
		} else {
			out.println(">");
			if (_born != null) {
				out.print("   <born date=\""+_born.toString()+"\"");
				if (_bornPlace != null) { out.print(" place=\""+escape(_bornPlace)+"\""); }
				out.println(" />");
			}
			if (_christened != null) {
				out.print("   <christened date=\""+_christened.toString()+"\"");
				if (_christenPlace != null) { out.print(" place=\""+escape(_christenPlace)+"\""); }
				out.println(" />");
			}
			if (_died != null) {
				out.print("   <died date=\""+_died.toString()+"\"");
				if (_diedPlace != null) { out.print(" place=\""+escape(_diedPlace)+"\""); }
				out.println(" />");
			}
			// Parents are written as references by id, so reading the XML back needs the same
			// two-step resolve.
			if (mother != null) { out.println("   <mother id=\""+escape(mother._id)+"\" />"); }
			if (father != null) { out.println("   <father id=\""+escape(father._id)+"\" />"); }
			out.println("  </person>");
		}
	}

	/**
	 * Escapes text for an XML attribute value in double quotes.
	**/
	static String escape(String text) {
		// The ampersand is replaced first so the entities added later are not escaped again; for
		// example, "<" becomes "&lt;" and not "&amp;lt;". A null argument throws
		// NullPointerException.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
