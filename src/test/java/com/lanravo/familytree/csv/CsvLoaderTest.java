/*
 * Checks the CSV loader against a resource file and against a temporary file of bad rows,
 * comparing the people, parents and marriages it builds. Row errors are expected on standard
 * output and date errors in the log buffer, so the second test captures System.out and compares
 * the two streams separately.
 */
package com.lanravo.familytree.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.util.LogBuffer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvLoaderTest {

	@TempDir
	Path tmp;

	/**
	 * Collects each person's getName in array order, so a whole load can be compared as one
	 * List.toString string.
	 */
	static List<String> names(Person[] people) {
		List<String> names = new ArrayList<>();
		for (Person person : people) {
			names.add(person.getName());
		}
		return names;
	}

	@Test
	void loadsPeopleAndMarriagesSkippingABadKey() throws Exception {
		CsvLoader loader = new CsvLoader(new LogBuffer());
		// The resource URL goes through a URI and a Path to become a file system name, because
		// load takes a file name rather than a URL.
		assertTrue(loader.load(Paths.get(getClass().getResource("/family.csv").toURI()).toString()));
		assertEquals("[Smith John, Brown Mary, Smith William, Smith Ann]", names(loader.getPeople()).toString());
		// Index 3 is Ann, the fourth name in the order asserted just above.
		Person ann = loader.getPeople()[3];
		assertEquals("Smith John", ann.father.getName());
		assertEquals("Brown Mary", ann.mother.getName());
		assertEquals("alice", ann.doc);
		Marriage marriage = loader.getMarriages()[0];
		// The three parts are joined with spaces, so the date's string form must be exactly 1875.
		assertEquals("Smith John Brown Mary 1875", marriage.husband.getName() + " " + marriage.wife.getName() + " " + marriage.date);
	}

	@Test
	void badLinesAreReportedAndSkipped() throws Exception {
		Path file = Files.writeString(tmp.resolve("bad.csv"), String.join("\n",
			"@",
			"Abc1234,M,Smith,John,,,,,",
			"Abc12,M,Smith,Key,,,,,",
			"Abc1235,F,Smith,Ann,,,,Nob1234,",
			"Abc1236,F,Smith,Kate,,,,Abc1234,",
			"Abc1237,F,Smith,Mary,,,,,Abc1234",
			"Abc1238,M,Smith,Few",
			"Abc1239,M,Smith,Bad,1850abc,,,,",
			"Abc1240,X,Smith,Sex,,,,,",
			"@",
			"Abc1234,Abc1237,",
			"Abc1237,Abc1234,1870",
			"Abc1234,Abc1237,1870abc"));
		LogBuffer log = new LogBuffer();
		CsvLoader loader = new CsvLoader(log);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The replacement stream flushes on every line, so all printed errors are in the buffer
		// once load returns; the finally puts the real System.out back even if load throws.
		System.setOut(new PrintStream(printed, true));
		try {
			assertTrue(loader.load(file.toString()));
		}
		finally {
			System.setOut(out);
		}
		// Only John and the Mary row survive. Mary names Abc1234 in the last field, which passes
		// because John is male, and the row with date 1850abc is dropped too.
		assertEquals("[Smith John, Smith Mary]", names(loader.getPeople()).toString());
		assertEquals(2, loader.getMarriages().length);
		assertEquals(null, loader.getMarriages()[1].date);
		// Only the two date errors reach the log buffer, each ending in a newline.
		assertEquals("PARSE ERROR: Cannot parse date \"1850abc\"\nPARSE ERROR: Cannot parse date \"1870abc\"\n", log.getMessages());
		// Printed lines are kept only if they start with "PARSE ERROR: " and do not mention a
		// date, then joined with newlines; get fails the test if nothing was printed.
		assertEquals(String.join("\n",
			"PARSE ERROR: 3: Key must be 7 chars (Abc12,M,Smith,Key,,,,,)",
			"PARSE ERROR: 4: Mother doesn't exist (Abc1235,F,Smith,Ann,,,,Nob1234,)",
			"PARSE ERROR: 5: Mother must be female (Abc1236,F,Smith,Kate,,,,Abc1234,)",
			"PARSE ERROR: 7: Not enough commas (Abc1238,M,Smith,Few)",
			"PARSE ERROR: 9: Sex must be M or F (Abc1240,X,Smith,Sex,,,,,)",
			"PARSE ERROR: 12: Husband must be male (Abc1237,Abc1234,1870)"),
			printed.toString().lines().filter(line -> line.startsWith("PARSE ERROR: ") && !line.contains("date"))
				.reduce((a, b) -> a + "\n" + b).get());
	}
}
