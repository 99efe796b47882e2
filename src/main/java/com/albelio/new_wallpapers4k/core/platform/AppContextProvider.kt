package com.albelio.new_wallpapers4k.core.platform

import android.content.Context

/**
 * Values taken from the application context.
 */
class AppContextProvider(private val context: Context) {

    /**
     * The country of the app's locale, e.g. "PL", sent as the jezyk value.
     */
    val lang: String
        get() = context.resources.configuration.locales[0].country
}
