/*
 * Use case that fetches one category's wallpapers: run puts the category id into the configured
 * list_wallpapers URL template and passes that URL to the server repository, returning its Either
 * of failure or response.
 */
package com.albelio.new_wallpapers4k.features.serverdata

import com.eltevel.features.serverdata.ServerRepository
import com.albelio.new_wallpapers4k.Config
import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.core.functional.Either
import com.albelio.new_wallpapers4k.core.interactor.UseCase
import com.albelio.new_wallpapers4k.model.WallpapersResponse

class GetCategoryWallpapers constructor(private val serverRepository: ServerRepository) : UseCase<WallpapersResponse, Int>() {
    override suspend fun run(categoryId: Int): Either<Failure, WallpapersResponse> {
        // Every "[ID]" in the template is replaced, so for category 7 the text "7" stands where
        // "[ID]" was.
        val url = Config.server.list_wallpapers.replace("[ID]", categoryId.toString())
        return serverRepository.categoryWallpapers(url)
    }
}
