/*
 * Holds one marriage between two persons, with an optional date and place, and writes it back as a
 * single self-closing XML marriage element.
 */
package com.lanravo.familytree;

import com.lanravo.familytree.util.DateBase;
import com.lanravo.familytree.util.DateException;
import com.lanravo.familytree.util.DateUtil;

import java.io.PrintWriter;

/**
 * Marriage data.
**/
public class Marriage {
	public Person husband;
	public Person wife;
	public DateBase date;
	public DateBase anulled;
	private String _place;
	
	public Marriage(Person husband, Person wife, DateBase date) {
		this.husband = husband;
		this.wife = wife;
		this.date = date;
	}

	/**
	 * The string is converted before the delegating call, so a DateException from
	 * DateUtil.toDateBase means no Marriage is built.
	 */
	public Marriage(Person husband, Person wife, String dstr) throws DateException {
		this(husband, wife, DateUtil.toDateBase(dstr));
	}
	
	public void setDate(String dstr) throws DateException {
		date = DateUtil.toDateBase(dstr);
	}
	
	public void setPlace(String place) {
		_place = place;
	}

	/**
	 * Write data back to XML.
	**/
	public void write(PrintWriter out) {
		// Each attribute is written only when its value is non-null; both ids and the place go
		// through Person.escape, and the date is written with its toString.
		out.print("  <marriage");
		if (husband != null) { out.print(" husband=\""+Person.escape(husband.getId())+"\""); }
		if (wife != null) { out.print(" wife=\""+Person.escape(wife.getId())+"\""); }
		if (date != null) { out.print(" date=\""+date+"\""); }
		if (_place != null) { out.print(" place=\""+Person.escape(_place)+"\""); }
		out.println(" />");
	}
}
