/*
 * Asks the player for screen-capture consent, then grabs one frame of the screen and saves it as
 * PNG. takeScreenShot opens the system consent dialog, and its answer comes back through
 * onActivityResult. On Android 10 and later that method first starts Poker21Pro_CaptureService and
 * leaves the capture for the service to run once it is in the foreground; on older versions it
 * captures at once. The capture mirrors the display into an ImageReader, writes the first frame it
 * gets, tears the projection down and reports through finish, which also stops the service.
 */
package org.cocos2dx.Poker21Pro_javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a screenshot through Android's screen capture and sends the script (OnCapture) "success" and
 * the saved PNG's path, "refused" when the player does not allow the capture, or "failed".
 */
public class Poker21Pro_Capture {
    /**
     * Lets onActivityResult tell its own result from others it may be handed, such as the image
     * picker's 0x5101 and 0x5102.
     */
    private static final int Poker21Pro_REQUEST_CAPTURE = 0x5103;

    public void Poker21Pro_takeScreenShot() {
        Activity activity = Poker21Pro_AndroidPlatformInterface.Poker21Pro_getContext();
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent answer goes to the activity, so it must be passed on to
        // Poker21Pro_onActivityResult for the capture to go on.
        activity.startActivityForResult(manager.createScreenCaptureIntent(), Poker21Pro_REQUEST_CAPTURE);
    }

    public void Poker21Pro_onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (requestCode != Poker21Pro_REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnCapture.ordinal(), "refused", "", "", "");
            return;
        }
        final Activity activity = Poker21Pro_AndroidPlatformInterface.Poker21Pro_getContext();
        Runnable capture = new Runnable() {
            @Override
            public void run() {
                Poker21Pro_capture(activity, resultCode, data);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // the projection may only be taken once the mediaProjection service is in the foreground
            Poker21Pro_CaptureService.Poker21Pro_onForeground = capture;
            // The service runs and clears the stored Runnable in its onStartCommand, so the
            // capture happens on the main thread after startForeground.
            activity.startForegroundService(new Intent(activity, Poker21Pro_CaptureService.class));
        } else {
            // Before Android 10 no foreground service is needed, so the capture runs right away.
            capture.run();
        }
    }

    private void Poker21Pro_capture(final Activity activity, int resultCode, Intent data) {
        try {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            final MediaProjection projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                // A null projection is reported as failed; stopping a service that was never
                // started has no effect.
                Poker21Pro_finish(activity, null);
                return;
            }
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            final int width = metrics.widthPixels;
            final int height = metrics.heightPixels;
            // RGBA_8888 frames can be copied straight into an ARGB_8888 bitmap; up to two images
            // may be held, and acquireLatestImage takes the newest.
            final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            Handler handler = new Handler(Looper.getMainLooper());
            // The empty callback is registered because newer Android versions refuse
            // createVirtualDisplay until the projection has a callback.
            projection.registerCallback(new MediaProjection.Callback() {
            }, handler);
            final VirtualDisplay display = projection.createVirtualDisplay("Poker21Pro_Capture", width, height,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
            reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    String path = null;
                    try (Image image = imageReader.acquireLatestImage()) {
                        if (image == null) {
                            return;
                        }
                        Image.Plane plane = image.getPlanes()[0];
                        // Rows may be padded, so the bitmap is as wide as the row stride in
                        // pixels: a 1080-pixel screen with a 4352-byte stride and pixel stride 4
                        // gives a 1088-wide bitmap, cut back to 1080 below.
                        Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(plane.getBuffer());
                        File file = new File(Poker21Pro_Utils.Poker21Pro_getSdDataPath(), "capture_" + System.currentTimeMillis() + ".png");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            // Cutting to width by height drops the padding columns; PNG ignores
                            // the quality value of 100.
                            Bitmap.createBitmap(bitmap, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        path = file.getAbsolutePath();
                    } catch (Exception e) {
                        Poker21Pro_Utils.Poker21Pro_logError("[Poker21Pro Log]:capture failed: " + e);
                    }
                    // Teardown runs after the first frame whether or not saving worked; removing
                    // the listener first keeps later frames from reaching it.
                    imageReader.setOnImageAvailableListener(null, null);
                    display.release();
                    projection.stop();
                    imageReader.close();
                    // path stays null after any exception, which finish reports as failed.
                    Poker21Pro_finish(activity, path);
                }
            }, handler);
        } catch (Exception e) {
            // Any failure while setting up the projection or display ends here and is reported as
            // failed.
            Poker21Pro_Utils.Poker21Pro_logError("[Poker21Pro Log]:capture failed: " + e);
            Poker21Pro_finish(activity, null);
        }
    }

    private void Poker21Pro_finish(Activity activity, String path) {
        // Stops the service that Android 10 and later need during the capture.
        activity.stopService(new Intent(activity, Poker21Pro_CaptureService.class));
        if (path == null) {
            Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnCapture.ordinal(), "failed", "", "", "");
        } else {
            Poker21Pro_Utils.Poker21Pro_sendMsgToJs(CallbackType.Poker21Pro_OnCapture.ordinal(), "success", path, "", "");
        }
    }
}
