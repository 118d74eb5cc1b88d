/*
 * Marks a person as male: both constructors pass straight to Person, and Person.write checks for
 * this subclass to write sex="male" in the XML.
 */
package com.lanravo.familytree;

import com.lanravo.familytree.util.DateException;

/**
 * Person of male sex.
**/
public class Male extends Person {

	public Male(String id, String surname, String forenames) {
		super(id, surname, forenames);
	}

	public Male(String id, String surname, String forenames, String bstr, String cstr, String dstr, Person mother, Person father, String doc) throws DateException {
		super(id, surname, forenames, bstr, cstr, dstr, mother, father, doc);
	}

}
