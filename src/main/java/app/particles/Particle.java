package app.particles;

import app.widget.ConfettiDrawable;

/**
 * One loader particle: a confetti shape that moves with a velocity steered toward a target. Speed
 * and steering force grow with size, and a particle slows down as it arrives. life counts down in
 * frames; an infinite life never ends.
 */
public class Particle {

    /**
     * Shared scratch points. steerTowards leaves its result in steering.
     */
    public static final TouchPoint steering = new TouchPoint();
    public static final TouchPoint center = new TouchPoint();
    public static final TouchPoint scratch = new TouchPoint();

    public TouchPoint position;
    public TouchPoint velocity;
    public TouchPoint acceleration;
    public TouchPoint target;
    public int index;
    public ConfettiDrawable.Particle shape;
    public float rotation;
    public float rotationSpeed;
    public float life = Float.POSITIVE_INFINITY;
    public float maxSpeed;
    public float maxForce;
    public float slowingRadius;

    public Particle(float x, float y, int index, int shapeType, float size) {
        this.position = new TouchPoint(x, y);
        this.velocity = new TouchPoint();
        this.acceleration = new TouchPoint();
        this.target = new TouchPoint(x, y);
        this.index = index;
        this.shape = new ConfettiDrawable.Particle(shapeType);
        this.shape.scale = 0.1f * size;
        this.shape.x = x;
        this.shape.y = y;
        this.rotation = (float) (Math.random() * 360);
        this.rotationSpeed = (float) (Math.random() * 4 - 2);
        this.maxSpeed = 3 * size;
        this.maxForce = 0.15f * size;
        this.slowingRadius = 50 * size;
    }

    public void setTarget(float x, float y) {
        target.x = x;
        target.y = y;
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
        shape.x = x;
        shape.y = y;
    }

    /**
     * Computes the steering toward point into steering: the desired velocity points at it with
     * full speed, reduced inside the slowing radius, and the change from the current velocity is
     * limited to maxForce.
     */
    public void steerTowards(TouchPoint point) {
        float dx = point.x - position.x;
        float dy = point.y - position.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance > 0) {
            float speed = distance < slowingRadius ? maxSpeed * distance / slowingRadius : maxSpeed;
            dx = dx / distance * speed;
            dy = dy / distance * speed;
        }
        float sx = dx - velocity.x;
        float sy = dy - velocity.y;
        float force = (float) Math.sqrt(sx * sx + sy * sy);
        if (force > maxForce) {
            sx = sx / force * maxForce;
            sy = sy / force * maxForce;
        }
        steering.x = sx;
        steering.y = sy;
    }
}
