/*
 * Marks a person as female: both constructors pass straight to Person, and Person.write checks for
 * this subclass to write sex="female" in the XML.
 */
package com.lanravo.familytree;

import com.lanravo.familytree.util.DateException;

/**
 * Person of female sex.
**/
public class Female extends Person {

	public Female(String id, String surname, String forenames) {
		super(id, surname, forenames);
	}

	public Female(String id, String surname, String forenames, String bstr, String cstr, String dstr, Person mother, Person father, String doc) throws DateException {
		super(id, surname, forenames, bstr, cstr, dstr, mother, father, doc);
	}

}
