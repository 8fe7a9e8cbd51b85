/*
 * Shows a particle animation as this view's background and passes live finger positions to it.
 * Each pointer gets one TouchPoint stored in a map keyed by pointer id. After every change, the
 * map's values are copied into touchPointList and handed to the drawable through setPoints. When
 * the view becomes visible, a repeating 3-second animator drives the drawable's frames; hiding or
 * detaching the view cancels it. spawnParticles adds bursts of eight particles with random
 * textures and velocities.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.widget.ParticleLoaderDrawable;

import java.util.ArrayList;
import java.util.HashMap;

import app.particles.Particle;
import app.particles.TouchPoint;

public class ParticleView extends View {

    /**
     * Doubles as the view's background, so it is drawn and sized with the view.
     */
    public ParticleLoaderDrawable particleSystem;

    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, TouchPoint> touchPoints = new HashMap<>();

    /**
     * Reused list passed to setPoints; it is cleared and refilled from touchPoints on each change,
     * so its order follows the HashMap.
     */
    public ArrayList<TouchPoint> touchPointList = new ArrayList<>();

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        particleSystem = new ParticleLoaderDrawable(this.getResources().getDisplayMetrics().density);
        setBackground(particleSystem);
    }


    public void spawnParticles(float px, float py) {
        // The cap is checked only once before the burst: at 100 particles eight more are added,
        // giving 108, while at 101 nothing is added.
        if (particleSystem.particles.size() > 100) return;
        for (int i = 0; i < 8; i++) {
            int width = particleSystem.getBounds().width();
            int height = particleSystem.getBounds().height();

            float x = (float) (Float.isNaN(px) ? (Math.random() * width) : px);
            float y = (float) (Float.isNaN(py) ? (Math.random() * height) : py);
            // Math.random() is below 1, so tex is an index from 0 to 7.
            int tex = (int) (Math.random() * 8);

            Particle p = new Particle(x, y, i, tex, particleSystem.particleSize);
            // setPosition then moves the particle to a random point inside the drawable's bounds.
            x = (float) (Math.random() * width);
            y = (float) (Math.random() * height);
            p.setPosition(x, y);

            // Each velocity component falls in [-10, 10) times particleSize; with particleSize 2
            // that is [-20, 20).
            x = (float) ((Math.random() * 20 - 10) * particleSystem.particleSize);
            y = (float) ((Math.random() * 20 - 10) * particleSystem.particleSize);
            p.velocity.x = x;
            p.velocity.y = y;

            p.life = 500.0f;

            particleSystem.particles.add(p);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            // Returning false while disabled lets the gesture go to the parent.
            return false;
        }

        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        TouchPoint point;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // An id that is already tracked keeps its existing point instead of getting a
                // second one.
                point = touchPoints.get(pointerId);

                if (point == null) {
                    point = new TouchPoint(event.getX(pointerIndex), event.getY(pointerIndex));
                    touchPoints.put(pointerId, point);
                }
                touchPointList.clear();
                touchPointList.addAll(touchPoints.values());
                particleSystem.setPoints(touchPointList);
                return true;
            case MotionEvent.ACTION_MOVE:
                final int pointerCount = event.getPointerCount();
                // getX(p) and getY(p) take the pointer index, while the map is keyed by id, so
                // each index is turned into its id first.
                for (int p = 0; p < pointerCount; p++) {
                    point = touchPoints.get(event.getPointerId(p));
                    if (point != null) {
                        float x = event.getX(p);
                        float y = event.getY(p);
                        point.x = x;
                        point.y = y;
                        touchPointList.clear();
                        touchPointList.addAll(touchPoints.values());
                        particleSystem.setPoints(touchPointList);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends every pointer at once, so the drawable receives an empty list.
                touchPoints.clear();
                touchPointList.clear();
                touchPointList.addAll(touchPoints.values());
                particleSystem.setPoints(touchPointList);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                point = touchPoints.get(pointerId);
                if (point != null) {
                    touchPoints.remove(pointerId);
                }
                touchPointList.clear();
                touchPointList.addAll(touchPoints.values());
                particleSystem.setPoints(touchPointList);
                // A click is reported only when the last finger lifts, not for each one.
                if (touchPointList.isEmpty()) {
                    performClick();
                }
                return true;
            default:
                // Returning true for other actions keeps this view receiving the rest of the
                // gesture.
                return true;
        }

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Skips all animator work while particleSystem has not been set.
        if (particleSystem != null) {
            if (visibility == VISIBLE) {
                // Cancelling first keeps repeated visibility changes from stacking animations.
                // lastFrameTime restarts with each run.
                particleSystem.cancelAnimation();
                // Lazily create the endlessly repeating progress animation
                if (particleSystem.animator == null) {
                    particleSystem.animator = ObjectAnimator.ofFloat(particleSystem, ParticleLoaderDrawable.ANIMATION_FRAME, 0.0f, 1.0f);
                    particleSystem.animator.setRepeatCount(ObjectAnimator.INFINITE);
                    particleSystem.animator.setDuration(3000L);
                }
                particleSystem.lastFrameTime = System.currentTimeMillis();
                particleSystem.animator.start();
            } else {
                particleSystem.cancelAnimation();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the animator once the view leaves its window, so it no longer drives the drawable.
        particleSystem.cancelAnimation();
        super.onDetachedFromWindow();
    }
}
