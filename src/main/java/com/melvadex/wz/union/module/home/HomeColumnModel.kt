/*
 * Holds two optional HomeColumnChild lists and a layoutType flag, which starts as TYPE_FIRST.
 */
package com.melvadex.wz.union.module.home

class HomeColumnModel {

    var recommendList: List<HomeColumnChild>? = null
    var commonlyUsedList: List<HomeColumnChild>? = null
    var layoutType = TYPE_FIRST

    companion object {
        const val TYPE_FIRST = 0
        const val TYPE_OTHER = 1
    }

}
