package com.lanravo.familytree.timeline;

import com.lanravo.familytree.Person;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Draws each person as one row: the name on the left, then a bar or marker placed on a year axis
 * at XSCALE pixels per year.
 */
public class TLDiagram extends JComponent  {
	
	static  ResourceBundle res = ResourceBundle.getBundle("Timeline");
    private String          _title    = res.getString("Timeline");
	private Person[] 		_people;			// People shown in diagram
	private int				_minYear;			// Earliest dated entry
	private int				_maxYear;			// Latest dated entry
	private Rectangle		_bounds = new Rectangle();	// Rectangle bounding diagram
	private Font			_font = new Font("Helvetica",Font.PLAIN,9);
	private Font            _titleFont = new Font("TimesRoman",Font.ITALIC,24);
	private FontMetrics 	_metrics = getFontMetrics(_font);
	private FontMetrics 	_titleMetrics = getFontMetrics(_titleFont);

	private TLSignificantEvent[] _sigEvents = {
		new TLSignificantEvent(1841, 0, res.getString("Census_1841")),
		new TLSignificantEvent(1871, 0, res.getString("Census_1871")),
		new TLSignificantEvent(1901, 0, res.getString("Census_1901")),
		new TLSignificantEvent(1914, 4, res.getString("World_War_I")),
		new TLSignificantEvent(1939, 5, res.getString("World_War_II"))};

	private static final int	XSCALE = 3;
	/**
	 * YSCALE and _yBase are static, so every TLDiagram shares the row height and text drop set by
	 * the latest setData call.
	 */
	private static	     int	YSCALE = 5;
	private static	     int	_yBase = 4;			// Drop from the top to draw text

	private static final int	XINC = 10;		 	// Number of years between axis ticks

