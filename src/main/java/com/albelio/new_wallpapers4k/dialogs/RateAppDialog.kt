package com.albelio.new_wallpapers4k.dialogs

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.albelio.new_wallpapers4k.R

/**
 * Asks the user to rate the app: rate opens its store page, later only closes the dialog.
 */
class RateAppDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.rate_app)
            .setPositiveButton(R.string.rate) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${requireContext().packageName}")))
            }
            .setNegativeButton(R.string.later, null)
            .create()
}
