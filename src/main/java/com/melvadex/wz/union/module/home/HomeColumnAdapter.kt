/*
 * Shows columns as a list where each row is either a pair of horizontal lists or a paged grid with
 * dot indicators. onCreateViewHolder picks the holder from getItemViewType. onBindViewHolder
 * builds fresh child adapters for that row on every bind. Clicks on any child entry go to the one
 * callback stored by setItemClickListener, and setNewData replaces the backing list and redraws
 * every row.
 */
package com.melvadex.wz.union.module.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.custom.baselib.utils.getDpi
import com.melvadex.wz.union.R

/**
 * dataList is mutated in place by setNewData, so the caller's list passed here changes along with
 * the adapter.
 */
class HomeColumnAdapter(private val context: Context, private val dataList: MutableList<HomeColumnModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	private var itemClickCallback: ((HomeColumnChild) -> Unit)? = null

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
			when (viewType) {
				HomeColumnModel.TYPE_OTHER -> {
					val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_home_column_second, parent, false)
					SecondColumnViewHolder(view)
				}
				else -> {
					val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_home_column_first, parent, false)
					FirstColumnViewHolder(view)
				}
			}

	/**
	 * A layoutType of TYPE_OTHER picks the paged second layout, and any other value picks the first.
	 */
	override fun getItemViewType(position: Int): Int = dataList[position].layoutType

	override fun getItemCount(): Int = dataList.size

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder is FirstColumnViewHolder) {
			dataList[position].recommendList?.let { recommendList ->
				val linearLayoutManager = LinearLayoutManager(context)
				linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
				holder.rvRecommend.layoutManager = linearLayoutManager
				HomeColumnChildAdapter(context, recommendList).apply {
					// The lambda reads itemClickCallback at click time, so a listener set after
					// binding still applies here; index is the position within recommendList.
					setOnItemClickListener { _, _, index -> itemClickCallback?.invoke(recommendList[index]) }
					holder.rvRecommend.adapter = this
				}
			}

			// Either list may be null, in which case that RecyclerView keeps whatever adapter it
			// had from an earlier bind.
			dataList[position].commonlyUsedList?.let { commonlyUsedList ->
				val linearLayoutManager = LinearLayoutManager(context)
				linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
				holder.rvCommonlyUsed.layoutManager = linearLayoutManager
				HomeColumnChildAdapter(context, commonlyUsedList).apply {
					setOnItemClickListener { _, _, index -> itemClickCallback?.invoke(commonlyUsedList[index]) }
					holder.rvCommonlyUsed.adapter = this
				}
			}
		} else if (holder is SecondColumnViewHolder) {
			val pageList = ArrayList<List<HomeColumnChild>>()
			val recommendList = dataList[position].recommendList
			// Old dots are removed first so rebinding a recycled holder doesn't stack indicators
			// from earlier binds.
			holder.llIndicator.removeAllViews()
			recommendList?.let {
				// Split into pages of eight items; the extra last page is skipped when nothing remains
				val totalSize = recommendList.size
				// For example 19 items give totalNum 2, remainNum 3, pageSize 3 and pages 0..8,
				// 8..16, 16..19; 16 items give two pages; an empty list gives none.
				val totalNum = totalSize / 8
				val remainNum = totalSize % 8
				val isRemainZero = remainNum == 0
				val pageSize = totalNum + 1

				for (i in 0 until pageSize) {
					var list: List<HomeColumnChild>
					if (i == pageSize - 1) {
						if (isRemainZero) {
							break
						} else {
							// subList returns views into recommendList, so the pages share its
							// items rather than copying them.
							list = recommendList.subList(8 * i, totalSize)
						}
					} else {
						list = recommendList.subList(8 * i, 8 * (i + 1))
					}
					pageList.add(list)
					// One dot is added per page, so dot i always matches page i.
					holder.llIndicator.addView(getColumnIndicator(i))
				}
			}

			val adapter = HomeColumnChildPagerAdapter(pageList)
			// The callback's current value is passed now, so a listener set after this bind won't
			// reach these pages until the row is bound again.
			adapter.setItemClickListener(itemClickCallback)
			holder.vp.adapter = adapter

			// The holder keeps one callback; the one from an earlier bind is dropped.
			holder.pageCallback?.let { holder.vp.unregisterOnPageChangeCallback(it) }
			holder.pageCallback = object : ViewPager2.OnPageChangeCallback() {
				// Starts at 0 because getColumnIndicator draws the first dot as selected.
				private var lastSelectPos = 0
				override fun onPageSelected(position: Int) {
					holder.llIndicator.getChildAt(lastSelectPos).setBackgroundResource(R.drawable.home_column_indicator_normal)
					holder.llIndicator.getChildAt(position).setBackgroundResource(R.drawable.home_column_indicator_select)
					lastSelectPos = position
				}
			}.also { holder.vp.registerOnPageChangeCallback(it) }
		}
	}

	/**
	 * The first dot is drawn selected and the rest normal, each with an end margin of five times
	 * getDpi().
	 */
	private fun getColumnIndicator(index: Int): View {
		val imageView = ImageView(context)
		val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		layoutParams.marginEnd = getDpi() * 5
		imageView.layoutParams = layoutParams
		if (index == 0) {
			imageView.setBackgroundResource(R.drawable.home_column_indicator_select)
		} else {
			imageView.setBackgroundResource(R.drawable.home_column_indicator_normal)
		}
		return imageView
	}

	fun setNewData(list: List<HomeColumnModel>) {
		// When the caller passes dataList itself, it is copied before clearing; clearing first
		// would empty the source and leave nothing to add back.
		if (list !== dataList) {
			dataList.clear()
			if (list.isNotEmpty()) {
				dataList.addAll(list)
			}
		} else {
			if (list.isNotEmpty()) {
				val newList = ArrayList<HomeColumnModel>(list)
				dataList.clear()
				dataList.addAll(newList)
			} else {
				dataList.clear()
			}
		}
		// A full notifyDataSetChanged rebinds every row, rebuilding all child adapters and
		// indicators.
		notifyDataSetChanged()
	}

	fun setItemClickListener(listener: (HomeColumnChild) -> Unit) {
		this.itemClickCallback = listener
	}

	class FirstColumnViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var rvRecommend: RecyclerView = itemView.findViewById(R.id.rv_recommend)
		var rvCommonlyUsed: RecyclerView = itemView.findViewById(R.id.rv_commonly_used)
	}

	class SecondColumnViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var vp: ViewPager2 = itemView.findViewById(R.id.vp)
		var llIndicator: LinearLayout = itemView.findViewById(R.id.column_indicator)
		/**
		 * Kept so the next bind can unregister it; without that, callbacks from earlier binds
		 * would keep repainting the indicator.
		 */
		var pageCallback: ViewPager2.OnPageChangeCallback? = null
	}
}
