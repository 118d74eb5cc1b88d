/*
 * Wraps a Calendar for a fully known day, reading its year and month directly and formatting it
 * through DateUtil as dd/MM/yyyy.
 */
package com.lanravo.familytree.util;

import java.util.Calendar;

// class representing a specific day
 public class AbsoluteDate extends DateBase {
    private Calendar _date;
    
    public AbsoluteDate (Calendar date) {
        _date = date;
    }
    
    public Calendar getDate () {
        return _date;
    }
    
     public String toString () {
        return DateUtil.toString (_date);
        
     }
    
    
     /**
      * Zero-based as in Calendar (January is 0), the same scale ApproxDate.getMonth returns, so
      * DateBase can compare the two kinds.
      */
     public int getMonth() {
        return _date.get(Calendar.MONTH);
    }

    
 public int getYear() {
    return _date.get(Calendar.YEAR);
}
    public String getYearString() {
        return Integer.toString(_date.get(Calendar.YEAR));
    }    
}
