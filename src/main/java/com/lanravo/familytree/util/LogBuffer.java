/*
 * Collects log messages in memory, echoing each to standard output, and counts them per severity
 * so callers can ask afterwards whether any errors or warnings were logged.
 */
package com.lanravo.familytree.util;

// class used to buffer up log messages
public class LogBuffer {
    private StringBuffer _log = new StringBuffer ();
    
    /**
     * One counter per level, indexed by ERROR, WARNING and INFO.
     */
    private int[] _counts = new int[3];
    
    public final static int ERROR = 0;
    public final static int WARNING = 1;
    public final static int INFO = 2;
    
    
    // constructor
    public LogBuffer () {
        // initialise counts to zero
        for (int n = 0; n < _counts.length; n++) {
            _counts [n] = 0;
        }
    }
    
    public void log (int level, String msg) {
        System.out.println(msg);

    	// Messages with other levels are still printed and kept but not counted.
    	if (level >= 0 && level < _counts.length) {
            _counts [level]++;
        }
        
        // Each message gets its own newline, so getMessages returns one per line.
        _log.append (msg + "\n");
    }
    
    // return all the log messages
    public String getMessages () {
        return _log.toString ();
    }
    
    public boolean hasErrors () {
    	if (_counts [ERROR] > 0) {
            return true;
        }
        
        return false;
    }

    public boolean hasWarnings () {
    	if (_counts [WARNING] > 0) {
            return true;
        }
        
        return false;
    }
}
