/*
 * Defines the data source contract and a network implementation that turns Retrofit calls into
 * Either results. Each method first checks connectivity and returns a NetworkConnection failure
 * when the state is false or unknown. Otherwise it hands the call to request, which maps the
 * outcome to Right or to a ServerError Left.
 */
package com.eltevel.features.serverdata

import android.util.DisplayMetrics
import com.eltevel.core.platform.NetworkHandler
import com.albelio.new_wallpapers4k.Preferences
import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.core.functional.Either
import com.albelio.new_wallpapers4k.core.platform.AppContextProvider
import com.albelio.new_wallpapers4k.model.ExitMessage
import com.albelio.new_wallpapers4k.model.InitialResponse
import com.albelio.new_wallpapers4k.model.WallpapersResponse
import retrofit2.Call

interface ServerRepository {

    fun initialData(displayMetrics: DisplayMetrics): Either<Failure, InitialResponse>
    fun exitMessages(url: String): Either<Failure, Array<ExitMessage>>
    fun categoryWallpapers(url: String): Either<Failure, WallpapersResponse>

    class Network(
            private val networkHandler: NetworkHandler,
            private val appContextProvider: AppContextProvider,
            private val service: ServerInfoService
    ): ServerRepository {

        override fun categoryWallpapers(url: String): Either<Failure, WallpapersResponse> {
            // isConnected is nullable, and listing both false and null covers every case without
            // an else.
            return when (networkHandler.isConnected) {
                true -> request(service.categoryWallpapers(url), { it }, WallpapersResponse())
                false, null -> Either.Left(Failure.NetworkConnection())
            }
        }

        override fun exitMessages(url: String): Either<Failure, Array<ExitMessage>> {
            return when (networkHandler.isConnected) {
                true -> request(service.exitMessages(url), { it }, emptyArray())
                false, null -> Either.Left(Failure.NetworkConnection())
            }
        }

        override fun initialData(displayMetrics: DisplayMetrics): Either<Failure, InitialResponse> {
            return when (networkHandler.isConnected) {
                // Width and height in pixels, densityDpi as ppi, the app language and the stored
                // exit count become query parameters. For example, a 1080x1920 screen at 420 dpi
                // sends width=1080, height=1920 and ppi=420.
                true -> request(service.initialResponse(displayMetrics.widthPixels,
                        displayMetrics.heightPixels,
                        displayMetrics.densityDpi,
                        appContextProvider.lang,
                        Preferences.exitCount), { it }, InitialResponse())
                false, null -> Either.Left(Failure.NetworkConnection())
            }
        }

        // An empty response body is replaced by the given default value
        private fun <T, R> request(
                call: Call<T>,
                transform: (T) -> R,
                default: T
        ): Either<Failure, R> {

            return try {
                // Retrofit's execute blocks until the response arrives, so these methods must not
                // run on the main thread.
                val response = call.execute()
                when (response.isSuccessful) {
                    true -> Either.Right(transform(response.body() ?: default))
                    // Non-2xx codes give a ServerError with no message, unlike the caught
                    // exceptions below.
                    false -> Either.Left(Failure.ServerError())
                }
            } catch (exception: Throwable) {
                // Any throwable, including I/O and parse errors, becomes a ServerError carrying
                // the exception's message.
                Either.Left(Failure.ServerError(exception.message))
            }
        }

    }

}
