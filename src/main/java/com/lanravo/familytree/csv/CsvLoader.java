/*
 * Reads a family tree from a comma-separated text file into arrays of people and marriages. load
 * walks the file line by line, skipping blank lines and '#' lines. Each line starting with '@'
 * moves on to the next section: the first section holds people and the second holds marriages.
 * parsePerson and parseMarriage split each line with getToken and share a map from 7-character
 * keys to people already read, so parents and spouses must appear on earlier lines. getPeople and
 * getMarriages return what the last successful load stored.
 */
package com.lanravo.familytree.csv;

import com.lanravo.familytree.Female;
import com.lanravo.familytree.Male;
import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.ParseException;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.gui.FamilyTreeLoader;
import com.lanravo.familytree.util.DateBase;
import com.lanravo.familytree.util.DateException;
import com.lanravo.familytree.util.LogBuffer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class CsvLoader implements FamilyTreeLoader
{
	private Person[]			_people;
	private Marriage[]			_marriages;

	private LogBuffer			_log;

	public CsvLoader(LogBuffer log)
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
	 * This loader computes no roots, so both root getters return null.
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
	 * @return true if load is a success or partial success.
	 **/
	public boolean load(String filename)
	{
		Vector<Person>		people = new Vector<Person>();
		Vector<Marriage>			marriages = new Vector<Marriage>();

		Hashtable<String, Person>			keys = new Hashtable<String, Person>();

		// The file is closed however reading ends.
		try (FileReader frd = new FileReader(filename))
		{
			BufferedReader istrm = new BufferedReader(frd);

			String input;
			// mode counts '@' lines: 0 before the first, 1 for people, 2 for marriages; -1 ends
			// the loop.
			int line = 0, mode = 0;

			while (mode != -1 && (input = istrm.readLine()) != null)
			{
				line++;

				if (input.length() == 0 || input.charAt(0) == '#') continue;

				if (input.charAt(0) == '@')
				{
					mode++;
					continue;
				}

				try
				{
					switch (mode)
					{
						case 1:

							// People
							parsePerson(input, people, keys);
							break;

						case 2:

							// Marriages
							parseMarriage(input, marriages, keys);
							break;

						// Data before the first '@' line, or after a third one, stops reading, but
						// lines already parsed are kept.
						default:

							System.out.println("PARSE ERROR: "+line+": Unexpected input ("+input+")");
							mode = -1;
					}
				}
				catch (NoSuchElementException e)
				{
					// A bad line is reported and skipped, and reading carries on, so a load can
					// partly succeed.
					System.out.println("PARSE ERROR: "+line+": Not enough commas ("+input+")");
				}
				catch (ParseException e)
				{
					System.out.println("PARSE ERROR: "+line+": "+e.getMessage()+" ("+input+")");
				}
			}

			System.out.println("Loaded " + people.size() + " people and " +
								marriages.size() + " marriages");

			_people = new Person[people.size()];
			people.copyInto(_people);

			_marriages = new Marriage[marriages.size()];
			marriages.copyInto(_marriages);

			// Returns true however many lines failed. Only an IOException returns false, and that
			// leaves the earlier arrays untouched.
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private void parsePerson(String input, Vector<Person> people, Hashtable<String, Person> keys)
	throws ParseException
	{
		Person		node;
		Person		mother = null;
		Person		father = null;

		// Delimiters come back as tokens, so an empty field appears as a bare "," that getToken
		// turns into null. For example, "AAAAAAA,F,SMITH,Mary,1800,,,," yields born 1800 and no
		// christening, death, mother, father or page.
		StringTokenizer tok = new StringTokenizer(input, ",", true);

		// Read key
		String key = getToken(tok, true);
		if (key == null) throw new ParseException("Missing key");
		if (key.length() != 7) throw new ParseException("Key must be 7 chars");

		// Read sex
		String sex = getToken(tok, true);
		if (sex == null) throw new ParseException("Missing sex");

		// Name
		String surname = getToken(tok, true);
		if (surname == null) throw new ParseException("Missing surname");
		String forenames = getToken(tok, true);
		if (forenames == null) throw new ParseException("Missing forenames");

		// Dates & parents
		String born = getToken(tok, true);
		String christened = getToken(tok, true);
		String died = getToken(tok, true);
		String motherkey = getToken(tok, true);
		String fatherkey = null;
		// Father and page are the last two fields and may be left off entirely, so their trailing
		// comma is not required.
		if (tok.hasMoreTokens()) fatherkey = getToken(tok, false);
		if (fatherkey != null)
		{
			if (tok.hasMoreTokens())
			{
				if (!",".equals(tok.nextToken())) throw new ParseException("Bad person at father");
			}
		}

		// Page?
		String page = null;
		if (tok.hasMoreTokens()) page = getToken(tok, false);

		// End?
		if (tok.hasMoreTokens()) throw new ParseException("Extraneous tokens");

		// Look up parents if given
		if (motherkey != null)
		{
			// Parents must already be in keys, meaning defined on an earlier line, and must have
			// the matching sex.
			if (motherkey.length() != 7) throw new ParseException("Mother key must be 7 chars");
			mother = keys.get(motherkey);
			if (mother == null) throw new ParseException("Mother doesn't exist");
			if (!(mother instanceof Female)) throw new ParseException("Mother must be female");
		}
		if (fatherkey != null)
		{
			if (fatherkey.length() != 7) throw new ParseException("Father key must be 7 chars");
			father = keys.get(fatherkey);
			if (father == null) throw new ParseException("Father doesn't exist");
			if (!(father instanceof Male)) throw new ParseException("Father must be male");
		}

		// So, we've parsed. Assemble node. Hope dates are ok.
		try
		{
			// An unknown sex throws ParseException, which is not caught here and is reported by
			// load.
			if ("M".equals(sex)) node = new Male(key, surname, forenames, born, christened, died, mother, father, page);
			else if ("F".equals(sex)) node = new Female(key, surname, forenames, born, christened, died, mother, father, page);
			else throw new ParseException("Sex must be M or F");
		}
		catch (DateException e)
		{
			// A bad date drops this person, so any later line naming this key fails with "doesn't
			// exist".
			_log.log(LogBuffer.WARNING, e.getMessage());
			// Hashtable rejects null values, so skip the person
			return;
		}

		people.addElement(node);
		// A repeated key replaces the earlier person in keys, while both people stay in the list.
		keys.put(key, node);
	}

	private void parseMarriage(String input, Vector<Marriage> marriages, Hashtable<String, Person> keys)
	throws ParseException
	{
		Person husband;
		Person wife;

		StringTokenizer tok = new StringTokenizer(input, ",", true);

		// Husband and wife keys
		String husbandkey = getToken(tok, true);
		if (husbandkey == null) throw new ParseException("Missing Husband key");
		String wifekey = getToken(tok, true);
		if (wifekey == null) throw new ParseException("Missing Wife key");

		// Date (optional)
		String date = null;
		// The date is an optional third field. A line holding only two keys still needs a comma
		// after the wife key, otherwise tokens run out and load reports missing commas.
		if (tok.hasMoreTokens()) date = getToken(tok, false);

		// Look up husband
		if (husbandkey.length() != 7) throw new ParseException("Husband key must be 7 chars");
		husband = keys.get(husbandkey);
		if (husband == null) throw new ParseException("Husband doesn't exist");
		if (!(husband instanceof Male)) throw new ParseException("Husband must be male");

		// Look up wife
		if (wifekey.length() != 7) throw new ParseException("Wife key must be 7 chars");
		wife = keys.get(wifekey);
		if (wife == null) throw new ParseException("Wife doesn't exist");
		if (!(wife instanceof Female)) throw new ParseException("Wife must be female");

		// Assemble
		Marriage marr = new Marriage(husband, wife, (DateBase)null);
		try
		{
			marr.setDate(date);
		}
		catch (DateException e)
		{
			_log.log(LogBuffer.WARNING, e.getMessage());
		}
		marriages.addElement(marr);
	}

	/**
	 * Lookup token in string tokenizer.
	 **/
	private String getToken(StringTokenizer tok, boolean comma)
	throws ParseException
	{
		// Throws NoSuchElementException when the line has run out of fields; load reports this as
		// not enough commas.
		String str = tok.nextToken();

		if (",".equals(str))
		{
			// Set a null
			return null;
		}
		else
		{
			// When comma is true, a non-empty field must be followed by its separating comma. An
			// empty field's single "," already served as its separator.
			if (comma)
			{
				if (!",".equals(tok.nextToken()))
				{
					throw new ParseException("Missing comma");
				}
			}
			return str;
		}
	}
}
