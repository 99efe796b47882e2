/*
 * Persistent counters stored through Kotpref; each reads as 1 until first written.
 */
package com.albelio.new_wallpapers4k

import com.chibatching.kotpref.KotprefModel

object Preferences : KotprefModel() {
    var exitCount: Int by intPref(key = "exitCount", default = 1)
    var exitDialogCounter: Int by intPref(key = "exit_dialog_counter", default = 1)
}
