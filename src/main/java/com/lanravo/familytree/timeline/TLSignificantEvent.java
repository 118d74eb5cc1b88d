/*
 * Holds a named event for the timeline: a start year, a length in years (0 for an event of a
 * single year) and a display name.
 */
package com.lanravo.familytree.timeline;

public class TLSignificantEvent {
  int _year;
  int _duration;
  String _name;

  public TLSignificantEvent(int year, int duration, String name)
  {
    _year = year;
    _duration = duration;
    _name = name;
  }

  /**
   * Zero duration matches only the exact year; otherwise the range is half-open, so 1914 with
   * duration 4 matches 1914 to 1917.
   */
  public boolean isInRange(int year)
  {
    if (_duration == 0)
    {
      if (year == _year)
        return true;
      else
        return false;
    }
    else
    {
      if (year >= _year && year < (_year + _duration))
        return true;
      else
        return false;
    }
  }

  public int getYear()
  {
    return _year;
  }

  public int getDuration()
  {
    return _duration;
  }

  public String getName()
  {
    return _name;
  }
}
