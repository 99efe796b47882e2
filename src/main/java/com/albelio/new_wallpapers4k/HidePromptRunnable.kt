/*
 * Sets the prompt layout to GONE, so it is hidden and takes no space.
 */
package com.albelio.new_wallpapers4k

import android.view.View
import android.widget.LinearLayout

internal class HidePromptRunnable (private val prompt: LinearLayout) : Runnable {
    override fun run() {
        prompt.visibility = View.GONE
    }

}
