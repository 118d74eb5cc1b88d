/*
 * Parses treedata.xml from the working directory with FtmlHandler, then prints each person
 * collected. It waits for one byte of console input and exits with status 1 if configuration,
 * parsing or reading failed, and 0 otherwise.
 */
package com.lanravo.ftml.parser;

import com.lanravo.familytree.Person;
import com.lanravo.familytree.util.LogBuffer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Main
{
	public static void main (String[] args)
	{
		System.out.println("Taurus FTML Parser v0.01");
		SAXParserFactory saxpf = SAXParserFactory.newInstance();
		FtmlHandler handler = new FtmlHandler (new LogBuffer());
		int status = 0;
		try
		{
			// Do not resolve external entities from the input file
			saxpf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
			// Parameter entities are turned off as well as general ones.
			saxpf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = saxpf.newSAXParser();
			// The path is relative, so the file is looked up in the directory the program is
			// started from.
			parser.parse (new File ("treedata.xml"), handler);
			System.out.println("Parsed ok.");
		}
		catch (ParserConfigurationException e)
		{
			System.err.println("FATAL: Unable to instantiate parser: " + e.getMessage());
			status = 1;
		}
		catch (SAXException e)
		{
			System.err.println("FATAL: SAXException: " + e.getMessage());
			status = 1;
		}
		catch (IOException e)
		{
			System.err.println("FATAL: IOException: " + e.getMessage());
			status = 1;
		}
		// This runs after failures too, listing whoever was completed before the error.
		Vector<Person> people = handler.getPeople();
		System.out.println(people.size() + " people parsed.");
		for (Iterator<Person> i = people.iterator();i.hasNext();)
		{
			System.out.println("  " + i.next());
		}
		System.out.println("Press any key to exit");
		try
		{
			// Blocks until one byte can be read or input ends, and a read error is ignored.
			System.in.read();
		}
		catch (IOException e)
		{
		}
		// The exit status is 1 when parsing failed.
		System.exit (status);
	}
}
