// Stand-in for JiGuang's share SDK PlatActionListener (cn.jiguang.share.android.api), written for
// this project: called members only.
package cn.jiguang.share.android.api

interface PlatActionListener {
    fun onComplete(platform: Platform, action: Int, data: HashMap<String, Any?>)

    fun onError(platform: Platform, action: Int, errorCode: Int, error: Throwable)

    fun onCancel(platform: Platform, action: Int)
}
