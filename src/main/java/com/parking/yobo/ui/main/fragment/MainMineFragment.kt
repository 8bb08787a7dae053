/*
 * Drives the "mine" tab screen. It looks views up through an id cache, reshapes an arc view as the
 * collapsing app bar scrolls, and fills a menu adapter from a string array. It refreshes the user
 * header and balance whenever the tab resumes or becomes visible. initView wires the listeners and
 * then calls initMenu, which needs the adapter created just before it. refreshUserInfo reads
 * cached user info and, when logged in, calls loadBalance, whose result goes into the same
 * adapter. The view cache is cleared when the view is destroyed, and the WeChat API is
 * unregistered in onDestroy.
 */
package com.parking.yobo.ui.main.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseTabFragment
import app.cache.CacheStore
import lib.session.SessionManager
import app.util.ApiClient
import app.log.Logger
import app.config.ResourceIds
import app.api.BalanceApi
import app.config.WxConfig
import app.ui.theme.dismissLoadingDialog
import util.WeChatShareHelper
import app.ui.account.requireLogin
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dorrovo.view.ArcView
import com.dorrovo.view.RippleView
import com.google.android.material.appbar.AppBarLayout
import com.parking.yobo.R
import com.parking.yobo.ui.account.bean.UserInfoBean
import com.parking.yobo.ui.main.adapter.MainMineAdapter
import com.parking.yobo.ui.main.bean.MainMineBean
import com.parking.yobo.ui.mine.MineInfoActivity
import com.parking.yobo.ui.setting.SettingListActivity
import com.parking.yobo.view.ShareMenuDialog
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 主页-我的Fragment页面
 */
class MainMineFragment : BaseTabFragment() {

    companion object {
        fun newInstance(): MainMineFragment {
            return MainMineFragment()
        }
    }

    /**
     * 微信分享
     */
    private val api by lazy { WXAPIFactory.createWXAPI(requireContext(), WxConfig.APP_ID, false) }

    /**
     * Created on the first loadBalance call.
     */
    private val iBalanceApiService by lazy { ApiClient.create(BalanceApi::class.java) }

    /**
     * Avatar requests are cropped to a circle and show the default avatar while loading and when
     * loading fails.
     */
    private val requestOptions = RequestOptions().apply {
        transform(CircleCrop())
        error(R.mipmap.main_mine_avatar_default)
        placeholder(R.mipmap.main_mine_avatar_default)
    }

    /**
     * Built on the first showShareDialog call. The callback passes menu index 0, 1 or 2 straight
     * through as the share scene; any other index shares nothing.
     */
    private val shareDialog by lazy {
        ShareMenuDialog(requireContext(), { index, _ ->
            val type = when (index) {
                0 -> 0
                1 -> 1
                2 -> 2
                else -> null
            }

            type?.let { scene ->
                WeChatShareHelper.shareWebPage(
                    requireContext(), api, "http://www.parkingapp.example",
                    getString(R.string.share_title),
                    getString(R.string.share_desc), scene
                )
            }
        })
    }

    /**
     * Null until initView runs; initMenu and loadBalance use safe calls, so before that they
     * change nothing.
     */
    private var adapter: MainMineAdapter? = null

    /**
     * Views keyed by resource id; an id whose lookup returned null is stored as null and looked up
     * again on the next call.
     */
    private var viewCache:HashMap<Int,View?>? = HashMap()





    override fun getLayoutId(): Int = R.layout.main_fragment_mine

