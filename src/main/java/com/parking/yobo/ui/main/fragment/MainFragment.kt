/*
 * Shows the home tab: a pull-to-refresh grid of fixed menu entries, banner images, and optional
 * parking-fee and payment-record cards built from a dashboard request, plus entry points to
 * notices, park search and a QR scanner. loadIndexData runs on every resume and on each pull, and
 * on success bindIndexData rebuilds the item list and hands it to the adapter. Scan results come
 * back through onActivityResult to handleScanResult, which either redeems a coupon through
 * redeemCoupon or opens the scanned text in a web view. The adapter is created in initView and is
 * shared by the span lookup and bindIndexData; until it exists, every call on it is skipped
 * through the safe calls.
 */
package com.parking.yobo.ui.main.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseTabFragment
import com.common.core.notice.NoticeHelper
import app.util.ApiClient
import app.log.Logger
import app.util.isHidden
import app.util.showToast
import com.google.zxing.client.android.activity.CaptureActivity
import com.parking.yobo.R
import app.ui.account.requireLogin
import com.parking.yobo.adapter.InnerBean
import app.api.CouponApi
import app.api.MainApi
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.ui.main.adapter.MainAdapter
import com.parking.yobo.ui.main.bean.MainBean
import com.parking.yobo.ui.main.bean.MainIndexBean
import com.parking.yobo.ui.notice.NoticeListActivity
import com.parking.yobo.ui.park.ParkSearchActivity
import com.parking.yobo.ui.web.WebViewActivity
import com.parking.yobo.view.PtrYoboHeader
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainFragment : BaseTabFragment() {

    companion object {

        fun newInstance() = MainFragment()
    }

    /**
     * Null until initView runs, and every use goes through a safe call, so data that arrives
     * earlier is not bound.
     */
    private var mainAdapter: MainAdapter? = null

    override fun getLayoutId() = R.layout.main_fragment_main

    /**
     * Each service is built on first use and then reused for the fragment's lifetime.
     */
    private val iMainApiService by lazy { ApiClient.create(MainApi::class.java) }
    private val iCouponApiService by lazy { ApiClient.create(CouponApi::class.java) }

    override fun initView(view: View) {
        val gridLayoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.rv_main).apply {
            layoutManager = gridLayoutManager
        }
        mainAdapter = MainAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_main).adapter = mainAdapter

        // Items the adapter reports as special span all four columns and take a full row, while
        // every other item takes one cell, so four menu entries fit in a row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (mainAdapter?.isSpecialItem(position) == true) {
                    return gridLayoutManager.spanCount
                }
                return 1
            }
        }

        val ptrFrameLayout = requireView().findViewById<PtrFrameLayout>(R.id.ptr_refresh)
        // A pull calls loadIndexData, and the refresh animation ends only when that request's
        // completion or error callback calls refreshComplete.
        ptrFrameLayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                loadIndexData()
            }
        })

        // The same header both receives pull-state callbacks and is installed as the visible
        // header view.
        val header = PtrYoboHeader(requireContext())
        requireView().findViewById<PtrFrameLayout>(R.id.ptr_refresh).addPtrUIHandler(header)
        requireView().findViewById<PtrFrameLayout>(R.id.ptr_refresh).headerView = header
        // Horizontal drags do not start a pull.
        requireView().findViewById<PtrFrameLayout>(R.id.ptr_refresh)
            .disableWhenHorizontalMove(true)

        // The icon is hidden here, but its click handler is still attached.
        requireView().findViewById<ImageView>(R.id.iv_notice).isHidden = true
        requireView().findViewById<ImageView>(R.id.iv_notice).setOnClickListener {
            requireLogin {
                Logger.logError(NoticeHelper.getInstance().error)
                val intent = Intent(requireContext(), NoticeListActivity::class.java)
                startActivity(intent)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlt_search).setOnClickListener {
            val intent = Intent(requireContext(), ParkSearchActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<ImageView>(R.id.iv_qrcode).setOnClickListener {
            // The scanner opens only when the callback's argument is null or empty; request code
            // 11000 is the one onActivityResult matches.
            requestPermissions(requireActivity(), {
                if (it.isNullOrEmpty()) {
                    val intent = Intent(requireContext(), CaptureActivity::class.java).apply {
                        putExtra("intent_type", 1)
                    }
                    startActivityForResult(intent, 11000)
                }
            }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Each call builds a new list: four menu entries from the main_menu array, with icons chosen
     * by position (entries past index 3 get none), then a parking-fee card and a pay-record card
     * when those fields are present. Nothing is bound when bean.data is null, so the adapter keeps
     * its previous contents.
     */
    private fun bindIndexData(bean: MainIndexBean) {
        val list = arrayListOf<MainBean>()
        for ((index, value) in resources.getStringArray(R.array.main_menu).withIndex()) {
            val menuBean = when (index) {
                0 -> MainBean(
                    value,
                    R.mipmap.main_index_menu_parking,
                    viewType = 2
                )
                1 -> MainBean(
                    value,
                    R.mipmap.main_index_menu_fine,
                    viewType = 2
                )
                2 -> MainBean(
                    value,
                    R.mipmap.main_index_menu_combo,
                    viewType = 2
                )
                3 -> MainBean(
                    value,
                    R.mipmap.main_index_menu_auto_pay,
                    viewType = 2
                )
                else -> {
                    MainBean(value, viewType = 2)
                }
            }
            list.add(menuBean)
        }
        bean.data?.let { data ->
            data.ads_list?.let {
                // Banners are cleared and refilled only when ads_list is present, so a response
                // without it keeps the earlier banners.
                mainAdapter?.banners?.clear()
                it.forEach {
                    mainAdapter?.banners?.add(InnerBean().apply {
                        image = it.pic_url
                        url = it.url
                    })
                }
            }
            // When either card's data is missing, NoticeHelper is refreshed, but only if it
            // reports that it needs one.
            if ((data.parking_fee == null || data.pay_log_list == null) && NoticeHelper.getInstance()
                    .needsRefresh()
            ) {
                NoticeHelper.getInstance().refresh()
            }
            data.parking_fee?.let {
                list.add(
                    MainBean(
                        resources.getString(R.string.main_index_notice),
                        R.mipmap.main_index_notice_parking,
                        "",
                        resources.getString(R.string.main_index_more_text),
                        content = String.format(
                            resources.getString(R.string.main_index_notice_content),
                            it.plate_number
                        ),
                        plateNumber = it.plate_number
                    )
                )
            }
            // viewType 4 marks this as the pay-record card; the amount is turned into text with a
            // string template.
            data.pay_log_list?.let {
                list.add(
                    MainBean(
                        resources.getString(R.string.main_index_pay_record),
                        R.mipmap.main_index_notice_pay_record,
                        it.times,
                        resources.getString(R.string.main_index_more_text),
                        viewType = 4,
                        price = "${it.totalmoney}",
                        payChannel = it.pay_type,
                        status = it.is_comment
                    )
                )
            }
            // The list goes to the adapter whole, followed by the end-of-list text.
            mainAdapter?.replaceItems(list)
            mainAdapter?.showEndText(resources.getString(R.string.main_index_not_more))
        }
    }

    /**
     * A null result is ignored. For example, the base URL followed by /#/auth/AB12?x=1 becomes
     * /#/auth/AB12, and its last segment AB12 is redeemed as a dynamic coupon. A text that does
     * not start with the base URL keeps its full form, matches neither prefix and opens in the web
     * view.
     */
    private fun handleScanResult(result: String?) {
        if (null != result) {
            try {
                // Reduce the scanned URL to its path without query string and trailing slash
                var path = result.replace(CouponApi.config.baseUrl, "")
                // The trailing slash is only stripped when a query string was cut off; without a
                // "?", a path ending in "/" leaves an empty string as its last segment.
                if (path.contains("?")) {
                    path = path.split("?")[0]
                    if (path.endsWith("/")) {
                        path = path.substring(0, path.length - 1)
                    }
                }
                val segments = path.split("/")
                val code = segments.last()
                when {
                    path.startsWith("/#/auth/") -> {
                        //领取动态券
                        redeemCoupon(code, false)
                    }
                    path.startsWith("/#/static/") -> {
                        //领取静态券
                        redeemCoupon(code, true)
                    }
                    else -> {
                        //跳转到webView展示
                        WebViewActivity.Companion.start(requireContext(), null, result, null)
                    }
                }
            } catch (e: Exception) {
                // Any exception while parsing falls back to opening the raw scanned text in the
                // web view.
                Logger.logError(e)
                WebViewActivity.Companion.start(requireContext(), null, result, null)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun redeemCoupon(code: String, isStatic: Boolean) {
        // The request and the loading dialog are both started from inside the requireLogin block.
        requireLogin {
            showLoadingDialog()
            Logger.log(code)
            (if (isStatic) iCouponApiService.receiveStaticCoupon(code) else iCouponApiService.getCoupon(
                code
            ))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // rt_code 0 shows the success message; any other code shows the server's msg
                    // text.
                    if (it.rt_code == 0) {
                        requireActivity().showToast(R.string.main_index_coupon)
                    } else {
                        requireActivity().showToast(msg = it.msg)
                    }
                }, {
                    Logger.logError(it)
                    requireActivity().showToast(R.string.http_request_error)
                    // The dialog is dismissed on error here and on completion below, but not in
                    // the success callback.
                    dismissLoadingDialog()
                }, {
                    dismissLoadingDialog()
                })
        }
    }

    @SuppressLint("CheckResult")
    private fun loadIndexData() {
        // The request runs on the IO scheduler and its callbacks run on the main thread, so
        // bindIndexData can touch views.
        iMainApiService.getDashboard()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                bindIndexData(it)
            }, {
                Logger.logError(it)
                // The view is looked up with a safe call because the callback may arrive after the
                // fragment's view is gone; the pull ends on both error and completion.
                view?.findViewById<PtrFrameLayout>(R.id.ptr_refresh)?.refreshComplete()
            }, {
                view?.findViewById<PtrFrameLayout>(R.id.ptr_refresh)?.refreshComplete()
            })
    }

    override fun onResume() {
        super.onResume()

        // Reloads every time the fragment resumes, including on return from the scanner or another
        // screen.
        loadIndexData()
    }

    override fun onViewDestroyed() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the scanner's request code with RESULT_OK is handled; the scanned text is read from
        // the intent_content extra.
        if (requestCode == 11000 && Activity.RESULT_OK == resultCode) {
            handleScanResult(data?.getStringExtra("intent_content"))
        }
    }
}
