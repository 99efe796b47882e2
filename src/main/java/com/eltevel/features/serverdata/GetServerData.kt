/*
 * Wraps the repository's initial-data fetch as a use case that takes display metrics and yields
 * the initial server response.
 */
package com.eltevel.features.serverdata

import android.util.DisplayMetrics
import com.albelio.new_wallpapers4k.core.interactor.UseCase
import com.albelio.new_wallpapers4k.model.InitialResponse

class GetServerData(private val serverRepository: ServerRepository)
    : UseCase<InitialResponse, DisplayMetrics>() {

    override suspend fun run(params: DisplayMetrics) = serverRepository.initialData(params)
}
