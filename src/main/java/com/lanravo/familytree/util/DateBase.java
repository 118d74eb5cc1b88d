/*
 * Abstract base for the date kinds: each subclass supplies a display string, a 0-based month or
 * MONTH_UNKNOWN, a year or -1 when unknown, and a short year string. The static difference and
 * differenceString measure the span between two dates; when both are AbsoluteDate they hand the
 * Calendars to DateUtil, otherwise they work only from the year and month numbers. Qualifiers on
 * ApproxDate ends make difference give -1, while differenceString turns them into About, At least
 * or At most wording from the FamilyTree bundle.
 */
package com.lanravo.familytree.util;

import java.util.ResourceBundle;

// base class for date objects
 abstract public class DateBase {
    static ResourceBundle res = ResourceBundle.getBundle ("FamilyTree");   
    
    // the number of years between two dates
     public static int difference (DateBase start, DateBase end) {
        
        // both absolute = do a proper absolute difference
        if ( (start instanceof AbsoluteDate) &&  (end instanceof AbsoluteDate)) {
            // Two full days are compared to the day by DateUtil, skipping the year and month
            // fallbacks below.
            return DateUtil.difference (
                ( (AbsoluteDate) start).getDate ()
                , ( (AbsoluteDate) end).getDate ());
        }
        
        // if one of them is not absolute, see if it is filled in or not
        if ( (start instanceof ApproxDate) 
            && ( ( (ApproxDate) start).getBeforeAfterAbout () 
            != ApproxDate.NONE)) {
            return -1;
        }
        
        if ( (end instanceof ApproxDate) 
            && ( ( (ApproxDate) end).getBeforeAfterAbout () 
            != ApproxDate.NONE)) {
            return -1;
        }
        
        // an unknown year (-1), as in a range over several years, gives no answer either
        if ( (start.getYear () == -1) || (end.getYear () == -1)) {
            return -1;
        }
        
        // can return the full year
        if ( (start.getMonth () != ApproxDate.MONTH_UNKNOWN) && (end.getMonth () != ApproxDate.MONTH_UNKNOWN)) {
            // Counts whole months and truncates to years; start March 1900 (month 2) and end
            // February 1930 (month 1) give 359 months, so 29 years.
            return ( ( (end.getYear () * 12) + end.getMonth ()) 
                - ( (start.getYear () * 12) + start.getMonth ())) / 12;
        }
        
        // With either month unknown only years count, so 1900 to 1930 gives 30.
        return end.getYear () - start.getYear ();
    }
    
    // the number of years/months/days between two dates
     public static String differenceString (DateBase start, DateBase end) {
        
        // both absolute = do a proper absolute difference
        if ( (start instanceof AbsoluteDate) &&  (end instanceof AbsoluteDate)) {
            return DateUtil.differenceString (
                ( (AbsoluteDate) start).getDate ()
                , ( (AbsoluteDate) end).getDate ());
        }
        
        // AbsoluteDate and DateRange ends have no qualifier and count as NONE.
        int startBefAftAbt = ApproxDate.NONE
           , endBefAftAbt = ApproxDate.NONE;
        
        if (start instanceof ApproxDate) {
            startBefAftAbt = ( (ApproxDate) start).getBeforeAfterAbout ();
        }
        
        if (end instanceof ApproxDate) {
            endBefAftAbt = ( (ApproxDate) end).getBeforeAfterAbout ();
        }
        
        if ( (startBefAftAbt == ApproxDate.NONE) 
            && (endBefAftAbt == ApproxDate.NONE)) {
            return monthDifferenceString (start, end);
        }
        
        // with no figure to qualify there is no answer.
        String span = monthDifferenceString (start, end);
        if (span == null) {
            return null;
        }
        
        // An approximate end on either or both sides makes the whole span approximate.
        if ( ( (startBefAftAbt == ApproxDate.ABOUT) 
            && (endBefAftAbt == ApproxDate.NONE)) 
            || ( (startBefAftAbt == ApproxDate.NONE) 
            && (endBefAftAbt == ApproxDate.ABOUT)) 
            || ( (startBefAftAbt == ApproxDate.ABOUT) 
            && (endBefAftAbt == ApproxDate.ABOUT))) {
            
            
             return (res.getString ("About"))
            + " " + span;
        }
        
        // A start before the given date or an end after it can only lengthen the span; for example
        // BEFORE 1900 to 1930 gives the At_least text and 30.
        if ( ( (startBefAftAbt == ApproxDate.BEFORE) 
            && (endBefAftAbt == ApproxDate.NONE)) 
            || ( (startBefAftAbt == ApproxDate.NONE) 
            && (endBefAftAbt == ApproxDate.AFTER)) 
            || ( (startBefAftAbt == ApproxDate.BEFORE) 
            && (endBefAftAbt == ApproxDate.AFTER))) {
            
            return (res.getString ("At_least"))
            + " " + span;
        }
        
        // A start after or an end before the given date can only shorten the span.
        if ( ( (startBefAftAbt == ApproxDate.AFTER) 
            && (endBefAftAbt == ApproxDate.NONE)) 
            || ( (startBefAftAbt == ApproxDate.NONE) 
            && (endBefAftAbt == ApproxDate.BEFORE)) 
            || ( (startBefAftAbt == ApproxDate.AFTER) 
            && (endBefAftAbt == ApproxDate.BEFORE))) {
            
            return (res.getString ("At_most"))
            + " " + span;
        }
        
        // Mixed qualifiers such as ABOUT with BEFORE, or BEFORE or AFTER on both ends, have no
        // wording.
        return null;
    }
    
    // get the difference between two dates as a string
    private static String monthDifferenceString (DateBase start, DateBase end) {
        
        // An unknown year on either side, or an end year earlier than the start year, gives no
        // span.
        if ( (start.getYear () == -1) 
            || (end.getYear () == -1) 
            || (end.getYear () < start.getYear ())) {
            return null;
        }
        
        // can return the full year
        if ( (start.getMonth () != ApproxDate.MONTH_UNKNOWN) && (end.getMonth () != ApproxDate.MONTH_UNKNOWN)) {
            
            int months = ( (end.getYear () * 12) + end.getMonth ()) 
                - ( (start.getYear () * 12) + start.getMonth ());
            
            // Spans under two years stay in months, e.g. January 1900 to June 1901 is 17 months;
            // from 24 months on whole years are given, so 30 months gives 2.
            if (months < 24) {
                return months + " " + res.getString ("months");
            }
            
            return Integer.toString (months / 12);
        }
        
        return Integer.toString (end.getYear () - start.getYear ());
    }
    
    
    public abstract String toString();
    
    
    public abstract int getMonth();

    
    public abstract int getYear();

    
    public abstract String getYearString ();   
    
}
