// Stand-in for JiGuang's share SDK Platform (cn.jiguang.share.android.api), written for this
// project: called members only.
package cn.jiguang.share.android.api

class Platform(val name: String) {
    companion object {
        const val ACTION_SHARE = 9
    }
}
