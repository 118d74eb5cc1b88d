package com.lanravo.familytree.gedcom;

import com.lanravo.familytree.Female;
import com.lanravo.familytree.Male;
import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.FamilyTreeLoader;
import com.lanravo.familytree.util.ApproxDate;
import com.lanravo.familytree.util.DateBase;
import com.lanravo.familytree.util.DateException;
import com.lanravo.familytree.util.DateRange;
import com.lanravo.familytree.util.DateUtil;
import com.lanravo.familytree.util.LogBuffer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads GEDCOM's line format: "level [@xref@] TAG [value]". Only INDI and FAM records are read;
 * any other record is skipped with its sub-lines, and unknown tags are ignored.
 */
public class GedcomLoader implements FamilyTreeLoader
{
	/**
	 * Level 1 tags of an individual whose DATE and PLAC are kept, in the order of the dates and
	 * places of a record: born, christened, died. A family keeps MARR only.
	 */
	private static final String[]	INDI_EVENTS = {"BIRT", "CHR", "DEAT"};
	private static final String[]	FAM_EVENTS = {"MARR"};

	private Person[]			_people;
	private Marriage[]			_marriages;

	private LogBuffer			_log;

	/**
	 * An INDI or FAM record as read. Its references are followed only once the whole file is
	 * read, so records may point forward.
	 */
	private class GedcomRecord
	{
		String			id;
		String			surname;
		String			forenames;
		String			sex;
		String			husband;
		String			wife;
		Vector<String>	children = new Vector<String>();
		DateBase[]		dates = new DateBase[3];
		String[]		places = new String[3];
	}

	public GedcomLoader(LogBuffer log)
	{
		_log = log;
	}

	public Person[] getPeople()
	{
		return _people;
	}

	public Marriage[] getMarriages()
	{
		return _marriages;
	}

	/**
	 * Always null; this loader supplies no roots.
	 */
	public Person[] getInvertedRoots()
	{
		return null;
	}
	public Person[] getConventionalRoots()
	{
		return null;
	}

	/**
	 * Attempt to load a family tree from the named file.
	 * @return true if the file was read, with or without warnings.
	 **/
	public boolean load(String filename)
	{
		Vector<GedcomRecord>	individuals = new Vector<GedcomRecord>();
		Vector<GedcomRecord>	families = new Vector<GedcomRecord>();

		// The file is closed however reading ends.
		try (FileReader frd = new FileReader(filename))
		{
			BufferedReader istrm = new BufferedReader(frd);

			String input;
			int line = 0, event = -1;
			GedcomRecord record = null;
			String[] events = null;

			while ((input = istrm.readLine()) != null)
			{
				// Skipped lines are counted too, so reported numbers match the file.
				line++;

				String text = input.trim();
				if (text.length() == 0) continue;

				String[] parts = text.split(" +", 2);
				if (!parts[0].matches("[0-9]+"))
				{
					_log.log(LogBuffer.WARNING, "PARSE ERROR: "+line+": Missing level number ("+input+")");
					continue;
				}
				int level = Integer.parseInt(parts[0]);
				String rest = parts.length > 1 ? parts[1] : "";

				String xref = null;
				if (rest.startsWith("@"))
				{
					parts = rest.split(" +", 2);
					xref = parts[0].replace("@", "");
					rest = parts.length > 1 ? parts[1] : "";
				}
				parts = rest.split(" ", 2);
				String tag = parts[0];
				String value = parts.length > 1 ? parts[1].trim() : "";

				if (level == 0)
				{
					// A new record; anything but an INDI or FAM with an xref is skipped whole.
					record = null;
					events = null;
					event = -1;
					if (xref != null && "INDI".equals(tag))
					{
						individuals.addElement(record = new GedcomRecord());
						events = INDI_EVENTS;
					}
					else if (xref != null && "FAM".equals(tag))
					{
						families.addElement(record = new GedcomRecord());
						events = FAM_EVENTS;
					}
					if (record != null) record.id = xref;
				}
				else if (record == null)
				{
					continue;
				}
				else if (level == 1)
				{
					event = -1;
					for (int n = 0; n < events.length; n++)
					{
						if (events[n].equals(tag)) event = n;
					}

					if ("NAME".equals(tag) && record.forenames == null) parseName(record, value);
					else if ("SEX".equals(tag)) record.sex = value;
					else if ("HUSB".equals(tag)) record.husband = value.replace("@", "");
					else if ("WIFE".equals(tag)) record.wife = value.replace("@", "");
					else if ("CHIL".equals(tag)) record.children.addElement(value.replace("@", ""));
				}
				else if (level == 2 && event != -1)
				{
					if ("DATE".equals(tag)) record.dates[event] = toDateBase(value, line);
					else if ("PLAC".equals(tag)) record.places[event] = value;
				}
			}
		}
		catch (IOException e)
		{
			_log.log(LogBuffer.ERROR, "FATAL: IOException: " + e.getMessage());
			return false;
		}

		Vector<Person>		people = new Vector<Person>();
		Vector<Marriage>	marriages = new Vector<Marriage>();
		Hashtable<String, Person>	keys = new Hashtable<String, Person>();

		for (GedcomRecord rec : individuals)
		{
			Person person;
			if ("M".equalsIgnoreCase(rec.sex)) person = new Male(rec.id, rec.surname, rec.forenames);
			else if ("F".equalsIgnoreCase(rec.sex)) person = new Female(rec.id, rec.surname, rec.forenames);
			else
			{
				_log.log(LogBuffer.WARNING, "WARNING: Missing sex for individual " + rec.id);
				person = new Person(rec.id, rec.surname, rec.forenames);
			}
			person.setBorn(rec.dates[0]);
			person.setChristened(rec.dates[1]);
			person.setDied(rec.dates[2]);
			person.setBornPlace(rec.places[0]);
			person.setChristenPlace(rec.places[1]);
			person.setDiedPlace(rec.places[2]);
			people.addElement(person);
			keys.put(rec.id, person);
		}

		for (GedcomRecord rec : families)
		{
			Person husband = lookup(keys, rec.husband);
			Person wife = lookup(keys, rec.wife);
			Marriage marr = new Marriage(husband, wife, rec.dates[0]);
			marr.setPlace(rec.places[0]);
			marriages.addElement(marr);

			for (String ref : rec.children)
			{
				Person child = lookup(keys, ref);
				if (child == null) continue;
				if (husband != null) child.setFather(husband.getId());
				if (wife != null) child.setMother(wife.getId());
			}
		}

		_people = new Person[people.size()];
		people.copyInto(_people);
		for (Person person : _people)
		{
			person.resolve();
		}

		_marriages = new Marriage[marriages.size()];
		marriages.copyInto(_marriages);

		System.out.println("Loaded " + _people.length + " people and " +
							_marriages.length + " marriages");
		return true;
	}

