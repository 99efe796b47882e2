/*
 * Implements ServerInfoApi by forwarding each call to a Retrofit-generated proxy of the same
 * interface, so the repository can depend on a concrete class.
 */
package com.eltevel.features.serverdata

import com.albelio.new_wallpapers4k.model.ExitMessage
import com.albelio.new_wallpapers4k.model.InitialResponse
import com.albelio.new_wallpapers4k.model.WallpapersResponse
import retrofit2.Call
import retrofit2.Retrofit

class ServerInfoService(retrofit: Retrofit): ServerInfoApi {
    /**
     * The proxy is created on first use rather than at construction, and it is then reused for
     * every call.
     */
    private val serverInfoApi by lazy { retrofit.create(ServerInfoApi::class.java) }

    override fun initialResponse(width: Int, height: Int, ppi: Int, lang: String, entries: Int):
            Call<InitialResponse> = serverInfoApi.initialResponse(width, height, ppi, lang, entries)

    override fun exitMessages(url: String): Call<Array<ExitMessage>> = serverInfoApi.exitMessages(url)

    override fun categoryWallpapers(url: String): Call<WallpapersResponse> =
            serverInfoApi.categoryWallpapers(url)

}
