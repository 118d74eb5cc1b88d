/*
 * Loads three XML dialects through GenericXmlLoader: GEDCOM-style records, family_tree elements
 * and FTML. It checks the people, parent links and marriages each one produces. A malformed
 * document must make load return false and leave a single fatal line in the LogBuffer. The last
 * test writes the loaded people and marriages back out as FTML and compares the describe text
 * before and after reloading.
 */
package com.lanravo.familytree.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanravo.familytree.Marriage;
import com.lanravo.familytree.Person;
import com.lanravo.familytree.util.LogBuffer;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericXmlLoaderTest {

	/**
	 * JUnit gives each test a fresh folder, so the repeated writes to bad.xml in one test reuse a
	 * single file without affecting other tests.
	 */
	@TempDir
	Path tmp;

	/**
	 * The load result is asserted here, so a failed parse stops the calling test at once.
	 */
	static GenericXmlLoader load(String file) throws Exception {
		GenericXmlLoader loader = new GenericXmlLoader(new LogBuffer());
		assertTrue(loader.load(file));
		return loader;
	}

	static String resource(String name) throws Exception {
		// Names are resolved from the classpath root. Going through the URI yields a file system
		// path that load can open.
		return Paths.get(GenericXmlLoaderTest.class.getResource("/" + name).toURI()).toString();
	}

	static Person person(GenericXmlLoader loader, String id) {
		// get() throws when no person has the id, which fails the test.
		return Arrays.stream(loader.getPeople()).filter(p -> p.getId().equals(id)).findFirst().get();
	}

	@Test
	void gedcomXmlGivesPeopleParentsAndTheMarriageDate() throws Exception {
		GenericXmlLoader loader = load(resource("gedcom.xml"));
		assertEquals(3, loader.getPeople().length);
		Person william = person(loader, "I3");
		// GEDCOM names come out with a leading space before the joined name parts.
		assertEquals(" William Smith", william.getName());
		assertEquals("02/04/1876", william.getBorn());
		assertEquals(" ", william.father.getBorn());
		assertEquals(" John Smith", william.father.getName());
		assertEquals(" Mary Brown", william.mother.getName());
		Marriage marriage = loader.getMarriages()[0];
		// The marriage date keeps its qualifier and prints as "About 1875".
		assertEquals("I1 I2 About 1875", marriage.husband.getId() + " " + marriage.wife.getId() + " " + marriage.date);
	}

	@Test
	void familyTreeXmlGivesParentsAndTheMarriage() throws Exception {
		GenericXmlLoader loader = load(resource("family_tree.xml"));
		for (String child : List.of("P3", "P4")) {
			// family_tree names put the family name first. Both children must share the same
			// father and mother.
			assertEquals("Smith John", person(loader, child).father.getName());
			assertEquals("Brown Mary", person(loader, child).mother.getName());
		}
		assertEquals("1850", person(loader, "P1").getBorn());
		Marriage marriage = loader.getMarriages()[0];
		assertEquals("P1 P2 1875", marriage.husband.getId() + " " + marriage.wife.getId() + " " + marriage.date);
	}

	@Test
	void textThatTheParserSplitsStaysWhole() throws Exception {
		// Character and entity references can make a SAX parser deliver one text node in several
		// pieces. The name must still come out whole, as "John" and "Sm&ith Jones".
		Path gedcom = Files.writeString(tmp.resolve("gedcom.xml"), "<GEDCOM><IndividualRec Id='I1'>"
			+ "<IndivName><NamePart>Jo&#104;n</NamePart><NamePart>Sm&amp;ith Jones</NamePart></IndivName>"
			+ "<Gender>M</Gender></IndividualRec></GEDCOM>");
		assertEquals(" John Sm&ith Jones", person(load(gedcom.toString()), "I1").getName());
		// The spaces around " Jo&#104;n Paul " are trimmed, and the date split by a reference
		// still reads as 1850.
		Path tree = Files.writeString(tmp.resolve("tree.xml"), "<family_tree><person idno='P1'><sex>M</sex><name>"
			+ "<given_names> Jo&#104;n Paul </given_names><family_name>Sm&amp;ith</family_name></name>"
			+ "<event type='birth'><date>18&#53;0</date></event></person></family_tree>");
		Person john = person(load(tree.toString()), "P1");
		assertEquals("Sm&ith John Paul 1850", john.getName() + " " + john.getBorn());
	}

	@Test
	void handlersRejectUnknownElementsNestedPeopleAndMissingIds() throws Exception {
		// Each case pairs a bad document with the exact SAXException message it must raise, either
		// a PARSE ERROR or a SEMANTIC ERROR.
		String[][] cases = {
			{"<ftml><people><persons/></people></ftml>", "PARSE ERROR: unrecognised element persons"},
			{"<ftml><people><person id='a' sex='male'><person id='b'/></person></people></ftml>",
				"SEMANTIC ERROR: <person> with Person already open"},
			{"<ftml><marriages><marriage husband='nobody'/></marriages></ftml>",
				"SEMANTIC ERROR: Person with id='nobody' does not exist"},
			{"<family_tree><person><sex>M</sex></person></family_tree>", "PARSE ERROR: Person with no idno attribute"},
			{"<family_tree><person idno='a'><event type='birth'><event type='death'/></event></person></family_tree>",
				"SEMANTIC ERROR: <EVENT> with Event already open"}};
		for (String[] bad : cases) {
			Path file = Files.writeString(tmp.resolve("bad.xml"), bad[0]);
			LogBuffer log = new LogBuffer();
			assertFalse(new GenericXmlLoader(log).load(file.toString()));
			// The whole log must be just this one FATAL line with its trailing newline.
			assertEquals("FATAL: SAXException: " + bad[1] + "\n", log.getMessages());
		}
	}

	static String describe(GenericXmlLoader loader) {
		// People are sorted by id so the comparison does not depend on load order. A missing
		// parent prints as "-", and marriages follow in loader order, one per line.
		return Arrays.stream(loader.getPeople()).sorted(Comparator.comparing(Person::getId))
			.map(p -> p.getId() + " " + p.getName() + " " + p.getBorn() + " " + p.getDied() + " "
				+ (p.father == null ? "-" : p.father.getId()) + " " + (p.mother == null ? "-" : p.mother.getId()))
			.collect(Collectors.joining("\n"))
			+ Arrays.stream(loader.getMarriages()).map(m -> "\n" + m.husband.getId() + "=" + m.wife.getId() + " " + m.date)
				.collect(Collectors.joining());
	}

	@Test
	void writtenPeopleAndMarriagesReadBackTheSame() throws Exception {
		GenericXmlLoader original = load(resource("family.ftml"));
		assertEquals("[Smith Alice]", Arrays.toString(original.getInvertedRoots()));
		person(original, "KatLon0").setForenames("Kate & \"Kit\" <Jr>");
		Path file = tmp.resolve("written.ftml");
		// Try-with-resources closes the writer, so the file is fully flushed before it is loaded
		// again.
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file))) {
			out.println("<ftml><people>");
			for (Person person : original.getPeople()) {
				person.write(out);
			}
			out.println("</people><marriages>");
			for (Marriage marriage : original.getMarriages()) {
				marriage.write(out);
			}
			out.println("</marriages></ftml>");
		}
		String before = describe(original);
		// The spot checks cover a full date, a year-only death, a range death with no parents, and
		// an About birth. They confirm the comparison below is not between two empty descriptions.
		assertTrue(before.contains("GeoSmi0 Smith George 10/01/1901 1970 WilSmi0 EliJon0"));
		assertTrue(before.contains("EliJon0 Jones Elizabeth 1878 Between 1944 and 1946 - -"));
		assertTrue(before.contains("AnnSmi0 Smith Ann About 1879 1950 JohSmi0 MarBro0"));
		assertEquals(before, describe(load(file.toString())));
	}
}
