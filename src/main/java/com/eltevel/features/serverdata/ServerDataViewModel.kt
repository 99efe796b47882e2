/*
 * Holds LiveData for the initial server response, its failure and the exit messages, each filled
 * through one of two use cases. Callers start a fetch with initialRequest or exitMessages. Each
 * result is passed to either, along with a failure handler and a success handler, and the handlers
 * set the matching LiveData value.
 */
package com.eltevel.features.serverdata

import android.content.ContentResolver
import android.util.DisplayMetrics
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.features.serverdata.GetExitMessage
import com.albelio.new_wallpapers4k.model.ExitMessage
import com.albelio.new_wallpapers4k.model.InitialResponse
import timber.log.Timber

class ServerDataViewModel(private val getServerData: GetServerData,
                             private val getExitMessage: GetExitMessage) : ViewModel() {

    val initialResponse = MutableLiveData<InitialResponse>()
    var initialResponseFailure: MutableLiveData<Failure> = MutableLiveData()
    val exitMessages = MutableLiveData<Array<ExitMessage>>()

    fun initialRequest(displayMetrics: DisplayMetrics) {
        getServerData.execute({
            it.either(::handleInitialFailure, ::handleInitialResponse)
        }, displayMetrics)
    }

    private fun handleInitialResponse(initialResponse: InitialResponse) {
        // LiveData only allows setting value on the main thread, so the use case callback must
        // arrive on that thread.
        this.initialResponse.value = initialResponse
    }

    private fun handleInitialFailure(failure: Failure) {
        Timber.e("Initial response fetch failure ${failure.reason}")
        this.initialResponseFailure.value = failure
    }

    fun exitMessages(contentResolver: ContentResolver) {
        getExitMessage.execute({
            it.either(::handleExitMessagesFailure, ::handleExitMessages)
        }, contentResolver)
    }

    private fun handleExitMessages(exitMessage: Array<ExitMessage>) {
        this.exitMessages.value = exitMessage
    }

    /**
     * Failures are only logged, so exitMessages keeps its previous value and observers get no
     * signal of the error.
     */
    private fun handleExitMessagesFailure(failure: Failure) {
        Timber.d("Exit Messages fetch failure ${failure.reason}")
    }

    companion object {
        val TAG = ServerDataViewModel::class.java
    }
}
