/*
 * Holds a date of which the day, month or even year may be unknown, with an optional qualifier set
 * after construction by setBeforeAfterAbout. The month is kept 1-based (1 to 12), as DateUtil
 * passes it in, and getMonth turns it back to Calendar's 0-based scale so DateBase can compare it
 * with AbsoluteDate months. toString writes the localized qualifier word and then the known parts
 * as dd/mm/yyyy, while getYearString marks the qualifier with a single symbol before the year.
 */
package com.lanravo.familytree.util;

import java.util.ResourceBundle;

// class representing an approximate day
 public class ApproxDate extends DateBase {
    static ResourceBundle res = ResourceBundle.getBundle ("FamilyTree");   
    
    
     public static final int NONE=0;
    
     public static final int BEFORE=1;
    
     public static final int AFTER=2;
    
     public static final int ABOUT=3;
    
     /**
      * -1 marks an unknown part, and an unknown year is -1 as well.
      */
     public static final int DAY_UNKNOWN=-1;
    
     public static final int MONTH_UNKNOWN=-1;
    
    /**
     * Starts at 0, which is NONE, so no qualifier shows until setBeforeAfterAbout is called;
     * values other than 1 to 3 also print no prefix.
     */
    protected int _befAftAbt;
    private int _day, _month, _year;
    
    public ApproxDate (int year) {
        _day = DAY_UNKNOWN;
        _month = MONTH_UNKNOWN;
        _year = year;
    }
    
    public ApproxDate (int month, int year) {
        _day = DAY_UNKNOWN;
        _month = month;
        _year = year;
    }
    
    public ApproxDate (int day, int month, int year) {
        _day = day;
        _month = month;
        _year = year;
    }
    
     public void setBeforeAfterAbout (int befAftAbt) {
        _befAftAbt = befAftAbt;
    }
    
     public int getBeforeAfterAbout () {
        return _befAftAbt;
    }
    
     public String toString () {
        StringBuffer ret = new StringBuffer ();
        
        switch (_befAftAbt) {
        case BEFORE: 
            ret.append (res.getString ("Before")).append (" ");
            break;
        case AFTER: 
            ret.append (res.getString ("After")).append (" ");
            break;
        case ABOUT: 
            ret.append (res.getString ("About")).append (" ");
            break;
        }
        
        // The day is written only when the month is known too; for example ABOUT, day 5, month 3,
        // year 1901 gives the About text then 05/03/1901.
        if (_day != DAY_UNKNOWN && _month != MONTH_UNKNOWN) {
            String daystr = Integer.toString (_day);
            
            // pad with a 0
            if (daystr.length () < 2) {
                ret.append ("0");
            }
            
            ret.append (daystr).append ("/");
        }
        
        if (_month != MONTH_UNKNOWN) {
            String mthstr = Integer.toString (_month);
            
            // pad with a 0
            if (mthstr.length () < 2) {
                ret.append ("0");
            }
            
            ret.append (mthstr).append ("/");
        }
        
        ret.append (Integer.toString (_year));
        
        return ret.toString ();
    }
    
    
     public int getMonth() {
        if (_month != MONTH_UNKNOWN) {
            // Stored March is 3 and is returned as 2.
            return _month - 1;
        } else {
            return MONTH_UNKNOWN;
        }
    }

    
     public int getYear() {
        return _year;
    }
    
     public String getYearString () {
        StringBuffer ret = new StringBuffer ();
        
        // For example AFTER with year 1850 gives >1850.
        switch (_befAftAbt) {
        case BEFORE: 
            ret.append ("<");
            break;
        case AFTER: 
            ret.append (">");
            break;
        case ABOUT: 
            ret.append ("~");
            break;
        }
        
        ret.append (Integer.toString (_year));
        
        return ret.toString ();
    }      
    
}
