package app.particles;

/**
 * Mutable 2-D point or vector, used for touch points and for particle motion.
 */
public class TouchPoint {
    public float x;
    public float y;

    public TouchPoint() {
    }

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(TouchPoint other) {
        x = other.x;
        y = other.y;
    }

    public void add(TouchPoint other) {
        x += other.x;
        y += other.y;
    }

    public void scale(float factor) {
        x *= factor;
        y *= factor;
    }
}
