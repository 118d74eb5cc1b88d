/*
 * Represents a span between two dates, displayed as the localized Between ... and ... text. It
 * reports a single year or month only when both ends agree and otherwise returns the unknown
 * markers, so the DateBase difference methods give no result for a range over several years.
 */
package com.lanravo.familytree.util;

import java.util.ResourceBundle;

 public class DateRange extends DateBase {
    static ResourceBundle res = ResourceBundle.getBundle ("FamilyTree");   
    
    private DateBase _from, _to;
    
    public DateRange (DateBase from, DateBase to) {
        _from = from;
        _to = to;
    }
    
     public String toString () {
        StringBuffer ret = new StringBuffer (res.getString ("Between"));
        
        ret.append (" ").append (_from)
            .append (" ").append (res.getString ("and"))
            .append (" ").append (_to);
        
        return ret.toString ();
        
    }
    
     public int getMonth() {
        // Both ends in March 1900 give 2; March to April 1900 gives MONTH_UNKNOWN.
        if (_from.getYear () != -1 
            && _from.getYear () == _to.getYear () 
            && _from.getMonth () != ApproxDate.MONTH_UNKNOWN 
            && _from.getMonth () == _to.getMonth ()) {
            return _from.getMonth ();
        }
        
        return ApproxDate.MONTH_UNKNOWN;
    }

    
     public int getYear() {
        if (_from.getYear () != -1 
            && _from.getYear () == _to.getYear ()) {
            return _from.getYear ();
        }
        
        return -1;
    }
    
     public String getYearString() {
        
        if (_from.getYear () != -1 
            && _from.getYear () == _to.getYear ()) {
            return Integer.toString (_from.getYear ());
        }
        
        StringBuffer ret = new StringBuffer ();
        
        
        // Raw years of each end, without their qualifiers, e.g. 1900-1905.
        ret.append (Integer.toString (_from.getYear ()))
            .append ("-").append (Integer.toString (_to.getYear ()));
        
        return ret.toString ();
    }
}
