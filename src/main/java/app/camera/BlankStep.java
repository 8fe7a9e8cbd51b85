/*
 * A tutorial hint step that waits 800 ms, points at no target view, and does nothing when its hint
 * is detached.
 */
package app.camera;

public class BlankStep implements TutorialManager.HintCallback{
    public BlankStep(TutorialManager tutorialManager) {
    }

    @Override
    public long getDelay() {
        return 800;
    }
    
    @Override
    public void attachTarget(TutorialManager.HintItem hintItem) {

    }

    @Override
    public void detachTarget(TutorialManager.HintItem hintItem) {

    }
}
