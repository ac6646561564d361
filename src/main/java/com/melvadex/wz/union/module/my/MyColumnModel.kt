/*
 * Mutable holder for one column entry: id, name, icon sources, link and an integer flag.
 */
package com.melvadex.wz.union.module.my

class MyColumnModel {
    var loginFlag = 0
    var id = ""
    var name = ""
    var res = -1        // 默认图片
    var logo = ""       // 图标地址
    var url = ""


}
