package shape;

/**
 * Base of simple shapes; kind tells which shape a subclass holds.
 */
public class ShapeBase {
    public final int kind;

    public ShapeBase(int kind) {
        this.kind = kind;
    }
}
