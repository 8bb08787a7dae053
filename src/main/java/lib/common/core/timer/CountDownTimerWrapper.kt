package lib.common.core.timer

import android.os.CountDownTimer

/**
 * A CountDownTimer that reports each tick as (whole seconds left, finished) and can be asked whether it has finished.
 */
class CountDownTimerWrapper(millisInFuture: Long, countDownInterval: Long, private var onTick: ((Long, Boolean) -> Unit)?) {
    private var finished = true

    private val timer = object : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            onTick?.invoke((millisUntilFinished + 999) / 1000, false)
        }

        override fun onFinish() {
            finished = true
            onTick?.invoke(0, true)
        }
    }

    fun start() {
        finished = false
        timer.start()
    }

    fun cancel() {
        timer.cancel()
        finished = true
    }

    fun isFinished() = finished

    fun setOnTickListener(onTick: ((Long, Boolean) -> Unit)?) {
        this.onTick = onTick
    }
}
