/*
 * Checks how DateUtil.toDateBase reads day/month/year, month/year and year-only text, with or
 * without a qualifier such as ApproxDate.ABOUT. It also checks how the resulting dates and
 * DateRange objects print, and how DateBase.difference and DateBase.differenceString measure the
 * gap between two dates. Each test builds its dates through the two date helpers, which pass text
 * straight to toDateBase.
 */
package com.lanravo.familytree.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class DateTest {

	static DateBase date(String text) throws DateException {
		return DateUtil.toDateBase(text);
	}

	static DateBase date(String text, int qualifier) throws DateException {
		return DateUtil.toDateBase(text, qualifier, 0);
	}

	@Test
	void toDateBaseReadsEachFormAndRejectsOthers() throws Exception {
		assertInstanceOf(AbsoluteDate.class, date("12/03/1850"));
		assertEquals("12/03/1850", date("12 Mar 1850").toString());
		assertInstanceOf(AbsoluteDate.class, date("12 Mar 1850"));
		assertEquals("03/1850", date("03/1850").toString());
		assertEquals("03/1850", date("Mar 1850").toString());
		// Months are zero-based: "Mar" gives 2. A year-only date has no month and reports -1.
		assertEquals(2, date("Mar 1850").getMonth());
		assertEquals("1850", date("1850").toString());
		assertEquals(-1, date("1850").getMonth());
		assertEquals("About 12/03/1850", date("12/03/1850", ApproxDate.ABOUT).toString());
		assertNull(date(null));
		assertEquals("PARSE ERROR: Cannot parse date \"1850abc\"",
			assertThrows(DateException.class, () -> date("1850abc")).getMessage());
		assertEquals("PARSE ERROR: 7: Cannot parse date \"spring\"",
			assertThrows(DateException.class, () -> DateUtil.toDateBase("spring", ApproxDate.NONE, 7)).getMessage());
	}

	@Test
	void approximateDatesAndRangesReadAsText() throws Exception {
		// Qualifiers add a word to the full text and a sign to the year string: BEFORE gives
		// "Before" and "<", AFTER gives "After" and ">", and ABOUT gives "~".
		assertEquals("Before 03/1850 <1850", date("03/1850", ApproxDate.BEFORE) + " " + date("03/1850", ApproxDate.BEFORE).getYearString());
		assertEquals("After 1850 >1850", date("1850", ApproxDate.AFTER) + " " + date("1850", ApproxDate.AFTER).getYearString());
		assertEquals("~1850", date("1850", ApproxDate.ABOUT).getYearString());
		DateRange years = new DateRange(date("1850"), date("03/1855"));
		assertEquals("Between 1850 and 03/1855 1850-1855 -1", years + " " + years.getYearString() + " " + years.getYear());
		DateRange months = new DateRange(date("03/1850"), date("20/03/1850"));
		assertEquals("1850 1850 2", months.getYearString() + " " + months.getYear() + " " + months.getMonth());
	}

	@Test
	void differencesCountYearsAndNameTheirPrecision() throws Exception {
		// Only whole years count: 10/06/1900 to 05/06/1950 is five days short of the 50th
		// anniversary, so 49. A start month of 06 against an end month of 04 also gives 49, while
		// a year-only end gives 50. Any qualifier or range yields -1.
		assertEquals(49, DateBase.difference(date("10/06/1900"), date("05/06/1950")));
		assertEquals(50, DateBase.difference(date("10/06/1900"), date("10/06/1950")));
		assertEquals(49, DateBase.difference(date("06/1900"), date("04/1950")));
		assertEquals(50, DateBase.difference(date("06/1900"), date("1950")));
		assertEquals(-1, DateBase.difference(date("1900", ApproxDate.ABOUT), date("1950")));
		assertEquals(-1, DateBase.difference(date("1900"), date("1950", ApproxDate.BEFORE)));
		assertEquals(-1, DateBase.difference(new DateRange(date("1850"), date("1852")), date("1920")));

		// Short gaps are named in a smaller unit: 1 Jan to 11 Jan is "10 days", 31 days is "4
		// weeks", 1 Jan to 10 Apr is "3 months", and 06/1900 to 12/1901 is "18 months". Whole
		// years print as a bare number.
		assertEquals("10 days", DateBase.differenceString(date("01/01/1900"), date("11/01/1900")));
		assertEquals("4 weeks", DateBase.differenceString(date("01/01/1900"), date("01/02/1900")));
		assertEquals("3 months", DateBase.differenceString(date("01/01/1900"), date("10/04/1900")));
		assertEquals("50", DateBase.differenceString(date("01/01/1900"), date("01/01/1950")));
		assertEquals("18 months", DateBase.differenceString(date("06/1900"), date("12/1901")));
		// Qualifiers bound the gap: ABOUT gives "About", a BEFORE start with an AFTER end gives
		// "At least", and a BEFORE end gives "At most". Null comes back when both ends are BEFORE,
		// when the ends are reversed, or when one end is a range.
		assertEquals("About 50", DateBase.differenceString(date("1900", ApproxDate.ABOUT), date("1950")));
		assertEquals("At least 50", DateBase.differenceString(date("1900", ApproxDate.BEFORE), date("1950", ApproxDate.AFTER)));
		assertEquals("At most 50", DateBase.differenceString(date("1900"), date("1950", ApproxDate.BEFORE)));
		assertNull(DateBase.differenceString(date("1900", ApproxDate.BEFORE), date("1950", ApproxDate.BEFORE)));
		assertNull(DateBase.differenceString(date("1950"), date("1900")));
		assertNull(DateBase.differenceString(date("1850"), new DateRange(date("1900"), date("1905"))));
	}
}
