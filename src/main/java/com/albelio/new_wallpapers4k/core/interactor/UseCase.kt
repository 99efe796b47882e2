package com.albelio.new_wallpapers4k.core.interactor

import com.albelio.new_wallpapers4k.core.exception.Failure
import com.albelio.new_wallpapers4k.core.functional.Either
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A unit of work: run does it off the main thread and execute hands its result to onResult on the
 * main thread.
 */
abstract class UseCase<out Type, in Params> where Type : Any {

    abstract suspend fun run(params: Params): Either<Failure, Type>

    fun execute(onResult: (Either<Failure, Type>) -> Unit, params: Params) {
        GlobalScope.launch(Dispatchers.Main) {
            onResult(withContext(Dispatchers.IO) { run(params) })
        }
    }
}
