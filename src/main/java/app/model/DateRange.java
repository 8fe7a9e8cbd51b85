/*
 * Holds a type code and a from/to Calendar pair, and orders ranges by their from dates.
 */
package app.model;

import java.io.Serializable;
import java.util.Calendar;

public class DateRange implements Serializable, Comparable {
    public int type;
    public Calendar from;
    public Calendar to;

    @Override
    public int compareTo(Object object) {
        DateRange that = (DateRange) object;
        // A later from sorts first: a from before the other's gives 1. Ranges with equal from
        // compare as 0, whatever their to.
        return this.from.equals(that.from) ? 0 : this.from.before(that.from) ? 1 : -1;
    }

    public DateRange(int type, Calendar from, Calendar to) {
        this.type = type;
        this.from = from;
        this.to = to;
    }
}
