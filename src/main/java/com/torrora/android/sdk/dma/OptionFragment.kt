/*
 * Tab content for the DMA config screen: a ListView of the DataItems passed in through arguments,
 * drawn by OptionListAdapter, which the activity redraws through refreshList when the shared
 * option changes.
 */
package com.torrora.android.sdk.dma

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.account.session.DataItem
import com.torrora.android.sdk.R

internal class OptionFragment : Fragment() {

    companion object {
        fun newInstance(data : ArrayList<DataItem>): OptionFragment {
            val fragment = OptionFragment()
            val args = Bundle()
            // The list is kept in arguments under "data_list" and not in a field, so it comes back
            // if the system recreates the fragment.
            args.putParcelableArrayList("data_list", data)
            fragment.arguments = args
            return fragment
        }
    }

    private var dataList: ArrayList<DataItem>? = null
    private var adapter: OptionListAdapter? = null

    fun refreshList() {
        // Does nothing until onCreateView has built the adapter.
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            dataList = it.getParcelableArrayList<DataItem>("data_list")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_dma_fragment_option, container, false)
        val listView = view.findViewById<ListView>(R.id.lv_option)
        // The adapter is created only when the fragment is attached to an activity and a list was
        // supplied; otherwise the ListView stays empty.
        activity?.let { ctx ->
            dataList?.let { items ->
                adapter = OptionListAdapter(ctx, items)
                listView.adapter = adapter
            }
        }
        return view
    }
}
