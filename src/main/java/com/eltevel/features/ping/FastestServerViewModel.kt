/*
 * Exposes the outcome of a fastest-server search to observers. findFastestServer hands the list to
 * the use case, and its Either result is split so that a picked server lands in fastestServer and
 * a Failure lands in failure.
 */
package com.eltevel.features.ping

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.model.Server

class FastestServerViewModel(private val getFastestServer: GetFastestServer) : ViewModel() {

    companion object {
        val TAG = FastestServerViewModel::class.java.canonicalName!!
    }

    val fastestServer = MutableLiveData<Server>()

    var failure: MutableLiveData<Failure> = MutableLiveData()

    fun findFastestServer(servers: List<Server>) {
        getFastestServer.execute({
            // Either.either calls the first function for a Left and the second for a Right.
            it.either(::handleFastestServerFailure, ::handleFastestServer)
        }, servers)
    }

    private fun handleFastestServer(server: Server) {
        Log.d(TAG, "Picked the fastest server ${server.adres}")
        // Assigning value rather than calling postValue means this callback must run on the main
        // thread.
        fastestServer.value = server
    }

    private fun handleFastestServerFailure(fail: Failure) {
        failure.value = fail
    }

}
