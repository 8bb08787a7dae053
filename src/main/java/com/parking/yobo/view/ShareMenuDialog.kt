/*
 * Shows a bottom-sheet dialog of share targets in a four-column grid. onCreate sizes and places
 * the window, then initRecyclerView attaches the adapter and populateData fills it. Tapping an
 * item hands its position and title to block, then closes the dialog.
 */
package com.parking.yobo.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.parking.yobo.R
import app.adapter.ShareAdapter
import com.parking.yobo.bean.ShareBean

class ShareMenuDialog(
        context: Context,
        private val block: (shareType: Int, title: String) -> Unit,
        private val shareItems: List<ShareBean>? = null
) : Dialog(context, R.style.MaterialDialogSheet) {

    private val shareAdapter: ShareAdapter by lazy {
        ShareAdapter(context)
    }

    private val titles by lazy {
        context.resources.getStringArray(R.array.share_titles)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.view_dialog_share)

        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(android.R.color.transparent)
        }

        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_menu).layoutManager = GridLayoutManager(context, 4)
        findViewById<RecyclerView>(R.id.rv_menu).adapter = shareAdapter

        populateData()
    }

    private fun populateData() {
        val list = arrayListOf<ShareBean>()
        // With no supplied items, builds one entry per share_titles string, all using the launcher
        // icon.
        if (shareItems.isNullOrEmpty()) {
            titles.forEach {
                list.add(ShareBean(R.mipmap.ic_launcher, it))
            }
        } else {
            list.addAll(shareItems)
        }
        shareAdapter.replaceItems(list)
        // For example, tapping the third item calls block with 2 and that item's title.
        shareAdapter.setOnItemClickListener { _, position ->
            block.invoke(position, shareAdapter.getItem(position).title)
            dismiss()
        }
    }
}
