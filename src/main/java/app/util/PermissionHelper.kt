/*
 * Runs one runtime permission request at a time and reports the denied permissions to a single
 * callback. requestPermissions stores the callback and toast flag, collects the ungranted
 * permissions and asks for them, optionally after a rationale dialog. The host Activity must
 * forward its onRequestPermissionsResult here so the result reaches the callback. State lives in
 * the object, so a new request replaces the callback and pending list of an earlier one.
 */
package app.util

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.Collections

object PermissionHelper {
    /**
     * Permissions still ungranted in the current request; read again by the dialog buttons when
     * they are clicked.
     */
    private val pendingPermissions = ArrayList<String>()
    private var callback: ((permissions: List<String>) -> Unit)? = null
    private var showDeniedToast = false

    /**
     * @param showRationale 是否显示授权说明弹窗
     * @param showDeniedToast 是否显示拒绝授权的提示
     * @param block 返回被拒绝授权的权限
     */
    fun requestPermissions(context: Activity, block: (permissions: List<String>) -> Unit,
                           permissions: Array<String>, showRationale: Boolean = false,
                           showDeniedToast: Boolean = false) {
        this.showDeniedToast = showDeniedToast
        callback = block

        pendingPermissions.clear()

        // Below Android M permissions are granted at install time, so the callback gets an empty
        // list at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback?.invoke(Collections.emptyList<String>())
            return
        }
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission)
            }
        }

        // Everything is already granted: report no denials without showing any dialog.
        if (pendingPermissions.isEmpty()) {
            callback?.invoke(Collections.emptyList<String>())
            return
        }

        if (showRationale) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage("App需要授权指定的权限才能正常使用，是否授权？")
            builder.setPositiveButton("好的", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    // Uses the same request code that onRequestPermissionsResult matches; results
                    // with other codes are ignored there.
                    ActivityCompat.requestPermissions(context,
                            pendingPermissions.toTypedArray(), 8888)
                }
            })
            builder.setNegativeButton("取消", DenyListener)
            builder.show()
        } else {
            ActivityCompat.requestPermissions(context, pendingPermissions.toTypedArray(), 8888)
        }
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>,
                                   grantResults: IntArray) {
        when (requestCode) {
            8888 -> {
                // An empty result returns without invoking the callback.
                if (grantResults.isEmpty()) return
                val deniedPermissions = ArrayList<String>()
                for (index in grantResults.indices) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        // Indexes of grantResults match permissions, so each non-granted code maps
                        // to its permission name.
                        deniedPermissions.add(permissions[index])
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    callback?.invoke(deniedPermissions)
                    return
                }
                callback?.invoke(deniedPermissions)
                //有权限没有通过，需要提醒用户手动开启。
                var gotoPermissionSetting = false//true表示已经禁用了该权限
                for (permission in deniedPermissions) {
                    // A false rationale answer for any denied permission marks it as blocked by
                    // the user, so the toast pointing to settings may be shown; one such
                    // permission is enough to stop the loop.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        gotoPermissionSetting = true
                        break
                    }
                }

                if (gotoPermissionSetting && showDeniedToast) {
                    Toast.makeText(activity, "当前应用缺少对应权限,请到[设置]-[应用权限] 打开",
                            Toast.LENGTH_LONG).show()
                }

            }
        }

    }


    /**
     * Cancel in the rationale dialog reports every pending permission as denied, passing a copy so
     * a later clear of pendingPermissions does not change the list the callback received.
     */
    object DenyListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            val tmpPermissions = ArrayList<String>()
            tmpPermissions.addAll(pendingPermissions)
            callback?.invoke(tmpPermissions)
        }
    }
}
