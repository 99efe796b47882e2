/*
 * Lazily maps a fragment's arguments Bundle through a function, throwing IllegalStateException
 * when arguments are absent.
 */
package com.albelio.new_wallpapers4k.core.extensions

import android.os.Bundle

import androidx.fragment.app.Fragment

import kotlin.LazyThreadSafetyMode

fun <T> Fragment.args(operation: (Bundle) -> T): Lazy<T> = lazy(mode = LazyThreadSafetyMode.NONE) {
    operation(this.arguments ?: throw IllegalStateException("Missing arguments !!!"))
}
