/*
 * Builds the leaving dialog from exitMessages, which the host sets before showing it: the field is
 * read only when the dialog is built, and a null or empty array leaves just the two buttons. Each
 * message becomes one image in a vertical list above the buttons.
 */
package com.albelio.new_wallpapers4k.dialogs

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.albelio.new_wallpapers4k.R
import com.albelio.new_wallpapers4k.model.ExitMessage
import com.squareup.picasso.Picasso

/**
 * Shown on leaving: the recommended apps from the exit messages, each image opening its address,
 * with buttons to leave the app or stay.
 */
class ExitDialog : DialogFragment() {

    var exitMessages: Array<ExitMessage>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val messages = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        exitMessages?.forEach { message ->
            messages.addView(ImageView(requireContext()).apply {
                // adjustViewBounds lets each image keep the aspect ratio of its loaded picture at
                // the width the dialog gives it.
                adjustViewBounds = true
                setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(message.adres))) }
                // Picasso loads img in the background, so each image appears some time after the
                // dialog opens.
                Picasso.get().load(message.img).into(this)
            })
        }
        return AlertDialog.Builder(requireContext())
            .setView(messages)
            .setPositiveButton(R.string.exit) { _, _ -> requireActivity().finish() }
            .setNegativeButton(R.string.stay, null)
            .create()
    }
}
