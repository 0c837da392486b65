/*
 * Builds the rows of the DMA option list and reuses views through a ViewHolder stored in the
 * view's tag. Each row shows a title and a description, plus a checkbox that both reads and writes
 * DMAOptionUI2ConfigActivity's shared option. When the item has detail text, the row also shows an
 * arrow that toggles that text. Because every checkbox uses the same value, other rows show a
 * change only after refreshList redraws them.
 */
package com.torrora.android.sdk.dma

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.account.session.DataItem
import com.torrora.android.sdk.R

internal class OptionListAdapter(private val context: Context, private val items: ArrayList<DataItem>) : BaseAdapter()  {

    /**
     * Inflating with the application context means rows take the application theme rather than the
     * activity's.
     */
    private val inflater: LayoutInflater =
        context.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = inflater.inflate(R.layout.hw_dma_option_list_item, parent, false)
            holder = ViewHolder()
            holder.title = view.findViewById(R.id.tv_title)
            holder.description = view.findViewById(R.id.tv_desc)
            holder.subDescription = view.findViewById(R.id.tv_desc2)
            holder.moreIcon = view.findViewById(R.id.iv_more)
            holder.checkBox = view.findViewById(R.id.cb_option)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val dataItem = getItem(position) as DataItem
        holder.title?.text = dataItem.title
        holder.description?.text = dataItem.description
        holder.checkBox?.isChecked = (DMAOptionUI2ConfigActivity.getDmaOption() == 1)

        // isChecked is set above, before this listener is replaced, so on a recycled row the old
        // listener fires with the value just read and writes the shared option back unchanged.
        holder.checkBox?.setOnCheckedChangeListener { buttonView, isChecked -> onOptionChecked(buttonView, isChecked) }

        // An item whose detail is null or empty gets no arrow and no extra text line.
        if (TextUtils.isEmpty(dataItem.detail)) {
            holder.moreIcon?.visibility = View.GONE
            holder.subDescription?.visibility = View.GONE
        } else {
            holder.moreIcon?.visibility = View.VISIBLE
            holder.moreIcon?.setOnClickListener { view -> onMoreClicked(holder, dataItem, view) }
        }

        return view
    }

    private fun onMoreClicked(holder: ViewHolder, dataItem: DataItem, view: View) {
        // The expanded state is kept only in the view's visibility; the detail text is written
        // only when expanding, and the arrow image flips to match.
        if (holder.subDescription?.visibility == View.VISIBLE) {
            holder.subDescription?.visibility = View.GONE
            holder.moreIcon?.setImageResource(R.drawable.dma_arrow_down)
        } else {
            holder.subDescription?.visibility = View.VISIBLE
            holder.subDescription?.text = dataItem.detail
            holder.moreIcon?.setImageResource(R.drawable.dma_arrow_up)
        }
    }

    private fun onOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        // Checking gives 1 and unchecking gives 0; for example, unchecking one row makes a later
        // Accept send false, even though other rows still show checked until they are refreshed.
        val option = if (isChecked) 1 else 0
        DMAOptionUI2ConfigActivity.setDmaOption(option)
    }

    private class ViewHolder {
        var title: TextView? = null
        var description: TextView? = null
        var moreIcon: ImageView? = null
        var checkBox: CheckBox? = null
        var subDescription: TextView? = null
    }

}
