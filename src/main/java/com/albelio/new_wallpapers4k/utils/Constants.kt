package com.albelio.new_wallpapers4k.utils

import android.os.Environment
import java.io.File

object Constants {
    /**
     * Where downloaded wallpapers are saved; created when first asked for.
     */
    val SAVE_WALLPAPERS_DIRECTORY: File
        get() = File(Environment.getExternalStorageDirectory(), "Wallpapers4K")
            .apply { mkdirs() }
}