    /**
     * Finds a view inside the fragment's view and caches it by id; returns null when there is no view yet.
     */
    fun findCachedViewById(id: Int): View? {
        // Recreates and stores the map if the field is null, so callers never see a missing cache.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            // Before the view exists or after it is destroyed this returns null and caches
            // nothing.
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            cache[id] = view
        }
        return view
    }

    /**
     * The casts to non-null view types here throw if an id is not found in the layout.
     */
    override fun initView(view: View) {
        (findCachedViewById(ResourceIds.app_bar_layout) as AppBarLayout)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

                // Previous offset, used to tell the scroll direction; starts at 0, the fully
                // expanded state.
                var lastOffset = 0

                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // verticalOffset runs from 0 when expanded down to -totalScrollRange when
                    // collapsed, so at the bottom the arc is flattened.
                    if (Math.abs(verticalOffset) == appBarLayout.totalScrollRange) {//折叠了
                        val arcView = findCachedViewById(ResourceIds.arc_view) as ArcView?
                        arcView?.arcHeight = 0
                    } else if (verticalOffset == 0) {//展开的
                        val arcView = findCachedViewById(ResourceIds.arc_view) as ArcView?
                        arcView?.resetArcHeight()
                    } else {
                        // A smaller offset than last time means the bar is collapsing further.
                        if (lastOffset > verticalOffset) {//看top栏 手指向上滑动，y值变负变大
                            val placeHolderHeight =
                                (findCachedViewById(ResourceIds.view_placeholder) as RelativeLayout?)?.height
                                    ?: 0
                            val arcView = findCachedViewById(ResourceIds.arc_view) as ArcView?
                            arcView?.let {
                                // Scroll distance before the arc starts shrinking. Example: range
                                // 600, bezierArcMaxHeight 100 and placeholder 200 give 300.
                                val visibleHeight =
                                    appBarLayout.totalScrollRange - arcView.bezierArcMaxHeight - placeHolderHeight
                                if (Math.abs(verticalOffset) >= visibleHeight) {
                                    // Continuing the example at offset -350 with a height-to-max
                                    // ratio of 1, this is -50, so the arc is set to maxArcHeight
                                    // minus 50.
                                    val arcHeight = (visibleHeight + verticalOffset) *
                                            (arcView.height / arcView.bezierArcMaxHeight)
                                    Logger.log(
                                        "${arcHeight} ${verticalOffset} ${visibleHeight} ${arcView.maxArcHeight}"
                                    )
                                    arcView.arcHeight = arcHeight + arcView.maxArcHeight
                                }
                            }

                        } else {//手指向下滑动，y值变负变小
                            // The bar is expanding, or holding the same offset.
                            val placeHolderHeight =
                                (findCachedViewById(ResourceIds.view_placeholder) as RelativeLayout?)?.height
                                    ?: 0
                            // Here visibleHeight is the part of the bar still shown. Example:
                            // range 600 at offset -300 gives 300.
                            val visibleHeight =
                                appBarLayout.totalScrollRange - Math.abs(verticalOffset)
                            // With a 200 placeholder the example gives (300 - 200) × ratio = 100 ×
                            // ratio. Once the visible part is no taller than the placeholder, the
                            // arc is left unchanged.
                            if (visibleHeight > placeHolderHeight){
                                val arcView = findCachedViewById(ResourceIds.arc_view) as ArcView?
                                arcView?.let {
                                    val arcHeight = (visibleHeight - placeHolderHeight) *
                                            (arcView.height / arcView.bezierArcMaxHeight)
                                    arcView.arcHeight = arcHeight
                                }
                                }

                        }
                    }
                    // Stored after every branch so the next call compares against this one.
                    lastOffset = verticalOffset
                }

            })

        // Must exist before initMenu, which fills its menuItems.
        adapter = MainMineAdapter(requireContext(), this)

        (findCachedViewById(ResourceIds.rv_mine) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@MainMineFragment.adapter
        }

        (findCachedViewById(ResourceIds.ripple_view) as RippleView).apply {
            setMode(RippleView.mode())
        }

        (findCachedViewById(ResourceIds.iv_avatar) as ImageView).setOnClickListener {
            requireLogin {
                startActivityForResult(Intent(requireContext(), MineInfoActivity::class.java), 10001)
            }
        }

        (findCachedViewById(ResourceIds.iv_setting) as ImageView).setOnClickListener {
            startActivity(Intent(requireContext(), SettingListActivity::class.java))
        }

        initMenu()

    }

    override fun onResume() {
        super.onResume()
        // Runs together with onUserVisibleChanged, so both can refresh the header in the same
        // visit.
        refreshUserInfo()
    }

    override fun onUserVisibleChanged(visible: Boolean) {
        super.onUserVisibleChanged(visible)
        if (visible){
            refreshUserInfo()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    /**
     * Clears views from the old hierarchy so later lookups go through the new view.
     */
    override fun onViewDestroyed() {
        viewCache?.clear()
    }

    fun initMenu() {
        // Labels come from the string array. The first four positions get their own icons, and any
        // further entry falls back to the launcher icon.
        val menuList = resources.getStringArray(R.array.main_mine_menu)
        val menuBeans = ArrayList<MainMineBean>()

        menuList.forEachIndexed { index, s ->
            menuBeans.add(
                MainMineBean(
                    when (index) {
                        0 -> R.mipmap.main_mine_car
                        1 -> R.mipmap.main_mine_order
                        2 -> R.mipmap.main_mine_invoice
                        3 -> R.mipmap.main_mine_setting
                        else -> R.mipmap.ic_launcher
                    },
                    s
                )
            )
        }

        // Appends rather than replaces, so a second initMenu call would duplicate the items; with
        // no adapter the list is dropped.
        adapter?.menuItems?.addAll(menuBeans)

    }

    @SuppressLint("CheckResult")
    fun loadBalance(){
        // The request runs on the io scheduler and results are handled on the main thread.
        iBalanceApiService.queryMediumState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Each emission is handed to the adapter and then the whole list is redrawn.
                adapter?.onBalanceChecked(it)
                adapter?.notifyDataSetChanged()
            },{
                // Both the error and the completion callbacks dismiss the loading dialog.
                dismissLoadingDialog()
            },{
                dismissLoadingDialog()
            })
    }

    private fun refreshUserInfo() {
        if (SessionManager.isLoggedIn()) {
            // If no cached user info is found, the header keeps its current contents, but the
            // balance still loads.
            CacheStore.get(requireContext(), "user_info", UserInfoBean::class.java)?.let {
                with(it) {
                    // An empty thumb leaves whatever image the avatar already shows.
                    if (!TextUtils.isEmpty(thumb)) {
                        Glide.with(requireActivity()).load(thumb).apply(requestOptions)
                            .into(findCachedViewById(ResourceIds.iv_avatar) as ImageView)
                    }

                    if (TextUtils.isEmpty(name)) {
                        (findCachedViewById(ResourceIds.tv_name) as TextView)
                            .setText(R.string.main_mine_not_name)
                    } else {
                        (findCachedViewById(ResourceIds.tv_name) as TextView)
                            .setText(name)
                    }

                    (findCachedViewById(ResourceIds.tv_id) as TextView)
                        .text = String.format(getString(R.string.main_mine_id), id)
                }
            }
            // The balance is only requested for a logged-in session.
            loadBalance()
        } else {
            (findCachedViewById(ResourceIds.iv_avatar) as ImageView)
                .setImageResource(R.mipmap.main_mine_avatar_default)
            (findCachedViewById(ResourceIds.tv_name) as TextView)
                .setText(R.string.main_mine_not_login)
            (findCachedViewById(ResourceIds.tv_id) as TextView).text = ""
        }
    }

    fun showShareDialog() {
        // Prevents showing the same dialog twice.
        if (!shareDialog.isShowing) {
            shareDialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs the lazy initializer if the API was never used, then unregisters it.
        api.unregisterApp()
    }
}
