/*
 * Builds one pager page per banner entry: it loads the entry's image with Glide and opens the
 * entry's url in the web view screen when the page is tapped.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.parking.yobo.R
import com.parking.yobo.adapter.InnerBean
import com.parking.yobo.ui.web.WebViewActivity

import app.ui.adapter.LayoutPagerAdapter

class BannerAdapter(private val context: Context,private val list: List<InnerBean>) : LayoutPagerAdapter() {

    override fun getCount(): Int = list.size

    override fun createView(inflater: LayoutInflater, position: Int): View {
        // The root of include_image_network must be an ImageView, or this cast throws; the view is
        // inflated without a parent.
        val imageView = LayoutInflater.from(context).inflate(R.layout.include_image_network, null, false) as ImageView
        val bean=list[position]
        Glide.with(context).load(bean.image).into(imageView)
        imageView.setOnClickListener { WebViewActivity.Companion.start(context,null,bean.url,null) }
        return imageView
    }
}
