/*
 * Hosts one InformationListFragment under a title bar. start packs the title, search text and
 * category id into the intent, initData reads them back, and init shortens the title and installs
 * the fragment. The order matters: init needs the fields that initData fills.
 */
package com.melvadex.wz.union.module.information

import android.content.Context
import android.content.Intent
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseActivityImpl

class InformationListActivity : BaseActivityImpl() {
    companion object {
        fun start(context: Context, title: String, cateId: String, search: String) {
            val intent = Intent(context, InformationListActivity::class.java).apply {
                putExtra("title", title)
                putExtra("search", search)
                putExtra("cate_id", cateId)
            }
            context.startActivity(intent)
        }
    }

    private var topTitle = ""
    private var search = ""
    private var cateId = ""

    override fun getContentLayoutId(): Int = R.layout.layout_information_list

    override fun initData() {
        // A missing extra becomes an empty string, so init and the fragment never receive null.
        topTitle = intent.getStringExtra("title") ?: ""
        search = intent.getStringExtra("search") ?: ""
        cateId = intent.getStringExtra("cate_id") ?: ""
    }

    override fun init() {
        // A title longer than ten characters keeps only its first nine characters plus "...". For
        // example, a 12-character title shows 9 characters and the ellipsis, while a title of
        // exactly ten characters is shown whole.
        if (topTitle.length > 10) {
            setTitle(topTitle.substring(0, 9) + "...")
        } else {
            setTitle(topTitle)
        }
        val fragment = InformationListFragment.newInstance(cateId, search)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.ifm_container, fragment)
            .commit()
    }

    override fun isShowBack(): Boolean = true

    override fun emptyClickCallback() {

    }

    override fun errorClickCallback() {

    }
}
