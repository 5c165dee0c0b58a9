/*
 * Wraps an animation so that a view being animated out stays in its parent until the animation is
 * over, and then calls endViewTransition on the parent. Each frame passed through
 * getTransformation sets the polling flag. run, first posted by the constructor, checks that flag
 * on every pass and ends the transition once no frame has arrived since the last pass or the
 * animation has ended. After the end, getTransformation keeps asking for more frames until run has
 * set removed.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import androidx.core.view.OneShotPreDrawListener;

public final class ViewRemovalAnimation extends AnimationSet implements Runnable {

    public final ViewGroup parent;
    public boolean polling;
    public boolean ended;
    public boolean removed;
    public final View view;

    public ViewRemovalAnimation(Animation animation, ViewGroup viewGroup, View view) {
        // false keeps each added animation's own interpolator instead of one shared by the whole
        // set.
        super(false);
        this.polling = true;
        this.parent = viewGroup;
        this.view = view;
        addAnimation(animation);
        viewGroup.post(this);
    }

    @Override
    public final boolean getTransformation(long currentTime, Transformation transformation) {
        this.polling = true;
        boolean wasEnded = this.ended;
        if (wasEnded) {
            // Stays true until run has ended the transition, so the view keeps drawing its last
            // frame until it is removed.
            return !this.removed;
        }
        if (!super.getTransformation(currentTime, transformation)) {
            this.ended = true;
            // Runs this object just before the parent's next draw, so the transition ends right
            // away instead of waiting for the next posted pass.
            OneShotPreDrawListener.add(this.parent, this);
        }
        return true;
    }

    // Re-posts itself while frames keep arriving; once they stop or the animation
    // has ended, the parent's view transition is finished.
    @Override
    public final void run() {
        if (this.ended || !this.polling) {
            this.parent.endViewTransition(this.view);
            this.removed = true;
            return;
        }
        // Cleared here and set again by the next frame; if no frame has arrived by the next pass,
        // the transition is ended.
        this.polling = false;
        this.parent.post(this);
    }

    @Override
    public final boolean getTransformation(long currentTime, Transformation transformation, float f) {
        this.polling = true;
        boolean wasEnded = this.ended;
        if (wasEnded) {
            return !this.removed;
        }
        if (!super.getTransformation(currentTime, transformation, f)) {
            this.ended = true;
            OneShotPreDrawListener.add(this.parent, this);
        }
        return true;
    }
}
