/*
 * Renders a list of InformationModel rows in five row templates, one registered provider per
 * template, with each item's template chosen by its showType.
 */
package com.melvadex.wz.union.module.information

import com.chad.library.adapter.base.BaseProviderMultiAdapter

class InformationAdapter(dataList: MutableList<InformationModel>)
    : BaseProviderMultiAdapter<InformationModel>(dataList) {
    init {
        addItemProvider(InformationProvider1())
        addItemProvider(InformationProvider2())
        addItemProvider(InformationProvider3())
        addItemProvider(InformationProvider4())
        addItemProvider(InformationProvider5())
    }

    /**
     * The returned value has to equal one provider's itemViewType; the SHOW_TYPE constants map the
     * server's templateType values 0 to 4 onto the five providers.
     */
    override fun getItemType(data: List<InformationModel>, position: Int): Int {
        return data[position].showType
    }
}
