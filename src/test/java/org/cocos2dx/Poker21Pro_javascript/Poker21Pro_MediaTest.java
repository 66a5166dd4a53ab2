/*
 * Checks the image picker, camera, screen capture, sharing and gallery-saving calls of the
 * platform interface against a Robolectric activity with native graphics, so bitmaps are really
 * encoded and decoded. Tests feed results back through the shadow activity's receiveResult. They
 * then read, with sent(), the quoted arguments of the last onNativeMessage of a given callback
 * type logged under Cocos2dxJsBridge. png() writes solid red files into the app's external files
 * folder, and assertSize() reopens the paths the code reports to check their pixel size. setUp
 * clears FileProvider's static root cache and the media permission list, so each test starts
 * alike.
 */
package org.cocos2dx.Poker21Pro_javascript;

import static org.junit.Assert.*;
import static org.cocos2dx.Poker21Pro_javascript.CallbackType.*;
import static org.cocos2dx.Poker21Pro_javascript.Poker21Pro_AndroidPlatformInterface.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.regex.*;

/**
 * NATIVE graphics mode makes compress, decode and getPixel work on real pixels, which the size and
 * transparency checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Poker21Pro_MediaTest {
    /**
     * Provider authority the camera and share tests expect in the Uris the code hands out.
     */
    private static final String AUTHORITY = "org.cocos2dx.Poker21Pro_javascript.fileProvider";
    private Application app;
    private ShadowActivity shown;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Emptying the cache makes FileProvider read its roots again for this test's application
        // folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Resets the media permission list to empty, so a list set by an earlier test does not
        // carry over.
        Poker21Pro_Utils.Poker21Pro_setMediaPermissions(new String[0]);
        shown = shadowOf(Robolectric.buildActivity(Poker21Pro_AppActivity.class).setup().get());
    }

    /** The arguments of the last message of this type to the script. */
    private static List<String> sent(CallbackType type) {
        // Idles first so messages posted to the main thread are logged.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> args = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJsBridge")) {
            // The callback type is matched by its ordinal, which the bridge sends as
            // onNativeMessage's first argument.
            if (item.msg.contains("onNativeMessage(" + type.ordinal() + ", ")) {
                // Clearing on each match keeps only the last matching message; an empty list means
                // none was sent.
                args.clear();
                // Arguments are taken as the double-quoted runs in order, e.g. the status first,
                // then the path.
                Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(item.msg);
                while (m.find()) args.add(m.group(1));
            }
        }
        return args;
    }

    private File png(String name, int w, int h) throws Exception {
        // The share test expects this folder to map to app_files in provider Uris.
        File file = new File(app.getExternalFilesDir(null), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Opaque red, alpha 255 everywhere, so any transparent pixel in an output comes from
            // the code's own cropping.
            bitmap.eraseColor(0xFFFF0000);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** From a stream: decodeFile needs java.io opened to Robolectric. */
    private static Bitmap assertSize(String path, int w, int h) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Width and height are compared as one WxH string, so a failure shows both.
            assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
            return bitmap;
        }
    }

    @Test
    public void galleryGivesOneOrSeveralImagesAtTheAskedSize() throws Exception {
        // With a last argument of 0 the picker opens ACTION_GET_CONTENT for images, single
        // selection. With 1, as in the camera test, it opens image capture instead.
        Poker21Pro_imagePicker(false, 60, 40, 1, 0);
        Intent pick = shown.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertFalse(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A 200x100 source comes back at exactly 60x40, so the output is scaled to the asked size
        // rather than keeping the 2:1 aspect ratio.
        shown.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("a.png", 200, 100))));
        List<String> msg = sent(Poker21Pro_OnImagePicker);
        assertEquals("success", msg.get(0));
        assertSize(msg.get(1), 60, 40);

        // Multiple selection sets EXTRA_ALLOW_MULTIPLE, and its result arrives as ClipData rather
        // than setData.
        Poker21Pro_imagePicker(true, 50, 50, 2, 0);
        pick = shown.getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(png("b.png", 80, 120)));
        clip.addItem(new ClipData.Item(Uri.fromFile(png("c.png", 10, 10))));
        clip.addItem(new ClipData.Item(Uri.fromFile(png("d.png", 10, 10))));
        Intent result = new Intent();
        result.setClipData(clip);
        shown.receiveResult(pick, Activity.RESULT_OK, result);
        String[] paths = sent(Poker21Pro_OnImagePicker).get(1).split(",");
        // Three items are offered but only two paths come back, matching the 2 passed to the
        // picker.
        assertEquals(2, paths.length);
        for (String path : paths) {
            // In this case each output is 50x50 with a transparent corner and an opaque centre, so
            // the images are cut to a circle.
            Bitmap round = assertSize(path, 50, 50);
            assertEquals(0, round.getPixel(0, 0) >>> 24); // outside the circle
            assertEquals(255, round.getPixel(25, 25) >>> 24);
        }
    }

    @Test
    public void cameraPhotoIsSavedAtTheAskedSize() throws Exception {
        // Source 1 starts image capture with an EXTRA_OUTPUT Uri from the app's provider.
        Poker21Pro_imagePicker(false, 30, 20, 1, 1);
        Intent take = shown.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTHORITY, output.getAuthority());
        // Acts as the camera: writes a 300x200 photo under the Uri's last path segment in the
        // external files folder, where the code finds it after the result.
        png(output.getLastPathSegment(), 300, 200);
        // The result carries no data Intent, so the code has to read the photo from the Uri it
        // handed out.
        shown.receiveResult(take, Activity.RESULT_OK, null);
        List<String> msg = sent(Poker21Pro_OnImagePicker);
        assertEquals("success", msg.get(0));
        assertSize(msg.get(1), 30, 20);
    }

    @Test
    public void pickerAsksMissingPermissionsFirstAndReportsCancel() throws Exception {
        Poker21Pro_setMediaPermissions("[\"" + Manifest.permission.CAMERA + "\"]");
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA listed and denied, the camera picker first requests that permission and
        // starts nothing else.
        Poker21Pro_imagePicker(false, 10, 10, 1, 1);
        assertEquals(Manifest.permission.CAMERA, shown.getLastRequestedPermission().requestedPermissions[0]);
        shown.getNextStartedActivityForResult(); // the permission request
        assertNull(shown.getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Poker21Pro_imagePicker(false, 10, 10, 1, 0);
        Intent pick = shown.getNextStartedActivityForResult().intent;
        // A cancel under request code 1 sends no picker message; the cancel through the started
        // request below reports "cancel".
        onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(sent(Poker21Pro_OnImagePicker).isEmpty());
        shown.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", sent(Poker21Pro_OnImagePicker).get(0));
        // Picker cancels leave the capture callback silent.
        assertTrue(sent(Poker21Pro_OnCapture).isEmpty());
    }

    @Test
    public void captureReportsRefusalAndFollowsTheGrantedPathThroughItsService() {
        Poker21Pro_capture();
        Intent ask = shown.getNextStartedActivityForResult().intent;
        // Capture first starts a consent activity; cancelling it reports "refused".
        shown.receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("refused", sent(Poker21Pro_OnCapture).get(0));

        Poker21Pro_capture();
        ask = shown.getNextStartedActivityForResult().intent;
        // Accepting starts Poker21Pro_CaptureService instead of answering the script.
        shown.receiveResult(ask, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Poker21Pro_CaptureService.class.getName(), start.getComponent().getClassName());
        assertEquals("refused", sent(Poker21Pro_OnCapture).get(0)); // waits for the service
        // Robolectric only records startService calls, so the service is created and started by
        // hand with the recorded Intent.
        Poker21Pro_CaptureService service = Robolectric.buildService(Poker21Pro_CaptureService.class, start).create().startCommand(0, 1).get();
        // The service puts itself in the foreground with a notification before capturing.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Robolectric grants no media projection: the capture stops its service and reports the failure
        assertEquals("failed", sent(Poker21Pro_OnCapture).get(0));
        // The stopped service is the same component that was started above.
        assertEquals(start.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        assertTrue(sent(Poker21Pro_OnImagePicker).isEmpty());
    }

    @Test
    public void shareTextOpensAChooserForTheGivenPackageOrAny() {
        // The send Intent is wrapped in a chooser and carries the given package, subject and text.
        Poker21Pro_shareText("com.example.chat", "Subject", "Play");
        Intent send = shown.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.chat", send.getPackage());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play", send.getStringExtra(Intent.EXTRA_TEXT));
        // An empty package leaves the Intent's package unset, so any app may take it.
        Poker21Pro_shareText("", "Subject", "Play");
        assertNull(((Intent) shown.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void shareImageSendsAProviderUriOfAnExistingFileOnly() throws Exception {
        File file = png("share.png", 4, 4);
        Poker21Pro_shareImage("com.example.chat", file.getPath(), "Subject", "Look");
        Intent chooser = shown.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content Uri under the provider's app_files path, not as a file
        // Uri.
        assertEquals("content://" + AUTHORITY + "/app_files/share.png", stream.toString());
        Poker21Pro_shareImage("", file.getPath() + ".gone", "Subject", "Look");
        // A missing file starts no activity.
        assertNull(shown.getNextStartedActivity());
    }

    @Test
    public void addImageToPhotoInsertsAnExistingFileAndAsksForAScan() throws Exception {
        File file = png("photo.png", 4, 4);
        Poker21Pro_addImageToPhoto(file.getPath() + ".gone");
        // A missing file inserts nothing into MediaStore.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        Poker21Pro_addImageToPhoto(file.getPath());
        // An existing file is inserted into the external images table, and a media scan broadcast
        // names its file Uri.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(file).equals(i.getData())));
    }
}
