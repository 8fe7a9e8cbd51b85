/*
 * Plain holder of a type code, a label and a start/end pair, all set by the constructor.
 */
package app.model;

public class Option {
    public Option(int type, String label, int start, int end) {
        this.type = type;
        this.label = label;
        this.start = start;
        this.end = end;
    }

    public int type;
    public String label;
    public int start, end;
}
