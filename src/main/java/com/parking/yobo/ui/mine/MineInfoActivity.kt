/*
 * Shows the signed-in user's profile as a list of titled rows and sends row taps to the account,
 * avatar, nickname and logout actions. Each onResume rebuilds the rows from the cached user_info
 * record. It pairs each title from mine_info_item with a value by position and uses the not-set
 * text wherever a value is empty. The avatar row works differently: its image goes to the adapter
 * through setAvatarUrl, and a picked photo path takes priority over the cached thumb.
 */
package com.parking.yobo.ui.mine

import android.app.Dialog
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrovo.common.activity.BasePhotoActivity
import app.cache.CacheStore
import lib.session.SessionManager
import app.util.DateFormatter
import app.util.showToast
import com.parking.yobo.R
import app.ui.theme.applyIosTheme
import com.parking.yobo.ui.account.bean.UserInfoBean
import mine.adapter.MineInfoAdapter
import com.parking.yobo.ui.mine.bean.MineInfoBean
import java.util.Calendar

class MineInfoActivity : BasePhotoActivity() {

    /**
     * Indexed by the cached user's sex value; a missing user or sex falls back to index 0.
     */
    val sexArray by lazy { resources.getStringArray(R.array.mine_sex) }

    val mineInfoAdapter by lazy { MineInfoAdapter(this) }

    val itemTextPlaceholder by lazy { resources.getString(R.string.mine_info_not_set) }

    fun valueOrPlaceholder(value: String?): String {
        return if (value.isNullOrEmpty()) itemTextPlaceholder else value
    }

    /**
     * Only calendar years are subtracted, so a birth year 30 before the current one gives "30"
     * whatever the month; an empty or unparseable date gives the placeholder.
     */
    fun ageFromBirth(birth: String?): String {
        if (birth.isNullOrEmpty()) return itemTextPlaceholder
        val birthDate = DateFormatter.parse(birth) ?: return itemTextPlaceholder
        val cal = Calendar.getInstance()
        val nowCal = Calendar.getInstance()
        cal.time = birthDate
        return (nowCal.get(Calendar.YEAR) - cal.get(Calendar.YEAR)).toString()
    }

    val titleArray by lazy { resources.getStringArray(R.array.mine_info_item) }

    override fun getLayoutId(): Int = R.layout.mine_activity_info

    override fun initViews() {
        applyIosTheme()
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_content).adapter = mineInfoAdapter
        // These positions must match the order of mine_info_item, because the rows are built from
        // that array by index.
        mineInfoAdapter.setItemClickListener { _, position ->
            //条目点击事件
            when (position) {
                0 -> {
                    val intent = Intent(this, MineAccountManagerActivity::class.java)
                    startActivity(intent)
                }
                1 -> {
                    showPhotoDialog()
                }

                2 -> {
                    // The rows are rebuilt from the cache in onResume, so the nickname shown after
                    // returning is whatever the cache then holds.
                    startActivityForResult(
                        Intent(this, MineChangeNicknameActivity::class.java),
                        10002
                    )
                }
            }
            //条目显示在最后一个表明是退出条目
            if (position == mineInfoAdapter.itemCount - 1) {
                showToast(R.string.mine_info_logout)
                // Clears the session, then reports RESULT_OK to the launching screen and closes.
                SessionManager.clear()
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun getToolbarTitle(): String = getString(R.string.mine_info_title)

    override fun onCreateDialogMenu(): Dialog? {
        return null
    }

    override fun onPhotoCallback(filePath: String?) {
        // The path stays in the adapter, so later loadUserInfo calls keep it over the cached
        // thumb; position 1 is the avatar row.
        mineInfoAdapter.setAvatarUrl(filePath)
        mineInfoAdapter.notifyItemChanged(1)
    }

    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    fun loadUserInfo() {
        val cachedUser = CacheStore.get(this, "user_info", UserInfoBean::class.java)
        val data = titleArray.mapIndexed { position, title ->
            var content = ""
            when (position) {
                // The avatar row leaves content empty, so its text becomes the placeholder.
                1 -> mineInfoAdapter.setAvatarUrl(mineInfoAdapter.avatarUrl ?: cachedUser?.thumb)
                2 -> content = cachedUser?.name ?: ""
                3 -> content = sexArray[cachedUser?.sex ?: 0]
                4 -> content = ageFromBirth(cachedUser?.birth)
                5 -> content = cachedUser?.star_sign ?: ""
            }
            MineInfoBean(title, valueOrPlaceholder(content))
        }
        mineInfoAdapter.replaceItems(data)
        mineInfoAdapter.refresh()
    }

}
