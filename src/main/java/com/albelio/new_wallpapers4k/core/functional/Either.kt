package com.albelio.new_wallpapers4k.core.functional

/**
 * A value of one of two types: by convention Left holds a failure and Right a result.
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()
    data class Right<out R>(val b: R) : Either<Nothing, R>()

    /**
     * Calls fnL with a Left's value or fnR with a Right's value.
     */
    fun either(fnL: (L) -> Any, fnR: (R) -> Any): Any =
        when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }
}
