package com.melvadex.wz.union

import org.junit.Assert.assertTrue
import org.junit.Test

class SmokeTest : AppTest() {
    @Test
    fun mainOpens() {
        agreed()
        val main = launch(MainActivity::class.java)
        idleUntil { main.window.decorView.texts().contains("工会要闻") }
        assertTrue(main.window.decorView.texts().contains("首页"))
    }
}
