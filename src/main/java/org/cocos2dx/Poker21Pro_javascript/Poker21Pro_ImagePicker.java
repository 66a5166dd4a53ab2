/*
 * Lets the player take a photo or choose gallery images and turns each into a PNG of the size the
 * script asks for. showImagePickerView first checks the media permissions set through
 * Poker21Pro_Utils; if any are missing it only requests them. Otherwise it stores the size, shape
 * and count and launches the camera or a gallery chooser. onActivityResult collects the returned
 * URIs, saves each through Poker21Pro_save into the app's external files folder, deletes the
 * camera's temporary file and reports to the script. The stored fields carry over between the two
 * calls, so a second launch before the first result overwrites them.
 */
package org.cocos2dx.Poker21Pro_javascript;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a photo with the camera or picks images from the gallery, makes each one the asked size
 * (cut round when asked), saves it as PNG and sends the saved paths to the script (OnImagePicker):
 * "success" and the paths joined by ",", "cancel", or "fail" when no image could be saved.
 */
public class Poker21Pro_ImagePicker {
    /**
     * These are the only request codes onActivityResult accepts; any other code, such as the
     * capture's 0x5103, is ignored.
     */
    private static final int Poker21Pro_REQUEST_CAMERA = 0x5101;
    private static final int Poker21Pro_REQUEST_GALLERY = 0x5102;

    /**
     * When true, the image is cut to the oval that fits the output rectangle.
     */
    private boolean Poker21Pro_isCircle;
    private int Poker21Pro_width;
    private int Poker21Pro_height;
    /**
     * Gallery cap: only the first maxNumber picked items are saved.
     */
    private int Poker21Pro_maxNumber;
    /**
     * Set when the camera is launched and cleared once a successful result has been handled.
     */
    private File Poker21Pro_cameraFile;

    public void Poker21Pro_showImagePickerView(boolean isCircle, int width, int height, int maxNumber, int camera) {
        Activity activity = Poker21Pro_AndroidPlatformInterface.Poker21Pro_getContext();
        List<String> missing = new ArrayList<>();
        // With an empty list, the default until setMediaPermissions is called, the check passes at
        // once.
        for (String permission : Poker21Pro_Utils.Poker21Pro_getMediaPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // the player asks again once the permissions are answered
            Poker21Pro_PermissionHelper.getInstance(activity).Poker21Pro_request(missing.toArray(new String[0]));
            return;
        }
        Poker21Pro_isCircle = isCircle;
        Poker21Pro_width = width;
        Poker21Pro_height = height;
        Poker21Pro_maxNumber = maxNumber;
        if (camera == 1) {
            // The file name is unique per millisecond; the camera app writes the photo there, not
            // this code.
            Poker21Pro_cameraFile = new File(Poker21Pro_Utils.Poker21Pro_getSdDataPath(), "camera_" + System.currentTimeMillis() + ".jpg");
            // The authority must match a FileProvider declared in the manifest as the package name
            // plus .fileProvider, and the file must lie in a path it shares, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", Poker21Pro_cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grant flags let the camera app write through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, Poker21Pro_REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Multi-select is asked for only when more than one image is wanted; a single pick
            // comes back in getData.
            if (maxNumber > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            activity.startActivityForResult(intent, Poker21Pro_REQUEST_GALLERY);
        }
    }

    public void Poker21Pro_onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != Poker21Pro_REQUEST_CAMERA && requestCode != Poker21Pro_REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // Any result other than OK is reported as cancel, from the camera or the gallery.
            Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnImagePicker.ordinal(), "cancel", "", "", "");
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (requestCode == Poker21Pro_REQUEST_CAMERA) {
            // The photo is read back from the file passed as EXTRA_OUTPUT, not from data.
            uris.add(Uri.fromFile(Poker21Pro_cameraFile));
        } else if (data != null) {
            // Multi-select results arrive as ClipData; a single pick may come only through
            // getData.
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Picking 5 images with maxNumber 3 keeps the first 3; with maxNumber 0 none are
                // kept and the result is fail.
                for (int i = 0; i < clip.getItemCount() && uris.size() < Poker21Pro_maxNumber; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            // The index keeps names distinct when several images are saved in the same
            // millisecond.
            File file = new File(Poker21Pro_Utils.Poker21Pro_getSdDataPath(), "image_" + System.currentTimeMillis() + "_" + i + ".png");
            // An image that fails to save is left out; the others are still reported.
            if (Poker21Pro_save(uris.get(i), file)) {
                paths.add(file.getAbsolutePath());
            }
        }
        if (Poker21Pro_cameraFile != null) {
            // The camera's JPEG only served as the source; the saved PNG replaces it.
            Poker21Pro_cameraFile.delete();
            Poker21Pro_cameraFile = null;
        }
        // The result is success only when at least one image was saved, and the paths are joined
        // with commas.
        Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnImagePicker.ordinal(),
                paths.isEmpty() ? "fail" : "success", Poker21Pro_Utils.Poker21Pro_arrayList2String(paths), "", "");
    }

    /** Crops the middle of the image to the asked aspect, scales it to the asked size and writes it as PNG. */
    private boolean Poker21Pro_save(Uri uri, File file) {
        try (InputStream in = Poker21Pro_AndroidPlatformInterface.Poker21Pro_getContext().getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            // decodeStream returns null for data it cannot decode; getWidth then throws, and the
            // catch below treats it as a failed save.
            Bitmap src = BitmapFactory.decodeStream(in);
            // A width or height of 0 or less makes createBitmap throw, so every image fails.
            Bitmap dst = Bitmap.createBitmap(Poker21Pro_width, Poker21Pro_height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            if (Poker21Pro_isCircle) {
                // Circle mode first paints an opaque oval; SRC_IN then keeps the image only inside
                // it, leaving the corners transparent.
                canvas.drawOval(new RectF(0, 0, Poker21Pro_width, Poker21Pro_height), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            // Takes the largest centred source area with the target's aspect: a 4000x3000 photo
            // for 200x200 gives scale min(20, 15) = 15, so a 3000x3000 area from left 500, top 0.
            float scale = Math.min((float) src.getWidth() / Poker21Pro_width, (float) src.getHeight() / Poker21Pro_height);
            int w = Math.round(Poker21Pro_width * scale);
            int h = Math.round(Poker21Pro_height * scale);
            int left = (src.getWidth() - w) / 2;
            int top = (src.getHeight() - h) / 2;
            canvas.drawBitmap(src, new Rect(left, top, left + w, top + h), new Rect(0, 0, Poker21Pro_width, Poker21Pro_height), paint);
            // The result of compress is the result of the save.
            return dst.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Poker21Pro_Utils.Poker21Pro_logError("[Poker21Pro Log]:imagePicker failed to save " + uri + ": " + e);
            // A partly written file is removed, so only saved images stay on disk.
            file.delete();
            return false;
        }
    }
}
