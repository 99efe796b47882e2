/*
 * Pings each given server in turn and keeps only those that answered. It returns the one with the
 * lowest measured time as Either.Right, or a PingError as Either.Left when none answered. Each
 * successful time is also stored in pings, and a later run overwrites it for that server.
 */
package com.eltevel.features.ping

import android.util.Log
import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.core.functional.Either
import com.albelio.new_wallpapers4k.core.interactor.UseCase
import com.albelio.new_wallpapers4k.model.Server
import java.util.concurrent.ConcurrentHashMap

class GetFastestServer(
    private val pingProcessor: PingProcessor
) : UseCase<Server, List<Server>>() {

    companion object {
        val TAG = GetFastestServer::class.java.canonicalName
    }

    /**
     * The last ping measured for each server that answered.
     */
    val pings = ConcurrentHashMap<Server, Double>()

    override suspend fun run(params: List<Server>): Either<Failure, Server> {
        val fastest = with(params) {
            map {
                try {
                    // A server whose ping throws becomes null and is filtered out. Because pings
                    // is written only on success, a failed server keeps any time stored by an
                    // earlier run.
                    it to pingProcessor.pingServer(it).also { time -> pings[it] = time }
                } catch (e: Throwable) {
                    Log.d(TAG, e.message)
                    null
                }
            }.filterNotNull().sortedBy { it.second }
        }

        return when {
            // An empty input list also ends here. Example: times 40.2 and 12.5 sort with 12.5
            // first, so that server is returned.
            fastest.isEmpty() -> Either.Left(Failure.PingError("Could not ping any server"))
            else -> Either.Right(fastest[0].first)
        }
    }

}
