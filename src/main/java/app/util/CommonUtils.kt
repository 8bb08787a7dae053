/*
 * Stateless helpers for storage state, asset text and the soft keyboard.
 */
package app.util

import android.content.Context
import android.os.Environment
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.nio.charset.Charset

object CommonUtils {

    @JvmStatic
    val isExternalStorageMounted: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * Sizes the buffer from available() and reads once; on any exception the stack trace is
     * printed and the initial empty text is returned.
     */
    fun readAssetText(context: Context, fileName: String): String {
        var text = ""
        try {
            val r = context.resources
            val ins = r.assets.open(fileName)
            val buffer = ByteArray(ins.available())
            ins.read(buffer)
            text = String(buffer, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return text
    }

    fun hideKeyboard(editText: EditText) {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as
                InputMethodManager
        // The window token ties the hide request to the window holding the edit text; 0 passes no
        // flags.
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
