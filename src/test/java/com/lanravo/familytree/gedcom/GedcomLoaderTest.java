/*
 * Runs GedcomLoader on a small file written to a temporary folder and on a missing file. It
 * compares the people built, their qualified and ranged dates, parent links and the exact warnings
 * logged.
 */
package com.lanravo.familytree.gedcom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanravo.familytree.Female;
import com.lanravo.familytree.Male;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.util.LogBuffer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GedcomLoaderTest {

	@TempDir
	Path tmp;

	@Test
	void qualifiedDatesRangesAndBadLinesAreRead() throws Exception {
		Path file = Files.writeString(tmp.resolve("dates.ged"), String.join("\n",
			"0 HEAD",
			"1 DATE nonsense",
			"0 @I1@ INDI",
			"1 NAME Ann /Smith/",
			"1 SEX F",
			"1 BIRT",
			"2 DATE ABT 1850",
			"2 PLAC Leeds",
			"1 DEAT",
			"2 DATE BET 1900 AND MAR 1905",
			"0 @I2@ INDI",
			"1 NAME John Henry",
			"1 BIRT",
			"2 DATE BEF MAR 1860",
			"1 DEAT",
			"2 DATE AFT 12 JUN 1920",
			"0 @I3@ INDI",
			"1 SEX m",
			"1 BIRT",
			"2 DATE 31 FOO 1850",
			"1 CHR",
			"2 DATE CAL 1851",
			"garbage line",
			"0 @F1@ FAM",
			"1 HUSB @I9@",
			"1 WIFE @I1@",
			"1 CHIL @I3@",
			"0 TRLR"));
		LogBuffer log = new LogBuffer();
		GedcomLoader loader = new GedcomLoader(log);
		assertTrue(loader.load(file.toString()));
		Person[] people = loader.getPeople();
		assertEquals(3, people.length);
		assertTrue(people[0] instanceof Female && people[2] instanceof Male);
		assertFalse(people[1] instanceof Male || people[1] instanceof Female);
		assertEquals("Smith Ann", people[0].getName());
		// "John Henry" has no slashes, so the whole value becomes the forenames and the surname
		// stays unset, which gives the leading space.
		assertEquals(" John Henry", people[1].getName());
		assertEquals("About 1850", people[0].getBorn());
		assertEquals("Between 1900 and 03/1905", people[0].getDied());
		assertEquals("Before 03/1860", people[1].getBorn());
		assertEquals("After 12/06/1920", people[1].getDied());
		// I3's BIRT date failed, so the expected born text is its CAL christening date read as
		// About and marked "ch".
		assertEquals("About 1851 ch", people[2].getBorn());
		// F1's WIFE is I1 and its CHIL is I3, so Ann becomes I3's mother. HUSB I9 is not found, so
		// both the father and the marriage's husband stay null.
		assertEquals(people[0], people[2].mother);
		assertNull(people[2].father);
		assertNull(loader.getMarriages()[0].husband);
		// Date and level errors are logged while lines are read and the sex and lookup warnings
		// only after the whole file is read, so the order follows the two passes, not the file.
		assertEquals("PARSE ERROR: 20: Cannot parse date \"31 FOO 1850\"\n"
			+ "PARSE ERROR: 23: Missing level number (garbage line)\n"
			+ "WARNING: Missing sex for individual I2\n"
			+ "WARNING: Individual with id 'I9' not found.\n", log.getMessages());
	}

	@Test
	void unreadableFileFailsWithAFatalError() {
		LogBuffer log = new LogBuffer();
		// Opening the missing file throws an IOException, which load logs at ERROR level before
		// returning false.
		assertFalse(new GedcomLoader(log).load(tmp.resolve("missing.ged").toString()));
		assertTrue(log.hasErrors());
		assertTrue(log.getMessages().startsWith("FATAL: IOException: "));
	}
}
