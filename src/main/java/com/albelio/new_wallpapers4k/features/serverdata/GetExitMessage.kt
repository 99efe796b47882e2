/*
 * Use case that loads exit messages. run fills the polecane_wyjdz URL template with the device's
 * locale country, the stored exit count and the ANDROID_ID read through the given ContentResolver.
 * It then asks the server repository for the messages.
 */
package com.albelio.new_wallpapers4k.features.serverdata

import android.content.ContentResolver
import android.provider.Settings
import com.eltevel.features.serverdata.ServerRepository
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.Preferences
import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.core.functional.Either
import com.albelio.new_wallpapers4k.core.interactor.UseCase
import com.albelio.new_wallpapers4k.model.ExitMessage
import java.util.Locale

class GetExitMessage constructor(private val serverRepository: ServerRepository) : UseCase<Array<ExitMessage>, ContentResolver>() {

    override suspend fun run(contentResolver: ContentResolver): Either<Failure, Array<ExitMessage>> {
        
        // The country is lowercased, so "US" becomes "us". The exit count is read from Preferences
        // when run executes, not when the use case is built.
        val url = Config.server.polecane_wyjdz
            .replace("[LANG]", Locale.getDefault().country.toLowerCase())
            .replace("[LICZNIK]", Preferences.exitCount.toString())
            .replace("[GID]", Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))

        return serverRepository.exitMessages(url)
    }

}
