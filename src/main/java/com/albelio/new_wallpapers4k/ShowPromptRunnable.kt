/*
 * Makes the prompt layout visible again, undoing the GONE state set by HidePromptRunnable.
 */
package com.albelio.new_wallpapers4k

import android.view.View
import android.widget.LinearLayout

internal class ShowPromptRunnable (private val prompt: LinearLayout) : Runnable {
    override fun run() {
        prompt.visibility = View.VISIBLE
    }

}
