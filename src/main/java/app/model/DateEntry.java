package app.model;

import java.io.Serializable;
import java.util.Calendar;

public class DateEntry implements Serializable, Comparable {
    public int priority;
    public Calendar date;
    public Calendar endDate;

    @Override
    public int compareTo(Object object) {
        DateEntry that = (DateEntry) object;
        return this.date.equals(that.date) ? 0 : this.date.before(that.date) ? 1 : -1;
    }

    public DateEntry(int priority, Calendar date, Calendar endDate) {
        this.priority = priority;
        this.date = date;
        this.endDate = endDate;
    }
}
