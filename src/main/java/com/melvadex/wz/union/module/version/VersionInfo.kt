package com.melvadex.wz.union.module.version

/**
 * 版本信息
 */
class VersionInfo {
    /**
     * Fields stay 0 or empty until assigned.
     */
    var forceUpdate = 0       // 是否强制升级
    var versionName = ""      // 版本名称
    var detail = ""           // 更新内容详情
    var url = ""              // APK下载地址
}
