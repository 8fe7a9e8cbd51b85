package app.ui.bottombar;

import shape.ShapeBase;

/**
 * Holds five public float fields and passes 0 to the ShapeBase constructor.
 */
public class AnimatedPoint extends ShapeBase implements Cloneable {
    public float left, top, right, bottom, radius;

    protected AnimatedPoint() {
        super(0);
    }
}
