/*
 * Shows parks near the user on a map. Once location permissions are granted, it takes a one-off
 * location fix for the park-list screen, installs marker, touch and info-window handlers, and
 * starts continuous location tracking. Each location update stores the position, moves the camera
 * and requests nearby parks. A successful reply adds one marker per unseen position, attaches the
 * park to the marker, and reframes the camera over every stored position. Tapping a marker or its
 * info window opens a bottom card linking to the park's detail screen, and touching the map hides
 * that card.
 */
package com.parking.yobo.ui.main.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MyLocationStyle
import com.parking.amap.AmapUtils
import com.parking.yobo.R
import app.api.ParkApi
import com.parking.yobo.ui.main.bean.MainParksNearbyMapBean
import com.parking.yobo.ui.main.bean.MainParksNearbyMapData
import com.parking.yobo.ui.park.ParkCollectActivity
import com.parking.yobo.ui.park.ParkDetailActivity
import com.parking.yobo.ui.park.ParkListActivity
import com.parking.yobo.ui.park.ParkSearchActivity
import app.map.BaseMapFragment
import app.ui.theme.dismissLoadingDialog
import app.ui.theme.showLoadingDialog
import util.DistanceFormatter
import app.util.ApiClient
import app.util.isHidden
import app.log.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainNearFragment : BaseMapFragment() {
    /**
     * Holds only the most recently built card, so the map touch listener can hide that one.
     */
    private var cardDialog: Dialog? = null
    /**
     * These keep their initial values until the first fix arrives, so the park-list button sends
     * them unchanged if tapped before then.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var address: String = ""
    /**
     * Shared by the location listener and addParkMarkers: it prevents duplicate markers and
     * supplies the set of points the camera frames.
     */
    private val markerPositions = mutableListOf<LatLng>()

    /**
     * Created on first access, which is the first nearby-park request.
     */
    private val iParksApiService: ParkApi by lazy {
        ApiClient.create(ParkApi::class.java)
    }

    companion object {
        fun newInstance(): MainNearFragment {
            return MainNearFragment()
        }
    }

    override fun initView(view: View) {
        // Location and map setup only start once every permission has been granted
        requestPermissions(requireActivity(), { unauthorized ->
            if (unauthorized.isNullOrEmpty()) {
                // A one-off fix: address is set only here, while latitude and longitude are later
                // overwritten by each tracking update; a null result leaves all three unchanged.
                AmapUtils.requestLocation {
                    if (it != null) {
                        latitude = it.latitude
                        longitude = it.longitude
                        address = it.address
                        Logger.log(it.address)
                    }
                }
                // Handlers are installed before tracking starts, so markers from the first update
                // already respond to taps.
                setupMapListeners()
                startLocationTracking()
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
        )

        // The collect entry is hidden, but it keeps a working click listener in case it is shown.
        requireView().findViewById<LinearLayout>(R.id.llt_collect).isHidden = true
        requireView().findViewById<LinearLayout>(R.id.llt_collect).setOnClickListener {
            startActivity(Intent(requireContext(), ParkCollectActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.llt_park).setOnClickListener {
            val intent = Intent(requireContext(), ParkListActivity::class.java)
            // Sends whichever coordinates were stored last, from either the one-off fix or the
            // most recent tracking update.
            intent.putExtra(ParkListActivity.INTENT_LAT, latitude)
            intent.putExtra(ParkListActivity.INTENT_LNG, longitude)
            intent.putExtra(ParkListActivity.INTENT_ADDRESS, address)
            startActivity(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rlt_search).setOnClickListener {
            startActivity(Intent(requireContext(), ParkSearchActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_location).setOnClickListener {
            // The loading dialog stays up until the next location update arrives in
            // startLocationTracking, so it is shown only once that tracking runs.
            if (aMap?.isMyLocationEnabled == true) showLoadingDialog()
            // Re-applies a style that shows the location dot, without an update interval.
            showLocationDot()
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchNearbyParks(latLng: LatLng) {
        // The request runs on the IO scheduler, and the result is delivered on the main thread, so
        // markers are added on the UI thread.
        iParksApiService.queryNearbyMap(latLng.latitude, latLng.longitude)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Any other code is ignored without feedback; only stream errors are logged.
                if (it.rt_code == 0) {
                    addParkMarkers(it)
                }
            }, {
                Logger.logError(it)
            }, {})
    }

    // Shows the park attached to the marker in a bottom sheet dialog
    private fun showMarkerCard(marker: Marker?) {
        val sheetView = LayoutInflater.from(requireContext())
            .inflate(R.layout.main_include_amap_marker_card, null, false)
        val tv_title = sheetView.findViewById<TextView>(R.id.tv_title)
        val rb_score = sheetView.findViewById<RatingBar>(R.id.rb_score)
        val tv_hint = sheetView.findViewById<TextView>(R.id.tv_hint)
        val tv_phone = sheetView.findViewById<TextView>(R.id.tv_phone)
        val tv_address = sheetView.findViewById<TextView>(R.id.tv_address)

        // The park comes from the object that addParkMarkers attached to the marker.
        val bean = marker?.`object` as MainParksNearbyMapData
        rb_score.rating = 4.5f
        tv_title.text = bean.name
        tv_phone.text = getString(R.string.main_near_card_phone, bean.phone)
        tv_address.text = getString(R.string.main_near_card_address, bean.address)
        // Combines the park's total spaces with its distance, formatted by DistanceFormatter.
        tv_hint.text = getString(
            R.string.main_near_card_hint,
            bean.total_num,
            DistanceFormatter.INSTANCE.formatDistance(requireContext(), bean.distance)
        )
        sheetView.setOnClickListener {
            val intent = Intent(requireContext(), ParkDetailActivity::class.java)
            // A missing id is sent as 0.
            intent.putExtra(ParkDetailActivity.INTENT_ID, bean.park_id ?: 0)
            startActivity(intent)
        }
        // Each tap builds a new dialog and replaces the stored reference.
        cardDialog = Dialog(requireContext(), R.style.MaterialDialogSheet)
        cardDialog?.setContentView(sheetView)
        cardDialog?.setCancelable(true)
        // Full width and content height, anchored to the bottom, with a transparent window
        // background.
        cardDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cardDialog?.window?.setGravity(Gravity.BOTTOM)
        cardDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        cardDialog?.show()
    }

    private fun addParkMarkers(bean: MainParksNearbyMapBean) {
        // With no data, the markers and camera are left as they are.
        val parks = bean.data ?: return
        parks.forEach { park ->
            val position = LatLng(park.lat ?: 0.0, park.lng ?: 0.0)
            // A park an earlier location fix already marked keeps its one marker
            if (markerPositions.contains(position)) return@forEach

            // If addMarker returns null, nothing is recorded, so the same park is retried on the
            // next update.
            addMarker(position, park.name ?: "", "", R.mipmap.main_near_amap_park_mark)?.let {
                markerPositions.add(it.position)
                it.`object` = park
            }
        }
        // The location listener stores the user's position before fetching, so the list is
        // non-empty here. For example, one fix plus two parks gives moveCenter three points to
        // frame.
        if (markerPositions.isNotEmpty()) {
            moveCenter(markerPositions)
        }
    }

    /**
     * Hook for BaseMapFragment: the map view goes into flt_container.
     */
    override fun getMapContainer(root: View): ViewGroup = root.findViewById(R.id.flt_container)

    override fun getLayoutId(): Int = R.layout.main_fragment_near

    override fun onViewDestroyed() {
    }

    private fun showLocationDot() {
        aMap?.apply {
            val locationStyle = MyLocationStyle().apply {
                myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
                showMyLocation(true)
            }
            setMyLocationStyle(locationStyle)
        }
    }

    private fun setupMapListeners() {
        aMap?.apply {
            // Receives the marker that addParkMarkers created, with its park attached.
            setOnMarkerClickListener { marker ->
                Logger.log(marker.title)
                showMarkerCard(marker)
                // Returning false leaves the event unconsumed, so the map's default marker
                // handling still runs after the card opens.
                false
            }
            setOnInfoWindowClickListener { marker ->
            }
            // Touching the map hides the park card
            setOnMapTouchListener { event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    // This hides the card rather than dismissing it, and it reacts only to
                    // ACTION_DOWN.
                    cardDialog?.hide()
                }
            }
            setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
                // One view is inflated on first use and then reused for every marker, with its
                // fields rebound on each call.
                private var infoWindowView: View? = null
                override fun getInfoWindow(marker: Marker?): View? {
                    if (infoWindowView == null) {
                        infoWindowView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.main_include_amap_marker_info_window, null, false)
                    }
                    infoWindowView?.apply {
                        val bean = marker?.`object` as MainParksNearbyMapData
                        val tv_title = findViewById<TextView>(R.id.tv_title)
                        val tv_size = findViewById<TextView>(R.id.tv_size)
                        val tv_distance = findViewById<TextView>(R.id.tv_distance)
                        tv_size.text = getString(R.string.main_near_info_window_total_car, bean.total_num)
                        tv_distance.text = DistanceFormatter.INSTANCE.formatDistance(requireContext(), bean.distance)
                        tv_title.text = bean.name
                        // The listener is replaced on every call, so a click opens the card for
                        // the marker currently being shown.
                        setOnClickListener {
                            showMarkerCard(marker)
                        }
                    }

                    return infoWindowView
                }

                override fun getInfoContents(marker: Marker?): View? {
                    // Because getInfoWindow returns a view, that view supplies the whole window.
                    return null
                }
            })
        }
    }

    // Follows the user's location and loads the parks around each new position
    private fun startLocationTracking() {
        aMap?.apply {
            val locationStyle = MyLocationStyle().apply {
                // Requests a location update every 2000 ms.
                interval(2000)
                myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
                showMyLocation(true)
            }
            setMyLocationStyle(locationStyle)
            // Enabling this starts the updates that feed the listener below.
            isMyLocationEnabled = true
            uiSettings.apply {
                isCompassEnabled = false
            }
            setOnMyLocationChangeListener { location ->
                dismissLoadingDialog()
                latitude = location.latitude
                longitude = location.longitude
                val latLng = LatLng(location.latitude, location.longitude)
                // Equal coordinates are stored once. The list also holds park marker positions and
                // is never cleared in this class, so moveCenter frames everything gathered so far.
                if (!markerPositions.any { it == latLng }) {
                    markerPositions.add(latLng)
                }
                // The camera moves to zoom 13 first; once parks arrive, moveCenter in
                // addParkMarkers reframes it to cover all stored positions.
                animateToLatLng(latLng, 13)
                // A request is sent on every update, roughly every two seconds; positions already
                // marked are skipped when the results return.
                fetchNearbyParks(latLng)
            }
        }
    }
}