	// ---------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------
	public TLDiagram()
	{
		setBackground(Color.white);
		this.addMouseMotionListener(new java.awt.event.MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				TLSignificantEvent se = null;
				int year;

				if (e.getX() > _bounds.x && e.getX() < (_bounds.x + _bounds.width) &&
						e.getY() > _bounds.y && e.getY() < (_bounds.y + _bounds.height))
				{
					// Look up the year under the mouse position
					year = _minYear + (e.getX() - _bounds.x) / XSCALE;
					for (TLSignificantEvent se_ : _sigEvents)
					{
						if (se_.isInRange(year))
						{
							se = se_;
							break;
						}
					}

					// That failed, so let's look a bit to the left, and then to the right
					if (se == null)
					{
						// Retrying one pixel either side lets a pointer just off a year boundary
						// still hit a single-year event, which is drawn as a one-pixel line.
						year = _minYear + (e.getX() - _bounds.x - 1) / XSCALE;
						for (TLSignificantEvent se_ : _sigEvents)
						{
							if (se_.isInRange(year))
							{
								se = se_;
								break;
							}
						}
					}
					if (se == null)
					{
						year = _minYear + (e.getX() - _bounds.x + 1) / XSCALE;
						for (TLSignificantEvent se_ : _sigEvents)
						{
							if (se_.isInRange(year))
							{
								se = se_;
								break;
							}
						}
					}
				}

				// The first match in _sigEvents order wins; null clears the tip when nothing is
				// under the pointer.
				setToolTipText(se != null ? se.getName() : null);
			}
		});
		// Non-null text here registers the component for tooltips before the first event is found.
		setToolTipText(" ");
	}

	/**
	 * Computes the year range, row layout and preferred size; people must not be null, and the
	 * Person objects are kept, not copied.
	 */
	public void setData(Person[] people)
	{
		_people = people;
		YSCALE = _metrics.getHeight();
		_yBase = _metrics.getAscent() - 2;

		// Figure out how much space we need
		int maxYear = 0;
		// Start values that any real year replaces; with no dated entries _minYear ends at 9990
		// and _maxYear at 10.
		int minYear = 9999;
		// The names column is never narrower than 140 pixels.
		int namewidth = 140;
		for (Person p:people)
		{
			int year;

			year = p.getBornYear();
			// Both 0 and -1 count as an unknown year here.
			if (year != 0 && year != -1)
			{
				minYear = Math.min(minYear, year);
				maxYear = Math.max(maxYear, year);
			}
			year = p.getDiedYear();
			if (year != 0 && year != -1)
			{
				maxYear = Math.max(maxYear, year);
				minYear = Math.min(minYear, year);
			}

			if (_metrics.stringWidth(p.getName()) > namewidth)
				namewidth = _metrics.stringWidth(p.getName());
		}

		// Rounds down and up to whole decades, e.g. 1843..1897 gives 1840..1900; a maximum already
		// on a decade, such as 1900, still moves up to 1910.
		_minYear = minYear - minYear % XINC;
		_maxYear = (maxYear - maxYear % XINC) + XINC;

		// Leaves two title-line heights above the first row for the title.
		_bounds.y = _titleMetrics.getHeight()*2;
		_bounds.x = namewidth + 6;
		_bounds.width = (_maxYear - _minYear) * XSCALE;
		_bounds.height = (people.length * YSCALE);

		// The "XXXX" width leaves room for a year label at the last tick, and 32 pixels below hold
		// the axis labels.
		Dimension size = new Dimension((_bounds.x + _bounds.width + _metrics.stringWidth("XXXX") + 3), (_bounds.y + 32 + _bounds.height));
		setMaximumSize(size);
		setPreferredSize(size);
	}

	/*
	 *  Paint the timeline diagram at the given scaling factor.
	 *  The scaling factor is used to scale up/down the bounding rectangle as required.
	 */
	public void paint(Graphics g, double fac, Font font) {
		// Scale a rectangle indicating where stuff should be drawn to a measure based on the scaling factor.
		Rectangle facbounds = new Rectangle((int)(_bounds.x * fac), (int)(_bounds.y * fac), (int)(_bounds.width * fac), (int)(_bounds.height * fac));

		// This section of the method will draw the timeline title
		// 1) set colour to black, set font type
		g.setColor(Color.black);
		g.setFont(_titleFont.deriveFont((float)(_titleFont.getSize() * fac)));
		// 2) Draw String, with position calculated by centering it on the page and dropping it so that all of the string appears above the timeline
		g.drawString(_title, (int)((_bounds.width/2 - (_titleMetrics.stringWidth(_title)/2)) * fac), (int)(((_titleMetrics.getHeight()/2) + _titleMetrics.getAscent()) * fac));

		// This section of the method will draw the x and y axes of the grid
		g.setColor(Color.black);
		g.drawLine(facbounds.x, facbounds.y, facbounds.x, facbounds.y + facbounds.height);
		g.drawLine(facbounds.x, facbounds.y + facbounds.height, facbounds.x + facbounds.width, facbounds.y + facbounds.height);

		g.setFont(font);

		// This section of the method will draw the intervals along the x axis
		// 1) Initialize Y Variable to constant y value along which intervals will be drawn
		int fy = (int)((_bounds.y + _bounds.height) * fac);
		// 2) Loop between min and max years (ensuring that they are multiples of ten (see setData)
		for (int y = _minYear; y <= _maxYear; y += XINC)
		{
			// 3) calculate the value of x along which the interval will be drawn
			int fx = (int)((_bounds.x + ((y - _minYear) * XSCALE)) * fac);
			// 4) draw a short tick line below the axis
			g.drawLine(fx, fy, fx, fy + 2);
			// 5) If this point is on a factor of one hundred, draw the point's value below the timeline
			if (y % 100 == 0)
			{
				// Only century ticks get a year label, drawn one row height below the axis.
				g.drawString(Integer.toString(y), fx, fy + (int)(YSCALE * fac));
			}
		}

		// This section of the method will draw the Timeline's significant dates
		// 1) set colour of events to gray
		g.setColor(Color.gray);
		// 2) loop between significant events in TLSignificantEvent array sigEvents
		for (TLSignificantEvent se : _sigEvents)
		{
			// 3) if the event is between the minimum and maximum years, check to see if its a span and draw it with either block or line
			if (se.getYear() >= _minYear && se.getYear() <= _maxYear)
			{
				// Only events whose start year is in range are drawn: a gray block spanning the
				// duration, or a single line for a one-year event.
				int fx = (int)((_bounds.x + ((se.getYear() - _minYear) * XSCALE)) * fac);
				if (se.getDuration() > 0)
					g.fillRect(fx, facbounds.y, (int)(se.getDuration() * XSCALE * fac), facbounds.height);
				else
					g.drawLine(fx, facbounds.y, fx, fy);
			}
		}

		// This section of the method will draw a line for each person in the diagram
		if (_people != null)
		{
			// This loop will draw the individuals' lines
			for (int i = 0; i < _people.length; i++)
			{
				// 1) Set Y Value along which loop will be drawn
				fy = (int)((_bounds.y + (i * YSCALE)) * fac);
				// 2) Initialize colour to black
				g.setColor(Color.black);
				// 3) draw name of individual on line in black
				g.drawString(_people[i].getName(), 3, fy + _yBase);
				// 4) draw a lifespan bar if both years are known, otherwise a marker at the known year;
				// as in setData, 0 and -1 are unknown years
				if (_people[i].getBornYear() > 0 && _people[i].getDiedYear() > 0)
				{
					// Each bar is YSCALE - 3 high, leaving a gap between rows.
					int fx = (int)((_bounds.x + ((_people[i].getBornYear() - _minYear) * XSCALE)) * fac);
					g.setColor(Color.blue);
					// A non-positive age draws a thin line, since a zero-width rectangle would
					// show nothing.
					if (_people[i].getAge() > 0)
						g.fillRect(fx, fy, (int)(_people[i].getAge() * XSCALE * fac), (int)((YSCALE - 3) * fac));
					else
						g.drawLine(fx, fy, fx, fy + (int)((YSCALE - 3) * fac));
				}
				else if (_people[i].getBornYear() > 0)
				{
					// Birth only gives a blue square; death only gives a black one.
					int fx = (int)((_bounds.x + ((_people[i].getBornYear() - _minYear) * XSCALE)) * fac);
					g.setColor(Color.blue);
					g.fillRect(fx, fy, (int)((YSCALE - 3) * fac), (int)((YSCALE - 3) * fac));
				}
				else if (_people[i].getDiedYear() > 0)
				{
					int fx = (int)((_bounds.x + ((_people[i].getDiedYear() - _minYear) * XSCALE)) * fac);
					g.setColor(Color.black);
					g.fillRect(fx, fy, (int)((YSCALE - 3) * fac), (int)((YSCALE - 3) * fac));
				}
			}
		}
	}

	/** Draw the timeline diagram to the screen */
	public void paint(Graphics g)
	{
		// The screen is drawn at scale 1 with the 9-point font.
		paint(g, 1.0, _font);
	}

	/** Draw the timeline diagram to the printJob */
	public void print(Graphics g, Dimension pageSize)
	{
		Font f;

		// Uses the same width as the preferred size, so the whole diagram fits the page; the
		// smaller of the two factors keeps the aspect ratio.
		double xfac = (double)pageSize.width/(_bounds.x + _bounds.width + _metrics.stringWidth("XXXX") + 3);
		double yfac = (double)pageSize.height/(_bounds.y + _bounds.height + YSCALE*2);
		double fac = Math.min(xfac, yfac);

		// The label font shrinks or grows with the page scale; (int) truncates, e.g. fac 0.5 gives
		// 4 points.
		f = new Font("Helvetica",Font.PLAIN,(int)(9*fac));
		paint(g, fac, f);
	}
}
