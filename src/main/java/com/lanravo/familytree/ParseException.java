/*
 * A checked exception that carries only a message text.
 */
package com.lanravo.familytree;

public class ParseException extends Exception {
	public ParseException(String msg) {
		super(msg);
	}
}
