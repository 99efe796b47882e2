/*
 * Scrolls a view horizontally from a stored start offset to the right edge of its content, with
 * alpha held at 1. setStartPoint must be called before the animation is prepared, since prepare
 * reads the stored offset and widths.
 */
package com.albelio.new_wallpapers4k.transformations;

import android.util.Log;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ScrollOutLeft extends BaseViewAnimator {

    private int screenWidth;
    private int imageWidth;
    private int scrollx;

    public ScrollOutLeft() {

    }

    public void setStartPoint(int startPoint, int screenWidth, int imageWidth) {
        scrollx = startPoint;
        this.screenWidth = screenWidth;
        this.imageWidth = imageWidth;
    }


    @Override
    public void prepare(View target) {

        int endScrollX = scrollx;

        // For an image wider than the screen, the end is the largest scroll offset, e.g. 1500 -
        // 1080 = 420; otherwise the end equals the start and nothing moves.
        if (imageWidth > screenWidth) {
            endScrollX = (imageWidth - screenWidth);
        }

        Log.d(imageWidth + " ", endScrollX + "" + screenWidth);

        // The 1-to-1 alpha animator leaves opacity unchanged while scrollX animates.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 1),
                ObjectAnimator.ofInt(target, "scrollX", scrollx, endScrollX)
        );
    }
}
