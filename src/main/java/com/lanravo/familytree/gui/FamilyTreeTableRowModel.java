package com.lanravo.familytree.gui;

import com.lanravo.familytree.Female;
import com.lanravo.familytree.Male;
import com.lanravo.familytree.Person;

// FamilyTreeTableRowModel holds all the information related to a
// particular relationship in a row of the table.
// A row contains a Person plus the relationship they hold to
// another person, chosen according to their sex:
// mrel for a Male, frel for a Female and rel otherwise.

public class FamilyTreeTableRowModel {

    // constructor
    // If we don't know the gender(s), pass a null for mrel
    // and frel and a string message for 'rel'
    public FamilyTreeTableRowModel(Person person,
			      String mrel,
			      String frel,
			      String rel) {
	this.person = person;
	// The relationship is chosen once, here, from the runtime type of person. A null person is
	// neither Male nor Female and so takes rel.
	if (person instanceof Male)
	    _relationship = mrel;
	else if (person instanceof Female)
	    _relationship = frel;
	else
	    _relationship = rel;
    }

    // methods
    public String getSurname() {
	// person must be non-null; these getters dereference it directly.
	return person.getSurname();
    }

    public String getForenames() {
	return person.getForenames();
    }

    public String getRelationship() {
	return _relationship;
    }

    public String getBorn() {
	return person.getBorn();
    }

    public String getDied() {
	return person.getDied();
    }

    public String getAge() {
	// A null age string becomes "" so the table never shows null in the Age column.
	String tmp = person.getAgeString();
	if (tmp != null)
	    return tmp;
	return "";
    }

    // fields
    public Person person;
    private String _relationship;
}
