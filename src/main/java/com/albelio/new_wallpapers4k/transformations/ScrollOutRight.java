/*
 * Scrolls a view's content from the offset given to setStartPoint back to scrollX 0, with alpha
 * held at 1.
 */
package com.albelio.new_wallpapers4k.transformations;

import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ScrollOutRight extends BaseViewAnimator {

    private int scrollx;

    public ScrollOutRight() {
    }

    public void setStartPoint(int startPoint) {
        scrollx = startPoint;
    }

    @Override
    public void prepare(View target) {

        int screenWidth = ((ViewGroup) target.getParent()).getWidth();
        int viewWidth = target.getLeft();

        // Always ends at 0, so a start of 420 scrolls back 420 pixels; without setStartPoint the
        // start is 0 and nothing moves.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 1),
                ObjectAnimator.ofInt(target, "scrollX", scrollx,0)
        );
    }
}
