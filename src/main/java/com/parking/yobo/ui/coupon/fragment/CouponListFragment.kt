/*
 * Shows the unused coupons that fit the coupon type, park, keep time and amount the fragment was
 * created with, and adds park names to them. initView reads the arguments and sets up the list,
 * then loadCoupons fetches a page. Its result goes to filterAndShowCoupons, which keeps the
 * matching coupons in the shared coupons list and calls loadParkNames. That step fills in names
 * through a second request, or skips it, before the adapter is updated. The loading flag, pageNo
 * and the requests container connect the scroll listener, the request callbacks and view teardown.
 */
package com.parking.yobo.ui.coupon.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrovo.common.listener.OnRecyclerLoadMoreScrollListener
import app.base.BaseTabFragment
import app.util.ApiClient
import app.log.Logger
import app.util.runIfEmpty
import com.parking.yobo.R
import app.config.ResourceIds
import app.api.CouponApi
import app.api.ParkApi
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import com.parking.yobo.ui.coupon.CouponListActivity
import coupon.park.adapter.CouponParkAdapter
import com.parking.yobo.ui.coupon.bean.CouponListBean
import com.parking.yobo.ui.coupon.bean.CouponListBean.CouponListData
import com.parking.yobo.ui.park.bean.ParkListBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

class CouponListFragment : BaseTabFragment() {
    /**
     * Both API services are built on first use, which is the first request made from initView.
     */
    private val iCouponApiService: CouponApi by lazy {
        ApiClient.create(CouponApi::class.java)
    }
    private val iParksApiService: ParkApi by lazy {
        ApiClient.create(ParkApi::class.java)
    }
    /**
     * The adapter needs a context, so it is not built until initView first touches it.
     */
    private val couponListAdapter: CouponParkAdapter by lazy {
        CouponParkAdapter(requireContext())
    }
    /**
     * Inflated once with no parent and reused for every empty result, with the coupon-empty text
     * and image set at creation.
     */
    private val emptyView: View by lazy {
        layoutInflater.inflate(R.layout.include_search_empty, null, false).also { inflatedView ->
            (inflatedView.findViewById(R.id.tv_empty) as TextView).setText(
                R.string.coupon_empty
            )
            (inflatedView.findViewById(R.id.iv_empty) as ImageView).setImageResource(R.mipmap.coupon_empty)
        }
    }
    /**
     * Starts at 1 and is raised by one for each load-more. pageSize is fixed at 999.
     */
    private var pageNo = 1
    private var pageSize = 999
    /**
     * Neither keyword nor sortType is assigned in this class, so every query sends null for both.
     */
    private var keyword: String? = null
    private var sortType: String? = null
    private val coupons = mutableListOf<CouponListData>()
    /**
     * True from a load-more trigger until that request errors or completes. It stops the scroll
     * listener from starting a second request.
     */
    private var loading = false
    /**
     * Any value of 0 or less means no park. The filter then shows every coupon of the type without
     * a usability check.
     */
    private var parkId: Int = -1
    private var keepTime: Int = 0
    private var couponType: Int = 0
    private var amount: Float = 0f
    /**
     * Created on the first lookup and emptied in onViewDestroyed.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Holds every coupon and park request so that onViewDestroyed can drop them together.
     */
    private val requests = CompositeDisposable()

