/*
 * Turns date text into the DateBase kinds and does the Calendar arithmetic behind AbsoluteDate
 * spans. toDateBase tries five shared SimpleDateFormat patterns in a fixed order and keeps the
 * first that parses; a full day with no qualifier becomes an AbsoluteDate, anything else an
 * ApproxDate carrying the qualifier. difference gives whole years between two Calendars, and
 * differenceString picks days, weeks, months or years by the size of the gap.
 */
package com.lanravo.familytree.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

// utility functions for handling Dates
public class DateUtil {
    static ResourceBundle res = ResourceBundle.getBundle ("FamilyTree");   

    public static DateFormat ddmmyyyy, mmyyyy, ddmmmyyyy, mmmyyyy, yyyy;
    
    static {
        ddmmyyyy = new SimpleDateFormat ("dd/MM/yyyy");
        mmyyyy = new SimpleDateFormat ("MM/yyyy");
        ddmmmyyyy = new SimpleDateFormat ("dd MMM yyyy");
        mmmyyyy = new SimpleDateFormat ("MMM yyyy");
        yyyy = new SimpleDateFormat ("yyyy");
    }
    
    /**
     * The parse loop tries these by index, and each switch case below must use the format at its
     * own index.
     */
    public static DateFormat[] formats = 
    						{ddmmyyyy, mmyyyy, ddmmmyyyy, mmmyyyy, yyyy};

    // analyse the incoming text and return a DateBase for it
    public static DateBase toDateBase (String str)
        throws DateException {
        return toDateBase (str, ApproxDate.NONE, 0);
    }
    
    // analyse the incoming text and return a DateBase for it;
    // a full date without before/after/about becomes an AbsoluteDate
    public static DateBase toDateBase (String str, int befAftAbt, int line)
        throws DateException {
        
        // Null text yields null rather than an exception.
        if (str == null) {
            return null;
        } 
        
        DateBase ret = null;
        Calendar cal;

    // dd/mm/yyyy, mm/yyyy, dd MMM yyyy, MMM yyyy, yyyy
        for (int n = 0; ret == null && n < formats.length; n++) {
        	try {
                // A fresh Calendar for every attempt keeps fields from an earlier parse out of the
                // next one.
                cal = Calendar.getInstance ();
				switch (n) {
				case 0:
	                // Parse may stop before the end of the text, but 12/1900 still fails here for
	                // want of a second slash and is then matched as mm/yyyy.
	                Date date = ddmmyyyy.parse (str);
	                cal.setTime (date);
	    			if (befAftAbt == ApproxDate.NONE) {
	    				ret =  new AbsoluteDate (cal);
	    			} else {
	    				// Calendar months run from 0, hence the +1 for the 1-based ApproxDate
	    				// field.
	    				ret = new ApproxDate (cal.get (Calendar.DAY_OF_MONTH),
	    				cal.get (Calendar.MONTH) + 1,
	    				cal.get (Calendar.YEAR));
	    				( (ApproxDate) ret).setBeforeAfterAbout (befAftAbt);
	    			}
					break;
				case 1:
	                date = mmyyyy.parse (str);
	                cal.setTime (date);
	                // With no day known the result is always an ApproxDate, even when the
	                // qualifier is NONE.
	                ret = new ApproxDate (cal.get (Calendar.MONTH) + 1,
	                cal.get (Calendar.YEAR));
	                ( (ApproxDate) ret).setBeforeAfterAbout (befAftAbt);
					break;
				case 2:
	                date = ddmmmyyyy.parse (str);
	                cal.setTime (date);
	    			if (befAftAbt == ApproxDate.NONE) {
	    				ret = new AbsoluteDate (cal);
	    			} else {
	    				ret = new ApproxDate (cal.get (Calendar.DAY_OF_MONTH),
	    				cal.get (Calendar.MONTH) + 1,
	    				cal.get (Calendar.YEAR));
	    				( (ApproxDate) ret).setBeforeAfterAbout (befAftAbt);
	    			}
					break;
				case 3:
	                date = mmmyyyy.parse (str);
	                cal.setTime (date);
	                ret = new ApproxDate (cal.get (Calendar.MONTH) + 1,
	                cal.get (Calendar.YEAR));
	                ( (ApproxDate) ret).setBeforeAfterAbout (befAftAbt);
					break;
				case 4:
					// Since parse can ignore trailing text, only all-digit strings are read as a
					// bare year.
					if(str.matches ("[0-9]+")) {
		                date = yyyy.parse (str);
		                cal.setTime (date);
		                ret = new ApproxDate (cal.get (Calendar.YEAR));
		                ( (ApproxDate) ret).setBeforeAfterAbout (befAftAbt);
					}
					break;
				}
        	} catch (Exception ex) {
        		
        	}
        }

        // Every format failed; a nonzero line number is put into the message.
        if (ret == null) {
            if (line != 0) {
                throw new DateException ("PARSE ERROR: " + line + ": Cannot parse date \"" + str + "\"");
            }
            throw new DateException ("PARSE ERROR: Cannot parse date \"" + str + "\"");
            
        }
        
        return ret;
    }
    
    public static String toString (Calendar cal) {
        if (cal != null) {
            return ddmmyyyy.format (cal.getTime ());
        }
        
        return " ";
    }
    
    // for given two dates return an approximation of the number 
    // of years between them
    public static int difference (Calendar start, Calendar end) {
        
        // Compares day of year to see whether the end anniversary is reached: start day 200 of
        // 1900 and end day 150 of 1930 give 30 - 1 = 29.
        int years = end.get (Calendar.YEAR) - start.get (Calendar.YEAR);
        int days = end.get (Calendar.DAY_OF_YEAR) - start.get (Calendar.DAY_OF_YEAR);
        
        if (days >= 0) {
            return years;
        } 
        return years - 1;
    }
    
 // for given two dates return an approximation of the difference
    public static String differenceString (Calendar start, Calendar end) {
    	
    	// Counts every year as 365 days, so leap days are ignored.
    	long startdays
    	= start.get (Calendar.YEAR) * 365 + start.get (Calendar.DAY_OF_YEAR);
        
        long enddays = 
        	end.get (Calendar.YEAR) * 365 + end.get (Calendar.DAY_OF_YEAR);
    	
        long diff = enddays - startdays;
        
        // less than 2 weeks = days
        if (diff < 14) {
        	return diff + " " + res.getString ("days");
        } 
        
        // less than 2 months = weeks
        if (diff < 62) {
        	return diff / 7
        	+ " " + res.getString ("weeks");
        }
        
        // less than 2 years = months
        if (diff < 730) {
        	// For example 40 days above gives 5 weeks, 400 days gives 400 * 12 / 365 = 13 months,
        	// and 800 days falls through to 800 / 365 = 2 years.
        	return (diff * 12 / 365)
        	+ " " + res.getString ("months");
        }
       
        // 2 years or more = years
    	return Long.toString (diff / 365);

    }
}
