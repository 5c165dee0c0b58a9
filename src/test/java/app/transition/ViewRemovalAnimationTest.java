/*
 * Robolectric tests of an animation that keeps a removed child attached while it fades out. The
 * helper removes the child inside a view transition; the tests check that the transition ends at
 * the next pre-draw after the fade, or through posted main-looper tasks when no frames are drawn.
 */
package app.transition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ViewRemovalAnimation. */
@RunWith(RobolectricTestRunner.class)
public class ViewRemovalAnimationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);
    private final View child = new View(activity);

    private ViewRemovalAnimation removeChild() {
        parent.addView(child);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(100);
        // startViewTransition before removeView makes the parent keep the child as a disappearing
        // view, so getParent still returns the parent until the transition ends.
        parent.startViewTransition(child);
        parent.removeView(child);
        ViewRemovalAnimation animation = new ViewRemovalAnimation(fade, parent, child);
        animation.initialize(1, 1, 1, 1);
        return animation;
    }

    @Test
    public void keepsRemovedChildWhileAnimatingThenEndsTransitionBeforeNextDraw() {
        ViewRemovalAnimation animation = removeChild();
        // Frames at 0, 100 and 200 ms all report more to draw, even past the 100 ms fade, until
        // the transition has ended.
        for (long frame = 0; frame <= 200; frame += 100) assertTrue(animation.getTransformation(frame, new Transformation()));
        assertSame(parent, child.getParent());
        parent.getViewTreeObserver().dispatchOnPreDraw();

        assertNull(child.getParent());
        assertFalse(animation.getTransformation(350, new Transformation()));
    }

    @Test
    public void endsTransitionWhenFramesStop() {
        activity.setContentView(parent);
        removeChild();
        // At most ten tasks, stopping as soon as the child is detached.
        for (int task = 0; task < 10 && child.getParent() != null; task++) shadowOf(Looper.getMainLooper()).runOneTask();

        assertNull(child.getParent());
    }
}