    companion object {
        // The bundle keys must match the ones initView reads. Otherwise the fields fall back to
        // their defaults.
        fun newInstance(type: Int, parkId: Int, keepTime: Int, amount: Float): CouponListFragment {
            val fragment = CouponListFragment()
            val bundle = Bundle()
            bundle.putInt("bundle_type", type)
            bundle.putInt("bundle_park_id", parkId)
            bundle.putInt("bundle_keep_time", keepTime)
            bundle.putFloat("bundle_amount", amount)

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns the cached view if there is one, otherwise it searches the current view. A null
     * result, from a missing view or id, is not cached, so a later call tries again.
     */
    fun findCachedView(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var v: View? = viewCache!![id]
        if (null == v) {
            v = view?.findViewById(id)
            if (null == v) {
                return null
            }
            viewCache!![id] = v
        }
        return v
    }


    override fun initView(view: View) {
        // With no arguments the elvis defaults apply. A missing key inside the bundle gives 0 from
        // getInt, so parkId becomes 0 rather than -1, and the filter treats both as no park.
        this.couponType = arguments?.getInt("bundle_type") ?: 0
        this.parkId = arguments?.getInt("bundle_park_id") ?: -1
        this.keepTime = arguments?.getInt("bundle_keep_time") ?: 0
        this.amount = arguments?.getFloat("bundle_amount") ?: 0f

        (findCachedView(ResourceIds.rv_content) as RecyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        (findCachedView(ResourceIds.rv_content) as RecyclerView).adapter = couponListAdapter

        (findCachedView(ResourceIds.rv_content) as RecyclerView).addOnScrollListener(object :
            OnRecyclerLoadMoreScrollListener() {
            override fun loadMore(lastPosition: Int) {
                super.loadMore(lastPosition)
                // loading is set before pageNo is raised, so further scroll events are ignored
                // until loadCoupons resets it.
                if (couponListAdapter.isLoadMoreActive() && !loading) {
                    loading = true
                    ++pageNo
                    loadCoupons()
                }
            }
        })

        couponListAdapter.setItemClickListener { _, position ->
            val activity = requireActivity()
            // Only acts when hosted by CouponListActivity with a type other than -1. The tapped
            // coupon is returned as the RESULT_OK data and the activity closes.
            if (activity is CouponListActivity && -1 != activity.type) {
                val intent = Intent()
                intent.putExtra(CouponListActivity.INTENT_DATA, couponListAdapter.getItem(position))
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }

        // The dialog is shown only when a park is given. The error and completion callbacks of
        // loadCoupons call dismiss either way.
        if (parkId > 0) {
            // 加载进度的dialog
            showLoadingDialog()
        }
        loadCoupons()
    }

    override fun onViewDestroyed() {
        // The cache holds views of the current view hierarchy and must be emptied when that
        // hierarchy is destroyed, or later lookups would return detached views. Requests still in
        // flight are dropped with it; initView loads again when the view is built again.
        viewCache?.clear()
        requests.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.coupon_fragment_list
    }

    /**
     * Null data leaves both the list and the screen unchanged. For example, with couponType 1 and
     * parkId 5, a type-1 coupon for park 0 or park 5 goes through isCouponUsable, a type-1 coupon
     * for park 7 is dropped, and a type-2 coupon is always dropped.
     */
    private fun filterAndShowCoupons(couponListData: List<CouponListData>?) {
        if (couponListData != null) {
            val filteredCoupons = mutableListOf<CouponListData>()
            for (dataItem in couponListData) {
                var matches = false

                if (dataItem.coupon_type == couponType) {
                    matches = if (parkId <= 0) {
                        // 没有停车场id时，该类型的券全部展示
                        true
                    } else {
                        // id 是 0 的券默认通用，可以适用于任何停车场
                        if (dataItem.park_id == 0 || dataItem.park_id == parkId) {
                            // 这个券属于当前的停车场，然后需要判断是否可用
                            isCouponUsable(dataItem)
                        } else {
                            // 这个券不是这个停车场的，不展示
                            false
                        }
                    }
                }

                if (matches) {
                    filteredCoupons.add(dataItem)
                }
            }
            // The lazy emptyView is the same instance every time this runs, so it leaves its last
            // parent first and is added again only for an empty result.
            (emptyView.parent as? ViewGroup)?.removeView(emptyView)
            filteredCoupons.runIfEmpty {
                (findCachedView(ResourceIds.rlt_root) as RelativeLayout)?.addView(
                    emptyView,
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
            // The list is replaced, not appended to, each time a page arrives.
            coupons.clear()
            coupons.addAll(filteredCoupons)
            loadParkNames()
        }
    }

    /**
     * c_type 0 with pattern 0, and any c_type 2, are usable. c_type 0 or 3 with pattern 1 is
     * usable when the fragment amount is at most the coupon amount; for example, 12.5 against 15
     * passes and 20 against 15 fails. c_type 1 with pattern 1 compares keepTime the same way.
     * Every other combination is unusable.
     */
    private fun isCouponUsable(dataItem: CouponListData): Boolean {
        if (dataItem.c_type == 0 || dataItem.c_type == 1) {
            if (dataItem.pattern == 0) {
                if (dataItem.c_type == 0) {
                    return true
                }
            } else if (dataItem.pattern == 1) {
                if (dataItem.c_type == 0) {
                    if (this.amount <= dataItem.amount) {
                        return true
                    }
                } else if (dataItem.c_type == 1) {
                    if (this.keepTime <= dataItem.amount) {
                        return true
                    }
                }
            }
        } else if (dataItem.c_type == 2) {
            return true
        } else if (dataItem.c_type == 3) {
            if (dataItem.pattern == 1) {
                if (this.amount <= dataItem.amount) {
                    return true
                }
            }
        }
        return false
    }

    @SuppressLint("CheckResult")
    private fun loadCoupons() {
        // The work runs on the io scheduler and results arrive on the main thread, where the
        // callbacks touch views. A non-zero rt_code shows nothing, but completion still resets
        // loading.
        requests.add(iCouponApiService.queryUnusedCoupons(pageNo, pageSize, keyword, sortType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: CouponListBean
                ->
                if (0 == response.rt_code) {
                    filterAndShowCoupons(response.data)
                }
            }, { error: Throwable ->
                Logger.logError(error)
                // Resetting the flag on error lets a later scroll try the same page number again.
                loading = false
                dismissLoadingDialog()
            }, {
                loading = false
                dismissLoadingDialog()
            }))
    }

    @SuppressLint("CheckResult")
    private fun loadParkNames() {
        // Collects positive park ids, separated by commas. For ids 3, 0, 5 the result is "3,5".
        // The same id appears once for each coupon that carries it.
        val parkIds = StringBuffer()
        coupons.forEachIndexed { index, couponListData ->
            if (couponListData.park_id > 0) {
                parkIds.append(couponListData.park_id)
                if (index != coupons.size - 1) {
                    parkIds.append(",")
                }
            }
        }
        // When no coupon refers to a specific park, the list goes to the adapter without a park
        // request.
        if (TextUtils.isEmpty(parkIds)) {
            couponListAdapter?.notifyLoadMoreOrWholeData(coupons, pageNo, pageSize)
        } else {
            requests.add(iParksApiService.listParksByIds(parkIds.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response: ParkListBean ->
                    // A failed or empty look-up still shows the coupons, without park names.
                    attachParkNames(response.data.takeIf { 0 == response.rt_code } ?: emptyList())
                }, { error: Throwable ->
                    Logger.logError(error)
                    // When the request fails, the coupons are still shown, without park names.
                    couponListAdapter?.notifyLoadMoreOrWholeData(coupons, pageNo, pageSize)

                }, EmptyAction))
        }
    }

    /**
     * Each coupon gets the name of every returned park whose id equals its park_id. Coupons with
     * no match keep their current parkName.
     */
    private fun attachParkNames(list: List<ParkListBean.ParkListData>) {
        coupons.forEach { coupon ->
            list.forEach { park ->
                if (park.park_id == coupon.park_id) {
                    coupon.parkName = park.name
                }
            }
        }
        couponListAdapter.notifyLoadMoreOrWholeData(coupons, pageNo, pageSize)
    }

    /**
     * A shared no-op completion callback for the park request.
     */
    private object EmptyAction : Action {
        override fun run() {
        }
    }

    /**
     * Runs the cache and request cleanup after the base class has handled the view teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }
}
