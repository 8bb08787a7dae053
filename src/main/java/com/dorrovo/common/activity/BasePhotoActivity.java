/*
 * Lets a subclass get a photo path from either the camera or the gallery. showPhotoDialog first
 * asks for camera and storage permissions through the inherited onRuntimePermissionRequest. Only
 * when none are denied does it show a bottom-sheet menu, taken from the subclass's
 * onCreateDialogMenu or else built by createPhotoDialog, and cached in menuDialog. The camera
 * button writes to photoFile with request code 0 and the album button uses request code 1.
 * onActivityResult routes each code to a path that is handed to the abstract onPhotoCallback, and
 * photoFile is the state shared between takePhoto and that handler.
 */
package com.dorrovo.common.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.core.content.FileProvider;

import com.parking.yobo.R;
import app.config.ResourceIds;
import app.util.CommonUtils;

import java.io.File;
import java.util.List;

public abstract class BasePhotoActivity extends BaseDesignActivity {
    /**
     * Created lazily on the first granted showPhotoDialog and reused afterwards; the default
     * menu's buttons dismiss this field, so it must be set before any button is pressed.
     */
    public Dialog menuDialog;
    public File photoFile = null;
    /**
     * Reset to false at each showPhotoDialog and true only after the permission callback reports
     * no denied permissions.
     */
    public boolean permissionGranted = false;


    //-------------------------------------------------------Photo-------------------------------------------------------

    public final Dialog createPhotoDialog() {
        View view = getLayoutInflater().inflate(R.layout.base_dialog_photo, null);
        Button btnCancel = (Button) view.findViewById(ResourceIds.btn_cancel);
        Button btnCamera = (Button) view.findViewById(ResourceIds.btn_camera);
        Button btnAlbum = (Button) view.findViewById(ResourceIds.btn_album);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listeners dismiss menuDialog rather than the local dialog, so this dialog
                // only closes correctly once it has been stored in menuDialog, as showPhotoDialog
                // does.
                menuDialog.dismiss();
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
                menuDialog.dismiss();
            }
        });
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromAlbum();
                menuDialog.dismiss();
            }
        });
        Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Full width and content height, pinned to the bottom of the screen to form a sheet.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    public void takePhoto() {
        // When external storage is not mounted nothing is launched, so no callback follows.
        if (!CommonUtils.isExternalStorageMounted()) return;
        // A name built from the current milliseconds gives each capture a new file under the
        // external storage root; onActivityResult reads this field back for request code 0.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath(), (System.currentTimeMillis()) + ".png");
        // The parent directory is ensured before the camera is handed a FileProvider content URI
        // for this file as its output, with request code 0.
        photoFile.getParentFile().mkdirs();
        // 跳转到拍照界面
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.dorrovo.common.fileProvider", photoFile)), 0);
    }

    public void pickFromAlbum() {
        Intent intent;
        // Before KitKat a generic GET_CONTENT chooser filtered to images is used; from KitKat on,
        // the external images collection is opened directly. Both use request code 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * 处理图片选中回调
     */
    public final void handlePickedUri(Uri uri) {
        // Resolves the URI to a path: if the resolver gives a cursor, the DATA column of its first
        // row is used; otherwise the URI's own path is treated as a file.
        ContentResolver resolver = getContentResolver();
        // 照片的原始资源地址
        Cursor cursor = resolver.query(uri, null, null, null, null);
        String path = null;
        if (cursor != null) {
            // An empty cursor or a missing DATA column leaves path null, and the method returns
            // without calling back.
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) >= 0)
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            cursor.close();
            // The literal text "null" is rejected as well as a real null.
            if (path == null || "null".equals(path)) return;
        } else {
            // Without a cursor the URI path must be non-empty and name an existing file, such as a
            // file URI.
            if (TextUtils.isEmpty(uri.getPath()))
                return;
            File file = new File(uri.getPath());
            if (!file.exists()) return;
            path = file.getAbsolutePath();
        }
        onPhotoCallback(path);
    }

    /**
     * Receives an absolute path, only after a successful capture or a pick that resolves to a
     * path.
     */
    abstract public void onPhotoCallback(String photoPath);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so onPhotoCallback is not called.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // 本地相机拍照, 创建的临时文件
                if (photoFile != null && photoFile.exists()) {
                    onPhotoCallback(photoFile.getAbsolutePath());
                }
            } else if (requestCode == 1) {
                // 相册中选取
                if (data == null) return;
                // A null result intent or a null data URI ends without a callback.
                Uri uri = data.getData();
                if (uri != null) {
                    handlePickedUri(uri);
                }
            }
        }
    }

    public void showPhotoDialog() {
        permissionGranted = false;
        onRuntimePermissionRequest(new Function1<List<String>, Unit>() {
            @Override
            public Unit invoke(List<String> permissions) {
                // The callback receives the denied permissions, so any entry means at least one
                // was refused and only a toast is shown.
                if (!permissions.isEmpty()) {
                    permissionGranted = false;
                    Toast.makeText(BasePhotoActivity.this, R.string.base_photo_unauthorized, Toast.LENGTH_SHORT).show();
                } else {
                    permissionGranted = true;
                    // The subclass menu is tried first and the default is built only if it returns
                    // null; once menuDialog is non-null neither factory runs again.
                    if (menuDialog == null && (menuDialog = onCreateDialogMenu()) == null)
                        menuDialog = createPhotoDialog();
                    menuDialog.show();
                }
                return null;
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 提供自定义的菜单对话框, 返回null时使用默认菜单
     */
    abstract public Dialog onCreateDialogMenu();

    //-------------------------------------------------------Photo-------------------------------------------------------
}
