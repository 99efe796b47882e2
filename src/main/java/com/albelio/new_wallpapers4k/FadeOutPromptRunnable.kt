/*
 * Fades a prompt layout out, then removes it from the layout once the animation ends.
 */
package com.albelio.new_wallpapers4k

import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout

internal class FadeOutPromptRunnable (private val prompt: LinearLayout) : Runnable {
    override fun run() {
        // The fade starts 500 ms after run and lasts 1000 ms with acceleration; the end action
        // sets the prompt to GONE so the transparent prompt stops taking space.
        prompt.animate().alpha(0.0f).setDuration(1000).setStartDelay(500)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction(HidePromptRunnable(prompt)).start()
    }
}
