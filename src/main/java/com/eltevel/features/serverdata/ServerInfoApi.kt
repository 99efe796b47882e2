/*
 * Declares the Retrofit endpoints. One is a fixed-URL initial request built from screen size,
 * density, language and a count. The other two are GET requests whose full URL is given at call
 * time.
 */
package com.eltevel.features.serverdata

import com.albelio.new_wallpapers4k.model.ExitMessage
import com.albelio.new_wallpapers4k.model.InitialResponse
import com.albelio.new_wallpapers4k.model.WallpapersResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface ServerInfoApi {

    @GET("http://api.example/android_v3/serwery.php")
    fun initialResponse(
            @Query("width") width: Int,
            @Query("height") height: Int,
            @Query("ppi") ppi: Int,
            @Query("jezyk") lang: String,
            @Query("wejsc") entries: Int
    ): Call<InitialResponse>

    @GET
    fun exitMessages(@Url url: String): Call<Array<ExitMessage>>

    @GET
    fun categoryWallpapers(@Url url: String): Call<WallpapersResponse>
}
