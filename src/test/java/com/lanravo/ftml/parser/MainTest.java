/*
 * Starts Main as a separate Java process in a temporary folder and checks its console text and
 * exit status. One test provides a treedata.xml file and the other leaves it out.
 */
package com.lanravo.ftml.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

	@TempDir
	Path tmp;

	/**
	 * Runs the parser in its own JVM in the folder given, presses a key, checks the exit status, and
	 * returns what it printed.
	 */
	static String run(Path folder, int status) throws Exception {
		// Using the current JVM and class path lets the child find Main. The working directory
		// makes the parser read the treedata.xml placed in the given folder.
		Process parser = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), Main.class.getName())
			.directory(folder.toFile()).redirectErrorStream(true).start();
		// The newline answers the exit prompt, and closing the input stops the child from waiting
		// for more keys.
		parser.getOutputStream().write('\n');
		parser.getOutputStream().close();
		// All output is read before waitFor, so a full pipe cannot stall the child. Error output
		// is merged into it.
		String output = new String(parser.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(status, parser.waitFor());
		return output;
	}

	@Test
	void listsThePeopleOfTreedataByName() throws Exception {
		Files.writeString(tmp.resolve("treedata.xml"), "<ftml><people>"
			+ "<person id='a' sex='male' surname='Smith' forenames='John'/>"
			+ "<person id='b' sex='female' surname='Brown' forenames='Mary'/>"
			+ "</people></ftml>");
		// People are listed in file order, each indented two spaces as surname then forenames.
		assertEquals(String.join(System.lineSeparator(), "Taurus FTML Parser v0.01", "Parsed ok.", "2 people parsed.",
			"  Smith John", "  Brown Mary", "Press any key to exit"), run(tmp, 0).trim());
	}

	@Test
	void reportsAMissingTreedata() throws Exception {
		// Without the file, the parser exits with status 1 but still prints a count of zero.
		String output = run(tmp, 1);
		assertTrue(output.contains("FATAL: IOException: "), output);
		assertTrue(output.contains("0 people parsed."), output);
	}
}