	/**
	 * "Given names /Surname/": the text outside the slashes gives the forenames.
	 */
	private void parseName(GedcomRecord record, String value)
	{
		int start = value.indexOf('/');
		int end = value.indexOf('/', start + 1);
		if (start == -1 || end == -1)
		{
			record.forenames = value;
			return;
		}
		record.surname = value.substring(start + 1, end).trim();
		record.forenames = (value.substring(0, start) + value.substring(end + 1)).trim();
	}

	private Person lookup(Hashtable<String, Person> keys, String id)
	{
		if (id == null) return null;
		Person person = keys.get(id);
		if (person == null) _log.log(LogBuffer.WARNING, "WARNING: Individual with id '" + id + "' not found.");
		return person;
	}

	/**
	 * ABT, EST and CAL mean about, BEF before and AFT after; "BET x AND y" gives a range. A date
	 * that does not parse is logged with its line and left unset.
	 */
	private DateBase toDateBase(String value, int line)
	{
		String upper = value.toUpperCase();
		int and = upper.indexOf(" AND ");
		int qualifier = ApproxDate.NONE;
		try
		{
			if (upper.startsWith("BET ") && and != -1)
			{
				return new DateRange(DateUtil.toDateBase(value.substring(4, and).trim(), ApproxDate.NONE, line),
					DateUtil.toDateBase(value.substring(and + 5).trim(), ApproxDate.NONE, line));
			}
			if (upper.startsWith("ABT ") || upper.startsWith("EST ") || upper.startsWith("CAL ")) qualifier = ApproxDate.ABOUT;
			else if (upper.startsWith("BEF ")) qualifier = ApproxDate.BEFORE;
			else if (upper.startsWith("AFT ")) qualifier = ApproxDate.AFTER;
			return DateUtil.toDateBase(qualifier == ApproxDate.NONE ? value : value.substring(4).trim(), qualifier, line);
		}
		catch (DateException e)
		{
			_log.log(LogBuffer.WARNING, e.getMessage());
			return null;
		}
	}
}
