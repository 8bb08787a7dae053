/*
 * Hosts a ViewPager of pages whose titles come from a string array, linked to a tab layout whose
 * tabs are then rebuilt with custom icon-and-title views. Back-key presses go through a two-step
 * exit: the first press arms a flag that a Handler clears after 2000 ms, and a second press while
 * it is still set ends the process. The same Handler is cleared in onDestroy so a pending reset
 * never runs after teardown. CodeEvent posts are received on the main thread and only logged.
 */
package com.parking.yobo.ui.main

import android.content.Intent
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.event.CodeEvent
import app.log.Logger
import com.dorrovo.common.activity.BaseActivity
import com.parking.yobo.R
import kotlinx.android.synthetic.main.main_activity_main.*
import main.adapter.MainPagerAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    val titles: Array<String> by lazy { resources.getStringArray(R.array.main_navigation_item) }

    /**
     * Indexed in parallel with titles, so titles must have no more than three entries or
     * createTabView throws on a missing icon.
     */
    val tabIcons = intArrayOf(R.drawable.main_index_tab, R.drawable.main_near_tab, R.drawable.main_mine_tab)

    val handler: Handler by lazy { Handler() }

    private var backPressed: Boolean = false

    override fun getLayoutId(): Int = R.layout.main_activity_main

    override fun hasEvent(): Boolean {
        return true
    }

    override fun initViews() {
        vp.adapter = MainPagerAdapter(titles, supportFragmentManager)
        tab_layout.setupWithViewPager(vp)
        // A limit equal to the page count keeps every page in memory instead of recreating them
        // when swiping.
        vp.offscreenPageLimit = titles.size
        populateTabs()
    }

    private fun populateTabs() {
        // setupWithViewPager has already added default tabs from the adapter, so they are removed
        // first to avoid duplicates.
        tab_layout.removeAllTabs()
        var i = 0
        val size = titles.size
        while (i < size) {
            tab_layout.addTab(tab_layout.newTab().setCustomView(createTabView(i)))
            i++
        }
    }

    private fun createTabView(tabIndex: Int): View {
        val tabView = layoutInflater.inflate(R.layout.main_include_tab,
                tab_layout, false)
        val icon = tabView.findViewById<View>(R.id.iv) as ImageView
        val title = tabView.findViewById<View>(R.id.tv) as TextView
        icon.setImageResource(tabIcons[tabIndex])
        title.text = titles[tabIndex]
        return tabView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressed) {
                finish()
                System.exit(0)
                // Unreachable if exit halts as expected; the throw lets the branch end without a
                // fall-through.
                throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
            } else {
                backPressed = true
                Toast.makeText(this, "再按一次退出游戏", Toast.LENGTH_SHORT).show()
                // Second back press within 2 seconds exits
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        // Clears the flag once the window passes, so a later press starts the
                        // two-step exit again.
                        if (backPressed) backPressed = false
                    }
                }, 2000)
            }
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWechatAuthEvent(event: CodeEvent) {
        Logger.log(event.code.toString())
    }

}
