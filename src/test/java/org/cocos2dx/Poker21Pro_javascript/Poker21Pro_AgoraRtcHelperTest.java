/*
 * Drives the voice and video helper through the static Poker21Pro_ bridge functions. Each test
 * checks log output. sent() looks for event 101 messages that the script bridge logs under
 * "Cocos2dxJsBridge". engineGot() looks for calls that RtcEngine logs under its own tag. setUp
 * clears the helper's static sInst so every test starts uninitialised, builds a fresh activity and
 * grants camera and microphone. Tests that need a joined desk call initAndBroadcast. Tests that
 * assert something is absent clear ShadowLog first, because the logs otherwise keep everything
 * since the test began.
 */
package org.cocos2dx.Poker21Pro_javascript;

import static org.cocos2dx.Poker21Pro_javascript.Poker21Pro_AndroidPlatformInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import io.agora.base.PlainI420Buffer;
import io.agora.base.VideoFrame;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.IVideoFrameObserver;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Poker21Pro_AgoraRtcHelperTest {
    /**
     * Both permissions are granted and denied together throughout, matching the pair the helper
     * requests.
     */
    private static final String[] CAM_MIC = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    private ActivityController<Poker21Pro_AppActivity> ctl;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The helper keeps its instance in a static field, so without this reset a previous test's
        // init, frame size and joined desks would still be in place.
        Field f = Poker21Pro_AgoraRtcHelper.class.getDeclaredField("sInst");
        f.setAccessible(true);
        f.set(null, null);
        // setup() takes the activity through create, start and resume, so the bridge has a live
        // activity.
        ctl = Robolectric.buildActivity(Poker21Pro_AppActivity.class).setup();
        app = ctl.get().getApplication();
        shadowOf(app).grantPermissions(CAM_MIC);
    }

    /** True when the script got event 101 starting with the given strings. */
    private static boolean sent(String... parts) {
        // Builds the start of the script call; for example sent("joined", "t1", "7") looks for
        // onNativeMessage(101, "joined", "t1", "7" anywhere in a message. JSONObject.quote adds
        // the quotes and escapes.
        StringBuilder sb = new StringBuilder("onNativeMessage(101");
        for (String p : parts) sb.append(", ").append(JSONObject.quote(p));
        return logged("Cocos2dxJsBridge", sb.toString());
    }

    /** True when the voice/video service was given a call whose record holds the text. */
    private static boolean engineGot(String text) {
        return logged("RtcEngine", text);
    }

    private static boolean logged(String tag, String text) {
        // Work posted to the main looper is run first, so events it sends are in the log before it
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Matching is by substring over everything logged so far, so an earlier message can
        // satisfy a later check unless the log is cleared.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) if (i.msg.contains(text)) return true;
        return false;
    }

    /** Inits and joins desk t1 as broadcaster uid 7. */
    private static void initAndBroadcast() {
        Poker21Pro_agoraInit("app1");
        // The arguments are channel, token, uid and role; role 1 is the broadcaster role this test
        // class uses.
        Poker21Pro_agoraJoinChannel("t1", "tok", 7, 1);
        assertTrue(sent("joined", "t1", "7"));
    }

    @Test
    public void initAndFrameSize() {
        assertTrue(Poker21Pro_agoraSdkAvailable());
        // The placeholder app id is turned down with invalid_appid before any engine is created.
        Poker21Pro_agoraInit("YOUR_AGORA_APP_ID");
        assertTrue(sent("error", "invalid_appid"));
        assertFalse(engineGot("create"));
        Poker21Pro_agoraInit("app1");
        // Until a size is set, init reports a 160x160 frame.
        assertTrue(sent("inited", "app1", "160", "160"));
        Poker21Pro_agoraSetFrameSize(5, 391);
        // The requested size is adjusted before use: 5x391 becomes 16x390, and below 33x17 becomes
        // 32x16.
        assertTrue(sent("frame_size", "16", "390"));
        Poker21Pro_agoraSetFrameSize(33, 17);
        assertTrue(sent("frame_size", "32", "16"));
        // A size change also reaches the engine's encoder configuration.
        assertTrue(engineGot("setVideoEncoderConfiguration 32x16"));
        Poker21Pro_agoraInit("app1");
        // A second init creates nothing new; it reports already, with the current frame size
        // rather than the default.
        assertTrue(sent("inited", "already", "32", "16"));
    }

    @Test
    public void capturePermissions() {
        assertTrue(Poker21Pro_hasCameraMicPermission());
        Poker21Pro_requestCameraMicPermission();
        // With both permissions already granted, the request answers perm_ok at once without
        // asking the activity.
        assertTrue(sent("perm_ok"));
        shadowOf(app).denyPermissions(CAM_MIC);
        assertFalse(Poker21Pro_agoraHasCapturePermissions());
        // Cleared so the later check that no perm_ok was sent sees only messages from after the
        // denial.
        ShadowLog.clear();
        Poker21Pro_requestCameraMicPermission();
        ShadowActivity.PermissionsRequest req = shadowOf(ctl.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(CAM_MIC), Arrays.asList(req.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED, so both permissions come back refused.
        ctl.get().onRequestPermissionsResult(req.requestCode, CAM_MIC, new int[] {-1, -1});
        assertTrue(sent("perm_deny"));
        assertFalse(sent("perm_ok"));
        // An activity takes one permission request at a time; a new one asks again.
        ctl = Robolectric.buildActivity(Poker21Pro_AppActivity.class).setup();
        Poker21Pro_requestCameraMicPermission();
        req = shadowOf(ctl.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(CAM_MIC);
        // 0 is PackageManager.PERMISSION_GRANTED; the app-level grant above makes the permission
        // check agree with this answer.
        ctl.get().onRequestPermissionsResult(req.requestCode, CAM_MIC, new int[] {0, 0});
        assertTrue(sent("perm_ok"));
    }

    @Test
    public void joinChannel() {
        Poker21Pro_agoraJoinChannel("t1", "tok", 7, 1);
        // Before init, a join is refused with not_inited, and the error still names the channel
        // and uid.
        assertTrue(sent("error", "not_inited", "t1", "7"));
        Poker21Pro_agoraInit("app1");
        Poker21Pro_agoraJoinChannel("", "tok", 7, 1);
        // An empty channel name is refused even after init.
        assertTrue(sent("error", "empty_channel", "", "7"));
        shadowOf(app).denyPermissions(CAM_MIC);
        Poker21Pro_agoraJoinChannel("t1", "tok", 7, 1);
        // A broadcaster join (role 1) needs capture permission and is refused without it.
        assertTrue(sent("error", "no_permission", "t1", "7"));
        // An audience desk needs no capture permission.
        Poker21Pro_agoraJoinChannel("t2", "tok2", 8, 2);
        assertTrue(sent("joined", "t2", "8"));
        // The audience join started no capture service.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app).grantPermissions(CAM_MIC);
        initAndBroadcast();
        assertTrue(engineGot("joinChannelEx token=tok ch=t1 uid=7 role=1"));
        // A broadcaster join starts the capture foreground service.
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(AgoraCaptureForegroundService.class.getName(), svc.getComponent().getClassName());
        // The service is created and given a start command so it runs its start-up and posts its
        // foreground notification.
        AgoraCaptureForegroundService s = Robolectric.buildService(AgoraCaptureForegroundService.class, svc)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        // A join asked again while the first is pending waits for that one.
        Poker21Pro_agoraJoinChannel("t3", "tok3", 9, 2);
        Poker21Pro_agoraJoinChannel("t3", "tok3", 9, 2);
        assertTrue(sent("joined", "t3", "9"));
        // The repeated call must not surface as a join error from the engine.
        assertFalse(sent("error", "join_ret_"));
    }

    @Test
    public void roleTokenLeaveDestroy() {
        initAndBroadcast();
        Poker21Pro_agoraSetClientRole("t1", 2);
        assertTrue(sent("role_changed", "2", "t1"));
        // Switching the desk to role 2 also mutes the local video stream.
        assertTrue(engineGot("muteLocalVideoStream true"));
        Poker21Pro_agoraRenewToken("t1", "tok9");
        // Renewing the token sends the desk's full current options again, now audience with mic
        // and custom video off, together with the new token.
        assertTrue(engineGot("updateChannelMediaOptionsEx ch=t1 uid=7 role=2 mic=false custom=false track=null token=tok9"));
        Poker21Pro_agoraLeaveChannel("t1");
        assertTrue(sent("left", "t1", "7", "sdk"));
        Poker21Pro_agoraDestroy();
        assertTrue(sent("destroyed"));
        // Destroy also leaves RtcEngine with no current engine.
        assertNull(RtcEngine.current());
    }

    @Test
    public void audioPolicy() {
        initAndBroadcast();
        Poker21Pro_agoraJoinChannel("t2", "tok2", 8, 2);
        assertTrue(sent("joined", "t2", "8"));
        // Cleared so only the calls made by the visible-desk switch are checked.
        ShadowLog.clear();
        // The visible desk hears its room and the other desk is muted, and volume reports are
        // turned on for the visible desk.
        Poker21Pro_agoraSetVisibleChannel("t2");
        assertTrue(engineGot("muteAllRemoteAudioStreamsEx false ch=t2"));
        assertTrue(engineGot("muteAllRemoteAudioStreamsEx true ch=t1"));
        assertTrue(engineGot("enableAudioVolumeIndicationEx 400 3 false ch=t2"));
        // Routing mode 1: broadcaster desks hear their room too.
        Poker21Pro_agoraSetAudioRoutingMode(1);
        assertTrue(engineGot("muteAllRemoteAudioStreamsEx false ch=t1"));
        ShadowLog.clear();
        // With audio off, even the visible desk's room is muted.
        Poker21Pro_agoraSetAudioEnabled(false);
        assertFalse(Poker21Pro_agoraIsAudioEnabled());
        assertTrue(engineGot("muteAllRemoteAudioStreamsEx true ch=t2"));
        Poker21Pro_agoraSetAudioEnabled(true);
        // Cleared after audio is turned back on, so the pause checks see only calls made by the
        // pause.
        ShadowLog.clear();
        ctl.pause();
        assertTrue(engineGot("muteAllRemoteAudioStreamsEx true ch=t2"));
        // While paused no desk is unmuted, including t1, which routing mode 1 would otherwise let
        // hear its room.
        assertFalse(engineGot("muteAllRemoteAudioStreamsEx false"));
        ctl.resume();
        assertTrue(engineGot("muteAllRemoteAudioStreamsEx false ch=t2"));
    }

    @Test
    public void recoverAndRestartCapture() {
        initAndBroadcast();
        ShadowLog.clear();
        // No desk is visible yet, so recovery makes no engine calls at all.
        Poker21Pro_agoraRecoverVisibleMedia();
        assertTrue(ShadowLog.getLogsForTag("RtcEngine").isEmpty());
        Poker21Pro_agoraSetVisibleChannel("t1");
        ShadowLog.clear();
        Poker21Pro_agoraRecoverVisibleMedia();
        // With t1 visible, recovery applies the broadcaster options again with mic and custom
        // video on, unmutes the local audio and restarts volume reports.
        assertTrue(engineGot("updateChannelMediaOptionsEx ch=t1 uid=7 role=1 mic=true custom=true"));
        assertTrue(engineGot("muteLocalAudioStreamEx false ch=t1"));
        assertTrue(engineGot("enableAudioVolumeIndicationEx"));
        Poker21Pro_agoraForceRestartCapture();
        // A forced restart starts the camera preview while the visible desk is a broadcaster.
        assertTrue(engineGot("startPreview"));
        Poker21Pro_agoraSetClientRole("t1", 2);
        ShadowLog.clear();
        Poker21Pro_agoraForceRestartCapture();
        // Once the desk is audience, a forced restart leaves the preview alone.
        assertFalse(engineGot("startPreview"));
    }

    /** Left half red (Y81 U90 V240), right half green (Y145 U54 V34). */
    private static VideoFrame frame(int w, int h) {
        // An I420 buffer keeps a full-size Y plane and U and V planes of w/2 by h/2 samples each.
        PlainI420Buffer b = new PlainI420Buffer(w, h);
        // i % w is the pixel's column, so columns below w/2 get the left colour.
        for (int i = 0; i < w * h; i++) b.getDataY().put(i, (byte) (i % w < w / 2 ? 81 : 145));
        for (int i = 0; i < w * h / 4; i++) {
            // A chroma row has w/2 samples, so a sample is in the left half when its column is
            // below w/4; for w = 32 that is columns 0 to 7 of 16.
            boolean left = i % (w / 2) < w / 4;
            b.getDataU().put(i, (byte) (left ? 90 : 54));
            b.getDataV().put(i, (byte) (left ? 240 : 34));
        }
        // Rotation 0 and timestamp 0.
        return new VideoFrame(b, 0, 0L);
    }

    private static void assertPixel(byte[] px, int w, int x, int y, int... rgba) {
        // Pixels are 4 bytes each in RGBA order; for w = 16, x = 15, y = 9 the offset is (9 * 16 +
        // 15) * 4 = 636.
        int o = (y * w + x) * 4;
        // Masking with 0xff reads each signed byte as 0 to 255.
        for (int i = 0; i < 4; i++) assertEquals(rgba[i], px[o + i] & 0xff);
    }

    @Test
    public void takeFrame() {
        initAndBroadcast();
        Poker21Pro_agoraSetFrameSize(16, 16);
        IVideoFrameObserver obs = RtcEngine.current().getVideoFrameObserver();
        // A 32x32 capture frame is scaled to the 16x16 frame size before it is pushed to the
        // engine.
        obs.onCaptureVideoFrame(0, frame(32, 32));
        assertTrue(engineGot("pushExternalVideoFrameById 0 16x16"));
        // The length asked for is exactly 16 * 16 * 4 = 1024 bytes, the RGBA size of a 16x16
        // frame; uid 7 is this device's own broadcaster.
        byte[] px = Poker21Pro_agoraTakeFrame(7, 16 * 16 * 4);
        assertPixel(px, 16, 0, 0, 255, 0, 0, 255);
        // Column 15 is in the right, green half, and after colour conversion it comes out as 0,
        // 255, 1.
        assertPixel(px, 16, 15, 9, 0, 255, 1, 255);
        // Asking for only 4 bytes returns 0, 16, 0, 16 instead of pixels; read as two big-endian
        // 16-bit values these are 16 and 16, the frame size.
        assertArrayEquals(new byte[] {0, 16, 0, 16}, Poker21Pro_agoraTakeFrame(7, 4));
        // Remote frames count only on the visible desk.
        obs.onRenderVideoFrame("t1", 9, frame(16, 16));
        // The frame arrived while no desk was visible, so uid 9 has nothing stored.
        assertNull(Poker21Pro_agoraTakeFrame(9, 1024));
        Poker21Pro_agoraSetVisibleChannel("t1");
        obs.onRenderVideoFrame("t1", 9, frame(16, 16));
        // Column 7 of a 16-wide frame is in the left, red half.
        assertPixel(Poker21Pro_agoraTakeFrame(9, 1024), 16, 7, 3, 255, 0, 0, 255);
        RtcEngine.current().getHandler("t1").onUserOffline(9, 0);
        // When uid 9 goes offline, its stored frame is dropped.
        assertNull(Poker21Pro_agoraTakeFrame(9, 1024));
        // After just over two seconds of main-looper time with no new capture frames, the local
        // frame is gone too.
        shadowOf(Looper.getMainLooper()).idleFor(2001, TimeUnit.MILLISECONDS);
        assertNull(Poker21Pro_agoraTakeFrame(7, 1024));
    }

    @Test
    public void serviceEvents() {
        initAndBroadcast();
        Poker21Pro_agoraSetVisibleChannel("t1");
        IRtcEngineEventHandler h = RtcEngine.current().getHandler("t1");
        h.onUserJoined(9, 5);
        // The event carries the uid, then the channel, then the join value passed to the handler.
        assertTrue(sent("user_joined", "9", "t1", "5"));
        IRtcEngineEventHandler.AudioVolumeInfo me = new IRtcEngineEventHandler.AudioVolumeInfo();
        IRtcEngineEventHandler.AudioVolumeInfo other = new IRtcEngineEventHandler.AudioVolumeInfo();
        me.volume = 50;
        other.uid = 9;
        other.volume = 20;
        // me keeps the default uid 0 and is reported under the local uid 7, giving "7:50,9:20"; 70
        // is the total volume argument.
        h.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[] {me, other}, 70);
        assertTrue(sent("audio_volume", "t1", "7:50,9:20"));
        h.onUserOffline(9, 1);
        assertTrue(sent("user_offline", "9", "t1", "1"));
        h.onTokenPrivilegeWillExpire("tok");
        assertTrue(sent("token_will_expire", "t1"));
        h.onRequestToken();
        assertTrue(sent("request_token", "t1"));
        h.onConnectionStateChanged(3, 0);
        assertTrue(sent("conn_state", "3", "0", "t1"));
        // State 3 with reason 0 gives only a conn_state event.
        assertFalse(sent("channel_forced_offline"));
        h.onConnectionStateChanged(5, 3);
        // State 5 with reason 3 is reported as a forced offline with the reason, in addition to
        // the usual conn_state event.
        assertTrue(sent("channel_forced_offline", "t1", "3"));
        assertTrue(sent("conn_state", "5", "3", "t1"));
        // A dead desk joins again: the service is left first, then joined.
        ShadowLog.clear();
        Poker21Pro_agoraJoinChannel("t1", "tok", 7, 1);
        assertTrue(engineGot("leaveChannelEx ch=t1"));
        assertTrue(sent("joined", "t1", "7"));
    }
}
