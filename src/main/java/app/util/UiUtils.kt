@file:JvmName("UiUtils")

package app.util

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.Toast

/**
 * Uses the string resource when resId > 0, otherwise msg, where null becomes empty text.
 * Gravity and offsets apply only when gravity is non-zero.
 */
fun Activity.showToast(resId: Int = 0, msg: CharSequence? = "", duration: Int = Toast.LENGTH_LONG,
                       gravity: Int = 0, xOffset: Int = 0, yOffset: Int = 0) {
    val makeText = if (resId > 0) Toast.makeText(this, resId, duration) else Toast.makeText(this, msg ?: "", duration)
    if (gravity != 0) {
        makeText.setGravity(gravity, xOffset, yOffset)
    }
    makeText.show()
}

/**
 * Both buttons dismiss first. The negative button then passes false and the positive button
 * true. Closing the dialog any other way, such as with back, never calls callback.
 */
fun Activity.showAlertDialog(message: String?, cancelText: String = "\u53d6\u6d88", okText: String = "\u786e\u5b9a",
                             callback: ((Boolean) -> Unit)? = null) {
    AlertDialog.Builder(this).setMessage(message)
        .setNegativeButton(cancelText) { dialogInterface, _ ->
            dialogInterface.dismiss()
            callback?.invoke(false)
        }.setPositiveButton(okText) { dialogInterface, _ ->
            dialogInterface.dismiss()
            callback?.invoke(true)
        }.create().show()
}

/**
 * true sets GONE and false sets VISIBLE; INVISIBLE views do not count as hidden.
 */
var View.isHidden: Boolean
    get() = visibility == View.GONE
    set(value) {
        visibility = if (value) View.GONE else View.VISIBLE
    }

/**
 * Runs block for null, an empty Collection or exactly "". Whitespace-only strings and all
 * other types never trigger it.
 */
fun <T> T.runIfEmpty(block: () -> Unit) {
    if (this == null || (this is Collection<*> && isEmpty()) || this == "") {
        block()
    }
}

/**
 * Mirror of runIfEmpty: block receives the value unless it is null, an empty Collection or "". Any
 * other non-null object always runs it.
 */
fun <T> T.runIfNotEmpty(block: (T) -> Unit) {
    if (this != null && !(this is Collection<*> && isEmpty()) && this != "") {
        block(this)
    }
}
