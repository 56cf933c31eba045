/*
 * Each swap reports a pair of positions, and each drop reports one finish call.
 */
package com.belrerio.app

/**
 * What ItemTouchHelperCallback reports to the list it drags in.
 */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemMoveFinished()
}
