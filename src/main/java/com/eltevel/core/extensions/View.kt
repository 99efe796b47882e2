/*
 * Extension functions that show a view or remove it from layout.
 */
package com.eltevel.core.extensions

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}
