package com.lanravo.familytree.util;

// exception class for date errors
public class DateException extends Exception {
    // constructor
    public DateException (String message) {
        // DateUtil.toDateBase builds the message, including the source line when one is known.
        super (message);
    }
}
