/*
 * Keeps one countdown timer per string key in a lazily created map, so a timer can be started,
 * queried or cancelled by key.
 */
package com.dorrovo.common.utils

import lib.common.core.timer.CountDownTimerWrapper

/**
 *
 * 需进行key的管理必须
 *
 */
object TimeCountDownUtil {
    private val map by lazy {
        mutableMapOf<String, CountDownTimerWrapper>()
    }

    /**
     * @param key 唯一key
     * @param onTick 回调方法
     */
    fun startCountDown(key: String, millisInFuture: Long = 60 * 1000L, countDownInterval: Long = 1000L, onTick: ((Long, Boolean) -> Unit)? = null) {
        // For an existing key, the timer is restarted only if it has finished. Its original
        // duration and interval stay, and only the tick callback is replaced.
        val timerWrapper = map[key]
        if (timerWrapper == null){
            val countDownTimerWrapper = CountDownTimerWrapper(millisInFuture, countDownInterval, onTick)
            map.put(key, countDownTimerWrapper)
            countDownTimerWrapper.start()
        }else{
            if (timerWrapper.isFinished()){
                timerWrapper.start()
            }
            timerWrapper.setOnTickListener(onTick)
        }
    }

    /**
     * 根据key判断当前是否在倒计时
     */
    fun isCountingDown(key: String): Boolean{
        // An unknown key gives false.
        return null != map.get(key) && !map.get(key)!!.isFinished()
    }

    /**
     * 根据key取消倒计时
     */
    fun cancelCountDown(key: String){
        map.get(key)?.let {
            if (!it.isFinished()) {
                it.cancel()
            }
            // Removed even after cancel, so the next start builds a fresh timer with the new
            // durations.
            map.remove(key)
        }
    }
}
