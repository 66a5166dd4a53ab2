/*
 * Connects one Agora RTC engine to a JS layer and lets it sit in several channels ("desks") at
 * once through RtcEngineEx. Each desk has its own connection and its own event handler, and a
 * broadcaster desk also gets its own custom video track. Local capture frames reach
 * videoFrameObserver, are scaled to outW×outH, and are pushed into every live broadcaster desk's
 * track. Those frames are also converted to RGBA per uid, as are remote frames of the visible
 * channel, and JS polls them with takeFrame. Most public methods, the SDK callbacks and the
 * main-looper timeout runnables share the helper's monitor, while the frame path relies on
 * concurrent maps plus a lock per slot. init must succeed before joinChannel, and destroy bumps
 * sessionGen so that frames still in flight are dropped.
 */
package org.cocos2dx.Poker21Pro_javascript;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import io.agora.base.VideoFrame;
import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcConnection;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.RtcEngineEx;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Agora multi-channel helper without native video views.
 * Frames are handed to JS as RGBA bytes through takeFrame.
 */
public class Poker21Pro_AgoraRtcHelper {
    private static final String TAG = "Poker21Pro_Agora";

    /**
     * Bounds used by clampEvenSize for each output side; the capture path also refuses to publish
     * when either side is below MIN_OUT_SIZE.
     */
    private static final int MIN_OUT_SIZE = 16;
    private static final int MAX_OUT_SIZE = 390;
    /**
     * Output is 160x160 until setFrameSize is called.
     */
    private static final int DEFAULT_OUT_W = 160;
    private static final int DEFAULT_OUT_H = 160;
    /** Output frame size used for publishing and RGBA conversion; set by setFrameSize. */
    private volatile int outW = DEFAULT_OUT_W;
    /**
     * Both sides are volatile because the frame observer threads read them without the helper lock
     * while setFrameSize writes them under it.
     */
    private volatile int outH = DEFAULT_OUT_H;

    /**
     * takeFrame treats a slot whose newest RGBA frame is older than this as empty and resets it.
     */
    private static final long FRAME_STALE_MS = 2000L;
    /**
     * Once a uid's slot holds a ready frame, handleFrame skips any frame arriving sooner than this
     * after the last stored one, which caps conversion at about 20 frames per second per uid.
     */
    private static final long MIN_PUSH_INTERVAL_MS = 50L;
    /**
     * Event type passed to the JS bridge for every message this class sends.
     */
    private static final int JS_EVENT_TYPE = 101;
    /**
     * How long a leave waits for the SDK's onLeaveChannel before the desk is finalized with the
     * reason "timeout".
     */
    private static final long LEAVE_NOTIFY_TIMEOUT_MS = 2000L;
    /**
     * When this expires and the join has not succeeded, JS gets "join_wait" but the desk is kept.
     */
    private static final long JOIN_TIMEOUT_MS = 12000L;
    /** Ignore remote video stops right after onUserJoined. */
    private static final long REMOTE_JOIN_GRACE_MS = 2500L;
    /** remote_video_frozen: wait before blocking the uid. */
    private static final long REMOTE_FROZEN_BLOCK_MS = 1500L;

    /**
     * Created lazily by get; destroy does not clear it, so the same instance is reused for a later
     * init.
     */
    private static Poker21Pro_AgoraRtcHelper sInst;

    /**
     * Keyed by channel id, one DeskState per channel; a concurrent map because the frame observers
     * iterate it without the helper lock.
     */
    private final Map<String, DeskState> desks = new ConcurrentHashMap<>();

    /** Per-uid RGBA push: one SlotFrame per uid. */
    private final Map<Integer, Long> lastPushMs = new ConcurrentHashMap<>();
    /**
     * Keyed by uid only, so a uid that appears in two channels shares one slot.
     */
    private final Map<Integer, SlotFrame> slots = new ConcurrentHashMap<>();

    /**
     * Application context taken in get, used for permission checks and for the capture foreground
     * service.
     */
    private final Context appCtx;
    /**
     * Every delayed task (leave timeout, join timeout, frozen-video block, leave-ignore cleanup)
     * runs on the main looper; destroy drops all of them at once.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Double buffer: conversion writes into spareBuffer, which is then swapped with rgbaFrame, so
     * a failed conversion leaves the last good frame readable. outCopy is the array handed to JS
     * and is reused between calls; all fields are read and written while holding the slot's own
     * monitor.
     */
    private static class SlotFrame {
        byte[] rgbaFrame;
        byte[] spareBuffer;
        byte[] outCopy;
        int width;
        int height;
        boolean hasNewFrame;
        /**
         * Gates takeFrame; while it is false, handleFrame also bypasses the rate limit for this
         * uid.
         */
        boolean frameReady;
        long frameTimeMs;
        /**
         * A value of -1 marks a slot that clearFrame has emptied.
         */
        int sessionGen = -1;
    }

    /** Per-desk channel state. */
    private static class DeskState {
        final String channelId;
        /**
         * Local uid in this channel; a value of 0 is excluded from local-capture caching,
         * publishing and logging.
         */
        final int uid;
        /**
         * Replaced by joinChannel on a repeat call and by renewToken.
         */
        String token;
        int clientRole;
        /**
         * Identifies the channel and local uid for every Ex call on this desk.
         */
        final RtcConnection connection = new RtcConnection();
        /**
         * A value of -1 means the desk has no custom track; ensureCustomVideoTrackLocked sets it
         * and destroyCustomVideoTrackLocked resets it.
         */
        volatile int videoTrackId = -1;
        /**
         * Set only by onJoinSuccessLocked; cleared by a leave and by markChannelDeadLocked.
         */
        volatile boolean joined;
        /** Set when the connection failed for good (ban / token reason) — unusable until rejoin. */
        volatile boolean mediaDead;
        /** true while app-initiated rejoin-after-dead is pending; onLeave from that leave is ignored. */
        volatile boolean rejoining;
        /** Remaining in-channel onLeave to ignore at rejoin start. */
        volatile int pendingLeaveIgnores;
        /**
         * Incremented before each joinChannelEx. A join timeout fires only if its attempt number
         * still matches, and a non-zero value on an unjoined, live desk means a join is already in
         * flight.
         */
        volatile int joinAttempt;
        volatile boolean firstPushLogged;
        /**
         * Push failures are logged at most once per 3000 ms per desk.
         */
        volatile long lastPushErrorLogMs;
        /**
         * A plain HashSet; it is touched only from methods that hold the helper monitor.
         */
        final HashSet<Integer> remoteUids = new HashSet<>();
        /**
         * Created once when the desk is first created and reused for every rejoin of the same
         * DeskState.
         */
        IRtcEngineEventHandler handler;
        /** true when leaveChannelEx sent; only true leave (sdk onLeave / timeout) finalizes. */
        volatile boolean leaving;
        /**
         * Incremented on each leave; a leave timeout acts only if the count has not changed since
         * it was armed.
         */
        volatile int leaveGen;

        /**
         * Binds the connection to the channel id and uid, which stay fixed for the life of the
         * desk.
         */
        DeskState(String channelId, int uid, String token, int clientRole) {
            this.channelId = channelId;
            this.uid = uid;
            this.token = token;
            this.clientRole = clientRole;
            this.mediaDead = false;
            this.rejoining = false;
            this.pendingLeaveIgnores = 0;
            this.leaving = false;
            this.leaveGen = 0;
            connection.channelId = channelId;
            connection.localUid = uid;
        }
    }

    /**
     * Once set to -1, the native converter is never tried again; 0 and 1 behave the same in
     * convertI420ToRgba.
     */
    private static int sNativeYuv = 0; // 0=unknown, 1=ok, -1=missing → fallback Java

    /**
     * No library is loaded in this class. If the symbol is unbound, the call throws
     * UnsatisfiedLinkError, which convertI420ToRgba catches; a true return means dst was filled.
     */
    private static native boolean nativeI420ToRgba(
            ByteBuffer yp, int yStride,
            ByteBuffer up, int uStride,
            ByteBuffer vp, int vStride,
            int srcW, int srcH,
            byte[] dst, int outW, int outH);

    /** Java fallback: BT.601 I420 to RGBA with nearest-neighbour scaling. */
    private static boolean i420ToRgbaJava(VideoFrame.I420Buffer src, int outW, int outH, byte[] dst) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int ystride = src.getStrideY();
        int ustride = src.getStrideU();
        int vstride = src.getStrideV();
        ByteBuffer yb = src.getDataY();
        ByteBuffer ub = src.getDataU();
        ByteBuffer vb = src.getDataV();
        // An empty source or a missing plane fails the conversion, so pushToSlot keeps the
        // previous frame.
        if (sw <= 0 || sh <= 0 || yb == null || ub == null || vb == null) return false;
        // dst must hold outW*outH*4 bytes, for example 102400 for 160x160.
        if (dst == null || dst.length < outW * outH * 4) return false;
        int ylim = yb.limit();
        int ulim = ub.limit();
        int vlim = vb.limit();
        boolean directMap = sw == outW && sh == outH;
        for (int y = 0; y < outH; y++) {
            // Nearest-neighbour row pick: with sh=480 and outH=160, output row 1 samples source
            // row (1*480)/160 = 3.
            int srcY = directMap ? y : (y * sh) / outH;
            // The clamp keeps the sample inside the source even if the integer maths lands on the
            // edge.
            if (srcY >= sh) srcY = sh - 1;
            for (int x = 0; x < outW; x++) {
                int srcX = directMap ? x : (x * sw) / outW;
                if (srcX >= sw) srcX = sw - 1;
                int yIdx = srcY * ystride + srcX;
                // I420 chroma is half resolution in both directions, so one U and one V sample
                // cover each 2x2 luma block; srcX=5, srcY=3 reads chroma at (2,1).
                int uvY = srcY >> 1;
                int uvX = srcX >> 1;
                int uIdx = uvY * ustride + uvX;
                int vIdx = uvY * vstride + uvX;
                // A single out-of-range index aborts the whole frame instead of producing a
                // partial image.
                if (yIdx >= ylim || uIdx >= ulim || vIdx >= vlim) {
                    return false;
                }
                int yv = yb.get(yIdx) & 0xff;
                int uv = (ub.get(uIdx) & 0xff) - 128;
                int vv = (vb.get(vIdx) & 0xff) - 128;
                // Integer BT.601 limited range, with coefficients scaled by 256 and +128 rounding
                // before the shift. For Y=235 and U=V=128, c=219 and r=(298*219+128)>>8=255, which
                // is white; for Y=16 all channels come out as 0.
                int c = yv - 16;
                int r = (298 * c + 409 * vv + 128) >> 8;
                int g = (298 * c - 100 * uv - 208 * vv + 128) >> 8;
                int b = (298 * c + 516 * uv + 128) >> 8;
                // The clamp is needed because saturated chroma can push a channel outside 0..255.
                if (r < 0) r = 0; else if (r > 255) r = 255;
                if (g < 0) g = 0; else if (g > 255) g = 255;
                if (b < 0) b = 0; else if (b > 255) b = 255;
                // RGBA is written row-major, and alpha is always set opaque.
                int oi = (y * outW + x) * 4;
                dst[oi] = (byte) r;
                dst[oi + 1] = (byte) g;
                dst[oi + 2] = (byte) b;
                dst[oi + 3] = (byte) 255;
            }
        }
        return true;
    }

    /**
     * Tries the native converter unless it is marked missing. A false result or an ordinary
     * exception falls back to Java for that frame only, while UnsatisfiedLinkError marks it
     * missing so later frames go straight to Java.
     */
    private static boolean convertI420ToRgba(VideoFrame.I420Buffer src, int outW, int outH, byte[] dst) {
        if (sNativeYuv >= 0) {
            try {
                if (nativeI420ToRgba(
                        src.getDataY(), src.getStrideY(),
                        src.getDataU(), src.getStrideU(),
                        src.getDataV(), src.getStrideV(),
                        src.getWidth(), src.getHeight(), dst, outW, outH)) {
                    sNativeYuv = 1;
                    return true;
                }
            } catch (UnsatisfiedLinkError e) {
                sNativeYuv = -1;
                Log.w(TAG, "nativeI420ToRgba missing, fallback Java");
            } catch (Exception e) {
                Log.w(TAG, "nativeI420ToRgba", e);
            }
        }
        return i420ToRgbaJava(src, outW, outH, dst);
    }

    /**
     * Engine-wide handler installed through RtcEngineConfig; channel-specific events go to the
     * per-desk handlers from makeDeskHandler.
     */
    private final IRtcEngineEventHandler engineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            Log.i(TAG, "engine conn_state " + state + " reason=" + reason + " vis=" + visibleChannel);
        }

        @Override
        public void onError(int err) {
            // Engine-level errors carry no channel, so they are reported against whatever channel
            // is visible.
            notifyJs("error", "agora_" + err, visibleChannel, "");
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.i(TAG, "engine onJoinChannelSuccess ch=" + channel + " uid=" + uid);
            // The engine handler and the desk handler can both report the same join;
            // onJoinSuccessLocked returns early once the desk is joined, so the second report does
            // nothing.
            onJoinSuccessLocked(channel, uid, elapsed);
        }

        @Override
        public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int error) {
            // Takes the helper monitor because captureAvailable and the desks' media options
            // change here.
            synchronized (Poker21Pro_AgoraRtcHelper.this) {
                // 3 = local video failed; 1/2 = capturing/encoding
                boolean failed = state == 3;
                // Non-failure states other than 1 and 2 change nothing.
                if (!failed) {
                    if (state == 1 || state == 2) {
                        // Turns custom-track publishing back on for every joined desk if it had
                        // been switched off.
                        setCustomVideoPublishingLocked(true);
                        for (DeskState d : desks.values()) {
                            if (d == null || !isBroadcaster(d.clientRole) || d.uid == 0) continue;
                            Log.i(TAG, "local_video_available uid=" + d.uid + " ch=" + d.channelId
                                    + " " + state + ":" + error);
                        }
                    }
                    return;
                }
                // While capture is failed, every joined desk stops publishing its custom track.
                setCustomVideoPublishingLocked(false);
                for (DeskState d : desks.values()) {
                    if (d == null || !isBroadcaster(d.clientRole) || d.uid == 0) continue;
                    // Emptying the local slot makes takeFrame return null for the local uid on the
                    // visible table.
                    if (d.channelId.equals(visibleChannel)) clearFrame(d.uid);
                    Log.i(TAG, "local_video_unavailable uid=" + d.uid + " ch=" + d.channelId
                            + " " + state + ":" + error);
                }
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.i(TAG, "engine onRejoinChannelSuccess ch=" + channel + " uid=" + uid);
            onJoinSuccessLocked(channel, uid, elapsed);
        }
    };

    /**
     * Registered in createEngineLocked. Capture frames feed both publishing and the local RGBA
     * slots; render frames feed only the slots of remote uids on the visible channel.
     */
    private final IVideoFrameObserver videoFrameObserver = new IVideoFrameObserver() {
        @Override public boolean onCaptureVideoFrame(int sourceType, VideoFrame videoFrame) {
            // The engine field is read once so that one frame uses one reference throughout.
            RtcEngine eng = engine;
            VideoFrame.Buffer scaled = null;
            try {
                VideoFrame.Buffer src = videoFrame != null ? videoFrame.getBuffer() : null;
                int ow = outW;
                int oh = outH;
                // Nothing is published or cached without a buffer or when the output size is below
                // the minimum.
                if (src == null || ow < MIN_OUT_SIZE || oh < MIN_OUT_SIZE)
                    return false;

                int sw = src.getWidth();
                int sh = src.getHeight();

                // Scale the capture to outW/outH before publishing and converting.
                VideoFrame out = videoFrame;
                // Scaling stretches the full source to the output, so a 640x480 capture becomes
                // 160x160 without cropping.
                if (sw != ow || sh != oh) {
                    try {
                        scaled = src.cropAndScale(0, 0, sw, sh, ow, oh);
                        if (scaled != null) {
                            // The new frame wraps the scaled buffer but keeps the original
                            // rotation and timestamp.
                            out = new VideoFrame(scaled, videoFrame.getRotation(), videoFrame.getTimestampNs());
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "scale capture for publish", e);
                        out = videoFrame;
                        scaled = null;
                    }
                    // The flag is never cleared in this class, so only the first scaling failure
                    // is logged.
                    if (scaled == null && !loggedEncodeScaleFail) {
                        loggedEncodeScaleFail = true;
                        Log.w(TAG, "encode scale failed " + sw + "x" + sh + " -> " + ow + "x" + oh + ", skip push");
                    }
                    // Skipping avoids pushing a frame whose size differs from the encoder
                    // configuration.
                    if (scaled == null) return false;
                }

                // Each live broadcaster desk with a non-zero uid gets the frame pushed into its
                // own track. If two desks share a uid, the second handleFrame call normally falls
                // inside the 50 ms rate limit.
                for (DeskState d : desks.values()) {
                    if (d == null || d.leaving || d.mediaDead) continue;
                    if (!isBroadcaster(d.clientRole) || d.uid == 0) continue;
                    int tid = d.videoTrackId;
                    // With no track or no engine, the frame is still cached below for the local
                    // preview.
                    if (eng != null && tid >= 0) {
                        int ret = eng.pushExternalVideoFrameById(out, tid);
                        if (ret == 0) {
                            if (!d.firstPushLogged) {
                                d.firstPushLogged = true;
                                Log.i(TAG, "first custom video push channel=" + d.channelId + " track=" + tid
                                        + " " + ow + "x" + oh);
                            }
                        } else {
                            long now = SystemClock.elapsedRealtime();
                            // Push errors are throttled to one log line per 3000 ms per desk.
                            if (now - d.lastPushErrorLogMs >= 3000L) {
                                d.lastPushErrorLogMs = now;
                                Log.e(TAG, "pushExternalVideoFrameById ret=" + ret
                                        + " channel=" + d.channelId + " track=" + tid);
                            }
                        }
                    }
                    if (!loggedFirstCapture) {
                        loggedFirstCapture = true;
                        Log.i(TAG, "first local capture uid=" + d.uid + " ch=" + d.channelId);
                    }
                    // The local RGBA slot is refreshed even when the push failed, so JS still sees
                    // the preview.
                    handleFrame(d.uid, out);
                }
            } finally {
                // Only the scaled buffer created here is released; the incoming frame belongs to
                // the SDK.
                if (scaled != null) {
                    try { scaled.release(); } catch (Exception ignored) {}
                }
            }
            return false;
        }
        @Override public boolean onMediaPlayerVideoFrame(VideoFrame videoFrame, int mediaPlayerId) { return false; }
        @Override public boolean onRenderVideoFrame(String channelId, int uid, VideoFrame videoFrame) {
            // An empty visible channel means no table is shown, so every render frame is ignored.
            if (visibleChannel.length() == 0 || channelId == null) return false;
            if (!channelId.equals(visibleChannel)) return false;
            DeskState d = desks.get(visibleChannel);
            // A dead desk's remote frames are not cached until it rejoins.
            if (d != null && d.mediaDead) return false;
            // The local uid's frames come from the capture path.
            if (d != null && uid == d.uid) return false;
            if (!loggedFirstRemote) {
                loggedFirstRemote = true;
                Log.i(TAG, "first remote frame uid=" + uid + " ch=" + channelId);
            }
            handleFrame(uid, videoFrame);
            return false;
        }
        @Override public boolean onPreEncodeVideoFrame(int sourceType, VideoFrame videoFrame) { return false; }
        // The observer only reads frames and never changes what the SDK renders or encodes.
        @Override public int getVideoFrameProcessMode() { return IVideoFrameObserver.PROCESS_MODE_READ_ONLY; }
        @Override public int getVideoFormatPreference() { return 1; }
        // Asks the SDK to deliver frames with rotation already applied, so the RGBA output needs
        // no turning.
        @Override public boolean getRotationApplied() { return true; }
        @Override public boolean getMirrorApplied() { return false; }
        @Override public int getObservedFramePosition() { return 3; }
    };

    /**
     * Non-null from a successful RtcEngine.create until releaseEngineQuiet; takeFrame and the
     * observers read it without the lock.
     */
    private RtcEngine engine;
    private String rtcAppId = "";
    /** Bumped on destroy — drop stale frames from prior sessions. */
    private volatile int sessionGen = 0;
    private volatile boolean loggedFirstCapture;
    private volatile boolean loggedEncodeScaleFail;
    private volatile boolean loggedFirstRemote;
    /**
     * Tracks whether startPreview was issued, so applyRoleState can skip repeating enable or
     * disable calls.
     */
    private boolean localPreviewOn;
    /** false while local capture has failed; the custom video track is then not published. */
    private boolean captureAvailable = true;
    /**
     * The empty string means no table is shown; this value decides render caching, the audio
     * policy and volume reports.
     */
    private volatile String visibleChannel = "";

    // ------------------- policy state -------------------
    private boolean audioEnabled = true;
    private int audioRoutingMode = 0; // 0 current desk only, 1 broadcaster desks plus current desk
    /**
     * Cleared by onAppPause and set by onAppResume; while false, no mic is published and all
     * remote audio is muted.
     */
    private boolean appForeground = true;
    /** Remote uids whose frames are withheld from takeFrame. */
    private final Set<Integer> blockedRemoteUids = ConcurrentHashMap.newKeySet();
    /**
     * Time each uid last joined, keyed by uid alone; it feeds the REMOTE_JOIN_GRACE_MS window.
     */
    private final Map<Integer, Long> remoteJoinAtMs = new ConcurrentHashMap<>();
    /**
     * At most one pending frozen-video block task per uid, so the task can be cancelled when video
     * recovers.
     */
    private final Map<Integer, Runnable> frozenBlockTasks = new ConcurrentHashMap<>();
    /**
     * Prevents a second system permission request while one is pending.
     */
    private volatile boolean capturePermAwaiting = false;

    /**
     * One shared 4-byte array reused for every size-mismatch reply, so its contents change with
     * the next mismatched takeFrame.
     */
    private final byte[] sizeHint = new byte[4];

    private Poker21Pro_AgoraRtcHelper(Context ctx) {
        this.appCtx = ctx;
    }

    /**
     * Clamps the value to 16..390 and then clears the lowest bit: 5 gives 16, 1000 gives 390, and
     * 389 gives 388.
     */
    private static int clampEvenSize(int w) {
        int s = w;
        if (s < MIN_OUT_SIZE) s = MIN_OUT_SIZE;
        if (s > MAX_OUT_SIZE) s = MAX_OUT_SIZE;
        return s & ~1;
    }

    /**
     * Keeps the application context, so the singleton does not hold an Activity; later calls
     * ignore their argument.
     */
    public static synchronized Poker21Pro_AgoraRtcHelper get(Context ctx) {
        if (sInst == null) sInst = new Poker21Pro_AgoraRtcHelper(ctx.getApplicationContext());
        return sInst;
    }

    public static boolean hasInstance() { return sInst != null; }

    // ------------------- engine lifecycle -------------------

    public synchronized void init(String appId) {
        // Rejects a null or empty id and that literal string before any engine is created.
        if (appId == null || appId.length() == 0 || "YOUR_AGORA_APP_ID".equals(appId)) {
            Log.e(TAG, "init failed: invalid appId");
            notifyJs("error", "invalid_appid", "", "");
            return;
        }
        // A second init reports "inited" with "already" instead of building another engine.
        if (engine != null) {
            notifyInitedLocked("already");
            return;
        }
        rtcAppId = appId;
        if (createEngineLocked()) {
            Log.i(TAG, "init ok");
            notifyInitedLocked(appId);
        } else {
            notifyJs("error", "init_exception", "", "");
        }
    }

    /**
     * For example, setFrameSize(161, 10) gives 160x16. Existing slots keep their old size until
     * the next frame, and takeFrame answers callers expecting the new size with the size hint
     * until then.
     */
    public synchronized void setFrameSize(int w, int h) {
        int tw = clampEvenSize(w);
        int th = clampEvenSize(h);
        outW = tw;
        outH = th;
        if (engine != null) applyEncoderConfig();
        Log.i(TAG, "setFrameSize " + tw + "x" + th);
        notifyJs("frame_size", String.valueOf(tw), String.valueOf(th), "");
    }

    /**
     * Reports "perm_ok" at once if both permissions are held; otherwise it starts the request, and
     * the result arrives through onCapturePermissionResult.
     */
    public synchronized void requestCapturePermissions() {
        if (hasCapturePermissions()) {
            capturePermAwaiting = false;
            notifyJs("perm_ok", "", "", "");
            return;
        }
        // A repeat call while a request is pending returns without any event.
        if (capturePermAwaiting) return;
        capturePermAwaiting = true;
        try {
            JSONArray arr = new JSONArray();
            arr.put("android.permission.CAMERA");
            arr.put("android.permission.RECORD_AUDIO");
            // A false return means the request could not be issued, so denial is reported
            // immediately.
            boolean ok = Poker21Pro_AndroidPlatformInterface.Poker21Pro_requestPermissions(arr.toString());
            if (!ok) {
                capturePermAwaiting = false;
                notifyJs("perm_deny", "", "", "");
            }
        } catch (Exception e) {
            capturePermAwaiting = false;
            Log.e(TAG, "requestCapturePermissions", e);
            notifyJs("perm_deny", "", "", "");
        }
    }

    /**
     * Ignored unless a request is pending; it re-checks the actual grant state instead of trusting
     * the result callback.
     */
    public synchronized void onCapturePermissionResult() {
        if (!capturePermAwaiting) return;
        capturePermAwaiting = false;
        boolean ok = hasCapturePermissions();
        notifyJs(ok ? "perm_ok" : "perm_deny", "", "", "");
    }

    /**
     * Validates the engine, the Ex interface, the channel and broadcaster permission in that
     * order, each with its own error event. It then reuses or creates the desk and either
     * refreshes a joined desk, waits on a pending join, or starts a new join (leaving first if the
     * desk was dead).
     */
    public synchronized void joinChannel(String token, String channel, int uid, int clientRole) {
        if (engine == null) {
            notifyJs("error", "not_inited", channel == null ? "" : channel, String.valueOf(uid));
            return;
        }
        RtcEngineEx eng = engineEx();
        if (eng == null) {
            notifyJs("error", "engine_not_ex", channel == null ? "" : channel, "");
            return;
        }
        if (channel == null || channel.length() == 0) {
            notifyJs("error", "empty_channel", "", String.valueOf(uid));
            return;
        }
        // Any role other than broadcaster is treated as audience.
        int role = resolveClientRole(clientRole);
        if (isBroadcaster(role) && !hasCapturePermissions()) {
            notifyJs("error", "no_permission", channel, String.valueOf(uid));
            return;
        }
        if (token == null) token = "";
        DeskState d = desks.get(channel);
        // A desk still leaving is skipped silently, with no JS event.
        if (d != null && d.leaving) {
            Log.w(TAG, "join skipped, still leaving ch=" + channel);
            return;
        }
        if (d == null) {
            d = new DeskState(channel, uid, token, role);
            // The handler is bound to this DeskState object, so a desk recreated later gets a new
            // handler.
            d.handler = makeDeskHandler(d);
            desks.put(channel, d);
        } else {
            d.token = token;
            d.clientRole = role;
        }
        // Must reserve custom video track before joinChannelEx (publishCustomVideoTrack captured at join).
        if (isBroadcaster(role) && !ensureCustomVideoTrackLocked(d)) {
            // A desk that was never joined is dropped; a joined desk is kept even though its track
            // could not be made.
            if (!d.joined) desks.remove(channel);
            notifyJs("error", "custom_track_failed", channel, String.valueOf(uid));
            return;
        }
        // For an already joined, live desk, media is reapplied and "joined" is reported with
        // "already".
        if (d.joined && !d.mediaDead) {
            applyDeskMediaLocked(d);
            enableVolumeIndicationLocked(d);
            refreshLocalCaptureLocked();
            notifyJs("joined", channel, String.valueOf(d.uid), "already");
            refreshCaptureForegroundServiceLocked();
            return;
        }
        // A join still pending is left to the SDK, whose onJoinChannelSuccess reports "joined";
        // a second joinChannelEx would be refused and drop the desk.
        if (!d.joined && !d.mediaDead && d.joinAttempt > 0) {
            Log.w(TAG, "join skipped, still joining ch=" + channel);
            return;
        }
        // Re-join after mediaDead: leave first, skip that in-channel onLeave.
        if (d.mediaDead) {
            d.rejoining = true;
            // Counts the onLeaveChannel this leave will produce, so onLeaveEventLocked swallows it
            // instead of finalizing the desk.
            d.pendingLeaveIgnores = d.pendingLeaveIgnores + 1;
            try {
                eng.leaveChannelEx(d.connection);
            } catch (Exception e) {
                Log.w(TAG, "leave before rejoin " + channel, e);
            }
            d.joined = false;
            d.mediaDead = false;
        }
        // The attempt number lets the join timeout ignore earlier attempts.
        d.joinAttempt++;
        int attempt = d.joinAttempt;
        try {
            int ret = eng.joinChannelEx(d.token, d.connection, mediaOptions(d), d.handler);
            Log.i(TAG, "joinChannelEx ret=" + ret + " channel=" + channel + " uid=" + uid
                    + " role=" + role + " sub=true tokenLen=" + token.length());
            // On a refused join the desk and its track are discarded so the next joinChannel
            // starts fresh.
            if (ret != 0) {
                d.rejoining = false;
                desks.remove(channel);
                destroyCustomVideoTrackLocked(d);
                notifyJs("error", "join_ret_" + ret, channel, String.valueOf(uid));
                return;
            }
            // "joined" is reported from onJoinChannelSuccess.
            enableVolumeIndicationLocked(d);
            armJoinTimeout(channel, attempt);
            // Reapplied so the new connection also gets the current encoder size.
            applyEncoderConfig();
            refreshCaptureForegroundServiceLocked();
        } catch (Exception e) {
            d.rejoining = false;
            desks.remove(channel);
            destroyCustomVideoTrackLocked(d);
            Log.e(TAG, "join exception", e);
            notifyJs("error", "join_exception", channel, String.valueOf(e.getMessage()));
        }
    }

    /** Stores the new token and applies it via updateChannelMediaOptionsEx. */
    public synchronized void renewToken(String channel, String token) {
        String ch = (channel == null || channel.length() == 0) ? visibleChannel : channel;
        DeskState d = desks.get(ch);
        RtcEngineEx eng = engineEx();
        if (d == null || eng == null) {
            Log.w(TAG, "renewToken skip ch=" + ch);
            return;
        }
        // A dead desk needs joinChannel, not a token update.
        if (d.mediaDead) {
            Log.w(TAG, "renewToken skip mediaDead ch=" + ch);
            return;
        }
        d.token = (token == null) ? "" : token;
        try {
            ChannelMediaOptions opts = mediaOptions(d);
            opts.token = d.token;
            int ret = eng.updateChannelMediaOptionsEx(opts, d.connection);
            if (ret == 0) Log.i(TAG, "renewToken ok ch=" + ch + " uid=" + d.uid);
            else {
                Log.w(TAG, "renewToken ret=" + ret + " ch=" + ch);
                notifyJs("error", "renew_ret_" + ret, d.channelId, String.valueOf(d.uid));
            }
        } catch (Exception e) {
            Log.e(TAG, "renewToken", e);
            notifyJs("error", "renew_exception", d.channelId, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The visible channel is the default; leaveDeskLocked is asked to wait for the SDK's onLeave
     * and so reports "left" later.
     */
    public synchronized void leaveChannel(String channel) {
        if (engineEx() == null) return;
        String ch = (channel == null || channel.length() == 0) ? visibleChannel : channel;
        if (ch == null || ch.length() == 0) return;
        leaveDeskLocked(ch, true);
    }

    /**
     * Checks permission and the custom track before switching to broadcaster. A repeat of the
     * current role only reapplies media and reports "same"; a real change also updates local
     * capture, the foreground service and local audio mute.
     */
    public synchronized void setClientRole(String channel, int clientRole) {
        String ch = (channel == null || channel.length() == 0) ? visibleChannel : channel;
        DeskState d = desks.get(ch);
        if (d == null) {
            notifyJs("error", "role_no_desk", ch, "");
            return;
        }
        if (d.mediaDead) {
            Log.i(TAG, "setClientRole skip mediaDead ch=" + ch);
            return;
        }
        int role = resolveClientRole(clientRole);
        if (isBroadcaster(role) && !hasCapturePermissions()) {
            notifyJs("error", "no_permission", ch, String.valueOf(role));
            return;
        }
        if (isBroadcaster(role) && !ensureCustomVideoTrackLocked(d)) {
            notifyJs("error", "custom_track_failed", ch, String.valueOf(d.uid));
            return;
        }
        boolean willBroadcast = isBroadcaster(role);
        if (d.clientRole == role) {
            applyDeskMediaLocked(d);
            notifyJs("role_changed", String.valueOf(role), ch, "same");
            return;
        }
        d.clientRole = role;
        applyDeskMediaLocked(d);
        // Becoming a broadcaster starts or unmutes local capture.
        if (willBroadcast) {
            applyRoleState(true);
        } else {
            // Local tracks are muted only when no other live desk still broadcasts.
            if (!anyBroadcasterLocked()) muteLocalTracksLocked(true);
        }
        // The fourth field carries the session counter instead of a detail string.
        notifyJs("role_changed", String.valueOf(role), ch, String.valueOf(sessionGen));
        refreshCaptureForegroundServiceLocked();
        applyLocalAudioMuteLocked();
    }

    /** App went to background — reapply the audio policy (mutes desk audio). */
    public synchronized void onAppPause() {
        if (engine == null) return;
        // With appForeground false, shouldSpeakLocked is false, mediaOptions drops the mic and
        // both routing modes mute remote audio.
        appForeground = false;
        applyAudioPolicyLocked();
        Log.i(TAG, "onAppPause mute all desk audio");
    }

    /**
     * Restarts preview and custom publishing for broadcasters; otherwise it reconciles capture
     * with the current roles. The audio policy is reapplied either way.
     */
    public synchronized void onAppResume() {
        if (engine == null) return;
        appForeground = true;
        try {
            if (anyBroadcasterLocked()) {
                setCustomVideoPublishingLocked(true);
                forceRestartLocalCaptureLocked();
                for (DeskState d : desks.values()) {
                    if (d == null || !isBroadcaster(d.clientRole) || d.uid == 0) continue;
                    Log.i(TAG, "local_video_available uid=" + d.uid + " ch=" + d.channelId
                            + " app-resume");
                }
            } else {
                refreshLocalCaptureLocked();
            }
            applyAudioPolicyLocked();
        } catch (Exception e) {
            Log.e(TAG, "onAppResume", e);
        }
    }

    /**
     * The remote caches of the previous table are dropped so its faces are not shown under the new
     * table; the local broadcaster slots stay.
     */
    public synchronized void setVisibleChannel(String channel) {
        if (channel == null) channel = "";
        if (channel.equals(visibleChannel)) return;
        String prev = visibleChannel;
        visibleChannel = channel;
        loggedFirstRemote = false;
        clearRemoteSlotsLocked();
        applyAudioPolicyLocked();
        refreshVolumeIndicationForVisibleLocked();
        Log.i(TAG, "setVisibleChannel " + (channel.length() == 0 ? "(hidden)" : channel)
                + " prev=" + (prev == null || prev.length() == 0 ? "(hidden)" : prev));
    }

    /**
     * Any value other than 1 means mode 0.
     */
    public synchronized void setAudioRoutingMode(int mode) {
        int m = (mode == 1) ? 1 : 0;
        if (audioRoutingMode == m) return;
        audioRoutingMode = m;
        Log.i(TAG, "setAudioRoutingMode " + audioRoutingMode);
        applyAudioPolicyLocked();
    }

    public synchronized void setAudioEnabled(boolean enabled) {
        if (audioEnabled == enabled) return;
        audioEnabled = enabled;
        Log.i(TAG, "setAudioEnabled " + enabled);
        applyAudioPolicyLocked();
    }

    public synchronized boolean isAudioEnabled() { return audioEnabled; }

    /**
     * True only when audio is on, the app is in front, and the visible desk exists, is live and
     * broadcasts.
     */
    private boolean shouldSpeakLocked() {
        if (!audioEnabled || !appForeground) return false;
        if (visibleChannel == null || visibleChannel.length() == 0) return false;
        DeskState d = desks.get(visibleChannel);
        if (d == null || d.leaving || d.mediaDead) return false;
        return isBroadcaster(d.clientRole);
    }

    /**
     * Leaving and dead desks do not count as broadcasters.
     */
    private boolean anyBroadcasterLocked() {
        for (DeskState d : desks.values()) {
            if (d == null || d.leaving || d.mediaDead) continue;
            if (isBroadcaster(d.clientRole)) return true;
        }
        return false;
    }

    /**
     * Mode 0 lets only the visible desk hear remote audio; unlike mode 1 it does not check leaving
     * or mediaDead.
     */
    private boolean shouldMuteRemoteAudioLegacyLocked(DeskState d) {
        if (!audioEnabled || !appForeground || d == null) return true;
        return !isCurrentDeskLocked(d);
    }

    /** Multi-channel: broadcaster desks hear every room; other desks hear only the current table (when audio on). */
    private boolean shouldMuteRemoteAudioMultiLocked(DeskState d) {
        if (!audioEnabled || !appForeground || d == null || d.leaving || d.mediaDead) return true;
        if (isBroadcaster(d.clientRole)) return false;
        return !isCurrentDeskLocked(d);
    }

    /**
     * Selects the mode-1 or mode-0 rule according to audioRoutingMode.
     */
    private boolean shouldMuteRemoteAudioLocked(DeskState d) {
        if (audioRoutingMode == 1) return shouldMuteRemoteAudioMultiLocked(d);
        return shouldMuteRemoteAudioLegacyLocked(d);
    }

    private boolean isCurrentDeskLocked(DeskState d) {
        return d != null && visibleChannel != null && visibleChannel.length() > 0
                && visibleChannel.equals(d.channelId);
    }

    /**
     * Local mute is set once engine-wide, then every joined desk that is not leaving gets its
     * options reapplied.
     */
    private void applyAudioPolicyLocked() {
        applyLocalAudioMuteLocked();
        for (DeskState d : desks.values()) {
            if (d == null || !d.joined || d.leaving) continue;
            applyDeskMediaLocked(d);
        }
    }

    /**
     * Updates the channel options, then mutes or unmutes local and remote streams. A broadcaster
     * desk that is not visible may still publish the mic in its options, but its local audio
     * stream is muted here, so only the visible table hears this user.
     */
    private void applyDeskMediaLocked(DeskState d) {
        RtcEngineEx eng = engineEx();
        if (eng == null || d == null) return;
        try {
            boolean canBroadcast = isBroadcaster(d.clientRole) && !d.mediaDead && !d.leaving;
            boolean wantUplink = canBroadcast && audioEnabled && appForeground
                    && isCurrentDeskLocked(d);
            ChannelMediaOptions opts = mediaOptions(d);
            eng.updateChannelMediaOptionsEx(opts, d.connection);
            eng.muteLocalAudioStreamEx(!wantUplink, d.connection);
            // Remote video is always received; what is shown is filtered later by visibleChannel
            // and blockedRemoteUids.
            eng.muteAllRemoteVideoStreamsEx(false, d.connection);
            boolean muteRemote = shouldMuteRemoteAudioLocked(d);
            eng.muteAllRemoteAudioStreamsEx(muteRemote, d.connection);
            if (!muteRemote) {
                // After muteAll(false), each known remote uid other than the desk's own is also
                // unmuted one by one.
                for (Integer ru : d.remoteUids) {
                    if (ru == null || ru == d.uid) continue;
                    eng.muteRemoteAudioStreamEx(ru, false, d.connection);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "applyDeskMedia " + d.channelId, e);
        }
    }

    /**
     * When enabling with preview already on, it only adjusts mutes; disabling with preview off
     * does nothing. Otherwise it switches local audio, video and preview together.
     */
    private void applyRoleState(boolean enable) {
        RtcEngine eng = engine;
        if (eng == null) return;
        if (enable && localPreviewOn) {
            try {
                eng.muteLocalAudioStream(!shouldSpeakLocked());
                eng.muteLocalVideoStream(false);
            } catch (Exception e) {
                Log.e(TAG, "applyRoleState unmute", e);
            }
            return;
        }
        if (!enable && !localPreviewOn) return;
        try {
            eng.enableLocalAudio(enable);
            eng.enableLocalVideo(enable);
            if (enable) {
                eng.startPreview();
                localPreviewOn = true;
                Log.i(TAG, "applyRoleState startPreview");
            } else {
                eng.stopPreview();
                localPreviewOn = false;
                Log.i(TAG, "applyRoleState stopPreview");
            }
            eng.muteLocalAudioStream(!shouldSpeakLocked());
            eng.muteLocalVideoStream(!enable);
        } catch (Exception e) {
            Log.e(TAG, "applyRoleState", e);
        }
    }

    private void applyLocalAudioMuteLocked() {
        RtcEngine eng = engine;
        if (eng == null) return;
        try {
            eng.muteLocalAudioStream(!shouldSpeakLocked());
        } catch (Exception e) {
            Log.e(TAG, "applyLocalAudioMute", e);
        }
    }

    private void muteLocalTracksLocked(boolean mute) {
        RtcEngine eng = engine;
        if (eng == null) return;
        try {
            // Audio stays muted whenever shouldSpeakLocked says no, even when mute is false.
            eng.muteLocalAudioStream(mute || !shouldSpeakLocked());
            eng.muteLocalVideoStream(mute);
        } catch (Exception e) {
            Log.e(TAG, "muteLocalTracks", e);
        }
    }

    /**
     * Marks the desk leaving and forces it to audience, so capture, broadcaster and audio checks
     * skip it at once; leaveGen is bumped and the track is destroyed. With notifyRemote false the
     * desk is finalized at once without a JS event; otherwise "left" waits for onLeave or the
     * timeout.
     */
    private void leaveDeskLocked(String channel, boolean notifyRemote) {
        DeskState d = desks.get(channel);
        if (d == null) return;
        if (d.leaving) {
            // A second call with notifyRemote false finalizes a desk whose leave is still pending.
            if (!notifyRemote) finishTrueLeaveLocked(d, false, "destroy");
            return;
        }
        d.leaving = true;
        d.joined = false;
        d.clientRole = Constants.CLIENT_ROLE_AUDIENCE;
        d.leaveGen++;
        final int leaveGen = d.leaveGen;
        RtcEngineEx eng = engineEx();
        if (eng != null) {
            try {
                eng.leaveChannelEx(d.connection);
            } catch (Exception e) {
                Log.e(TAG, "leaveChannelEx", e);
            }
        }
        destroyCustomVideoTrackLocked(d);
        // Leaving the visible table also hides it and drops its remote frames.
        if (channel.equals(visibleChannel)) {
            visibleChannel = "";
            clearRemoteSlotsLocked();
        }
        refreshLocalCaptureLocked();
        refreshCaptureForegroundServiceLocked();
        if (!notifyRemote) {
            finishTrueLeaveLocked(d, false, "destroy");
            return;
        }
        armLeaveNotifyTimeout(channel, leaveGen);
        Log.i(TAG, "leaveDesk wait onLeave ch=" + channel);
    }

    /**
     * Removes the desk, releases its track, hides it if visible and reconciles capture and the
     * foreground service; "left" is sent with the given reason only when asked.
     */
    private void finishTrueLeaveLocked(DeskState d, boolean notifyJs, String reason) {
        if (d == null) return;
        desks.remove(d.channelId);
        destroyCustomVideoTrackLocked(d);
        d.leaving = false;
        if (d.channelId.equals(visibleChannel)) {
            visibleChannel = "";
            clearRemoteSlotsLocked();
        }
        refreshLocalCaptureLocked();
        refreshCaptureForegroundServiceLocked();
        if (notifyJs) {
            notifyJs("left", d.channelId, String.valueOf(d.uid), reason);
        }
    }

    private void armLeaveNotifyTimeout(final String channel, final int leaveGen) {
        timeoutHandler.postDelayed(new Runnable() {
            @Override public void run() {
                synchronized (Poker21Pro_AgoraRtcHelper.this) {
                    DeskState d = desks.get(channel);
                    // The timeout does nothing if the desk is gone, has finished leaving, or was
                    // left again since the timer was armed.
                    if (d == null || !d.leaving || d.leaveGen != leaveGen) return;
                    Log.w(TAG, "leave onLeave timeout, notify left ch=" + channel);
                    finishTrueLeaveLocked(d, true, "timeout");
                }
            }
        }, LEAVE_NOTIFY_TIMEOUT_MS);
    }

    private void armJoinTimeout(final String channel, final int attempt) {
        timeoutHandler.postDelayed(new Runnable() {
            @Override public void run() {
                onJoinTimeout(channel, attempt);
            }
        }, JOIN_TIMEOUT_MS);
    }

    /** Reports a join still pending after the timeout; the desk is kept and the SDK is left to finish. */
    private synchronized void onJoinTimeout(String channel, int attempt) {
        DeskState d = desks.get(channel);
        // The timeout is ignored if the desk is gone, has joined, or a newer attempt replaced it.
        if (d == null || d.joined || d.joinAttempt != attempt) return;
        Log.w(TAG, "join still pending channel=" + channel + " wait SDK, no leave");
        notifyJs("join_wait", channel, String.valueOf(d.uid), "12s");
    }

    /**
     * The id is reset before the SDK call so the capture path stops pushing to this track even if
     * the destroy throws.
     */
    private void destroyCustomVideoTrackLocked(DeskState d) {
        if (d == null || d.videoTrackId < 0) return;
        int tid = d.videoTrackId;
        d.videoTrackId = -1;
        d.firstPushLogged = false;
        RtcEngine eng = engine;
        if (eng == null) return;
        try {
            eng.destroyCustomVideoTrack(tid);
            Log.i(TAG, "destroyCustomVideoTrack channel=" + d.channelId + " id=" + tid);
        } catch (Exception e) {
            Log.e(TAG, "destroyCustomVideoTrack " + d.channelId, e);
        }
    }

    /** Creates the desk's custom video track unless it already has one. */
    private boolean ensureCustomVideoTrackLocked(DeskState d) {
        if (d == null || engine == null) return false;
        if (d.videoTrackId >= 0) return true;
        try {
            // A negative id from the SDK counts as failure and leaves the desk without a track.
            int tid = engine.createCustomVideoTrack();
            if (tid < 0) {
                Log.e(TAG, "createCustomVideoTrack failed channel=" + d.channelId + " ret=" + tid);
                return false;
            }
            d.videoTrackId = tid;
            d.firstPushLogged = false;
            d.lastPushErrorLogMs = 0L;
            Log.i(TAG, "createCustomVideoTrack ok channel=" + d.channelId + " id=" + tid);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "createCustomVideoTrack " + d.channelId, e);
            return false;
        }
    }

    private static boolean isBroadcaster(int clientRole) {
        return clientRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private static int resolveClientRole(int clientRole) {
        return clientRole == Constants.CLIENT_ROLE_BROADCASTER
                ? Constants.CLIENT_ROLE_BROADCASTER
                : Constants.CLIENT_ROLE_AUDIENCE;
    }

    /**
     * Both microphone and camera must be granted.
     */
    public boolean hasCapturePermissions() {
        return ContextCompat.checkSelfPermission(appCtx, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(appCtx, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Local capture runs exactly while some live desk broadcasts.
     */
    private void refreshLocalCaptureLocked() {
        applyRoleState(anyBroadcasterLocked());
    }

    /**
     * An audience or dead desk publishes nothing and subscribes to all audio and video. A
     * broadcaster publishes the mic only when audio is on and the app is in front, and publishes
     * the custom track only while capture works and a track exists.
     */
    private ChannelMediaOptions mediaOptions(DeskState d) {
        boolean broadcaster = isBroadcaster(d.clientRole) && !d.mediaDead;
        boolean pubCustom = broadcaster && captureAvailable && d.videoTrackId >= 0;
        boolean pubMic = broadcaster && audioEnabled && appForeground;
        ChannelMediaOptions opt = new ChannelMediaOptions();
        opt.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
        opt.clientRoleType = d.clientRole;
        opt.publishMicrophoneTrack = pubMic;
        opt.publishCameraTrack = false;
        opt.publishCustomVideoTrack = pubCustom;
        if (broadcaster && d.videoTrackId >= 0) {
            opt.customVideoTrackId = d.videoTrackId;
        }
        opt.autoSubscribeAudio = true;
        opt.autoSubscribeVideo = true;
        return opt;
    }

    /** Toggles publishing of the custom video track on every joined desk. */
    private void setCustomVideoPublishingLocked(boolean ok) {
        // No-op when unchanged, so repeated state callbacks do not reapply options on every desk.
        if (captureAvailable == ok) return;
        captureAvailable = ok;
        for (DeskState d : desks.values()) {
            if (d != null && d.joined) applyDeskMediaLocked(d);
        }
    }

    /** Applies the visible desk's media again; nothing when no live desk is visible. */
    public synchronized void recoverVisibleMedia() {
        DeskState d = desks.get(visibleChannel);
        if (d == null || !d.joined || d.leaving || d.mediaDead) return;
        applyDeskMediaLocked(d);
        enableVolumeIndicationLocked(d);
        refreshLocalCaptureLocked();
        applyLocalAudioMuteLocked();
        refreshCaptureForegroundServiceLocked();
    }

    /**
     * Public entry to restart local capture under the helper monitor.
     */
    public synchronized void forceRestartCapture() {
        forceRestartLocalCaptureLocked();
    }

    private void forceRestartLocalCaptureLocked() {
        softBumpLocalCaptureLocked();
    }

    private void softBumpLocalCaptureLocked() {
        RtcEngine eng = engine;
        // Only runs while a live broadcaster desk exists, so it never starts the camera for an
        // audience-only session.
        if (eng == null || !anyBroadcasterLocked()) return;
        try {
            eng.enableLocalVideo(true);
            eng.startPreview();
            eng.muteLocalVideoStream(false);
            localPreviewOn = true;
            Log.i(TAG, "softBumpLocalCapture");
        } catch (Exception e) {
            Log.e(TAG, "softBumpLocalCapture", e);
        }
    }

    /**
     * The capture foreground service runs only while an engine exists, a live desk broadcasts and
     * both permissions are held.
     */
    private void refreshCaptureForegroundServiceLocked() {
        if (engine == null || !anyBroadcasterLocked() || !hasCapturePermissions()) {
            AgoraCaptureForegroundService.stop(appCtx);
        } else {
            AgoraCaptureForegroundService.start(appCtx);
        }
    }

    /**
     * Sets the engine-wide encoder first and then each desk's connection, including desks still
     * leaving.
     */
    private void applyEncoderConfig() {
        RtcEngine eng = engine;
        if (eng == null) return;
        VideoEncoderConfiguration enc = makeEncoderConfig();
        try {
            eng.setVideoEncoderConfiguration(enc);
        } catch (Exception e) {
            Log.e(TAG, "setVideoEncoderConfiguration", e);
        }
        RtcEngineEx eng2 = engineEx();
        if (eng2 == null) return;
        for (DeskState d : desks.values()) {
            if (d == null || d.connection == null) continue;
            try {
                eng2.setVideoEncoderConfigurationEx(enc, d.connection);
            } catch (Exception e) {
                Log.e(TAG, "setVideoEncoderConfigurationEx " + d.channelId, e);
            }
        }
    }

    /**
     * Uses the current outW×outH at 15 fps with adaptive orientation, matching the size of frames
     * the capture path pushes.
     */
    private VideoEncoderConfiguration makeEncoderConfig() {
        return new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(outW, outH),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
    }

    /**
     * A stop with one of these reasons is ignored by onRemoteVideoStateLocked, so it neither
     * blocks the uid nor clears its frame.
     */
    private static boolean isTransientRemoteStopReason(int reason) {
        return reason == 0
                || reason == 1
                || reason == 2
                || reason == 3
                || reason == 4
                || reason == 11;
    }

    /**
     * If a uid joined at 10000 ms, a stop at 11500 ms falls inside the 2500 ms window and is
     * ignored, while one at 13000 ms is not.
     */
    private boolean inRemoteJoinGrace(int uid) {
        Long t = remoteJoinAtMs.get(uid);
        return t != null && SystemClock.elapsedRealtime() - t < REMOTE_JOIN_GRACE_MS;
    }

    /**
     * Removing the task from the map first means a task that already started will see itself
     * missing and do nothing.
     */
    private void cancelFrozenBlockTask(int uid) {
        Runnable r = frozenBlockTasks.remove(uid);
        if (r != null) timeoutHandler.removeCallbacks(r);
    }

    private void cancelAllFrozenBlockTasksLocked() {
        for (Runnable r : frozenBlockTasks.values()) {
            if (r != null) timeoutHandler.removeCallbacks(r);
        }
        frozenBlockTasks.clear();
    }

    /**
     * Every callback uses the channel id captured here, not the channel string the SDK passes in.
     */
    private IRtcEngineEventHandler makeDeskHandler(final DeskState d) {
        final String channel = d.channelId;
        return new IRtcEngineEventHandler() {
            @Override
            public void onError(int err) {
                notifyJs("error", "agora_" + err, channel, "");
            }

            @Override
            public void onJoinChannelSuccess(String ch, int uid, int elapsed) {
                Log.i(TAG, "onJoinChannelSuccess ch=" + ch + " uid=" + uid);
                onJoinSuccessLocked(channel, uid, elapsed);
            }

            @Override
            public void onRejoinChannelSuccess(String ch, int uid, int elapsed) {
                Log.i(TAG, "onRejoinChannelSuccess ch=" + ch + " uid=" + uid);
                onJoinSuccessLocked(channel, uid, elapsed);
            }

            @Override
            public void onLeaveChannel(RtcStats stats) {
                onLeaveEventLocked(channel);
            }

            @Override
            public void onTokenPrivilegeWillExpire(String token) {
                Log.i(TAG, "token_will_expire ch=" + channel + " (wait 114)");
                notifyJs("token_will_expire", channel, "", "");
            }

            @Override
            public void onRequestToken() {
                Log.i(TAG, "request_token ch=" + channel + " (wait 114)");
                notifyJs("request_token", channel, "", "");
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                onUserJoinedLocked(channel, uid, elapsed);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                onUserOfflineLocked(channel, uid, reason);
            }

            @Override
            public void onConnectionStateChanged(int state, int reason) {
                if (state == Constants.CONNECTION_STATE_CONNECTED) {
                    Log.i(TAG, "conn CONNECTED channel=" + channel + " reason=" + reason);
                }
                // A failed connection with a reason in isChannelDeathReason's set marks the desk
                // dead, and it then stays unusable until joinChannel rejoins it.
                if (state == Constants.CONNECTION_STATE_FAILED && isChannelDeathReason(reason)) {
                    markChannelDeadLocked(d, reason, true);
                }
                notifyJs("conn_state", String.valueOf(state), String.valueOf(reason), channel);
            }

            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                reportAudioVolume(d, speakers);
            }

            @Override
            public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                onRemoteVideoStateLocked(channel, uid, state, reason);
            }
        };
    }

    /**
     * Connection-failure reasons in this set mark the desk dead; other failures are only forwarded
     * as "conn_state".
     */
    private static boolean isChannelDeathReason(int reason) {
        return reason == 3
                || reason == 8;
    }

    private DeskState findDesk(String channel) {
        if (channel == null) return null;
        return desks.get(channel);
    }

    /**
     * A join for an unknown channel is dropped and a repeat is ignored. The first success clears
     * dead and rejoin flags, unblocks the local uid, applies media and reports "joined".
     */
    private synchronized void onJoinSuccessLocked(String channel, int uid, int elapsed) {
        DeskState d = findDesk(channel);
        if (d == null) {
            Log.i(TAG, "drop join success unknown channel=" + channel);
            return;
        }
        if (d.joined) return;
        d.joined = true;
        d.mediaDead = false;
        d.rejoining = false;
        blockedRemoteUids.remove(d.uid);
        applyDeskMediaLocked(d);
        enableVolumeIndicationLocked(d);
        refreshLocalCaptureLocked();
        notifyJs("joined", channel, String.valueOf(uid), String.valueOf(elapsed));
        refreshCaptureForegroundServiceLocked();
        // Any leave ignores still counted three seconds after the join are cleared, so a later
        // real onLeave is not swallowed.
        armClearStaleLeaveIgnoreLocked(d);
    }

    /** Clears leftover pending leave ignores after 3s. */
    private void armClearStaleLeaveIgnoreLocked(final DeskState d) {
        if (d == null || d.pendingLeaveIgnores <= 0) return;
        timeoutHandler.postDelayed(new Runnable() {
            @Override public void run() {
                synchronized (Poker21Pro_AgoraRtcHelper.this) {
                    DeskState cur = desks.get(d.channelId);
                    // A desk that was removed or replaced in the meantime is left alone.
                    if (cur != d || cur.pendingLeaveIgnores <= 0) return;
                    Log.i(TAG, "clear stale pendingLeaveIgnores ch=" + d.channelId
                            + " n=" + cur.pendingLeaveIgnores);
                    cur.pendingLeaveIgnores = 0;
                }
            }
        }, 3000L);
    }

    /**
     * Decision order: a desk that is leaving is finalized; a counted ignore is used up; a
     * rejoining or dead desk ignores the event; any other onLeave is an unasked leave and
     * finalizes with "sdk".
     */
    private synchronized void onLeaveEventLocked(String channel) {
        DeskState d = desks.get(channel);
        if (d == null) return;
        if (d.leaving) {
            Log.i(TAG, "onLeave true-leave ch=" + channel);
            finishTrueLeaveLocked(d, true, "sdk");
            return;
        }
        if (d.pendingLeaveIgnores > 0) {
            d.pendingLeaveIgnores--;
            Log.i(TAG, "leave ignored pending ch=" + channel + " left=" + d.pendingLeaveIgnores);
            return;
        }
        if (d.rejoining || d.mediaDead) {
            Log.i(TAG, "leave ignored ch=" + channel
                    + " rejoining=" + d.rejoining + " mediaDead=" + d.mediaDead);
            return;
        }
        finishTrueLeaveLocked(d, true, "sdk");
    }

    private synchronized void onUserJoinedLocked(String channel, int uid, int elapsed) {
        DeskState d = findDesk(channel);
        // Events before the local join succeeds are ignored.
        if (d == null || !d.joined) return;
        Log.i(TAG, "user_joined uid=" + uid + " channel=" + channel);
        if (uid != d.uid) {
            d.remoteUids.add(uid);
            if (!shouldMuteRemoteAudioLocked(d)) {
                RtcEngineEx eng = engineEx();
                if (eng != null) {
                    try {
                        eng.muteRemoteAudioStreamEx(uid, false, d.connection);
                    } catch (Exception e) {
                        Log.e(TAG, "unmute remote " + uid, e);
                    }
                }
            }
        }
        // The uid is unblocked and its join time recorded even if it is the desk's own uid.
        blockedRemoteUids.remove(uid);
        remoteJoinAtMs.put(uid, SystemClock.elapsedRealtime());
        notifyJs("user_joined", String.valueOf(uid), channel, String.valueOf(elapsed));
    }

    /**
     * The uid is blocked in every channel until it rejoins or a new frame of it is stored.
     */
    private synchronized void onUserOfflineLocked(String channel, int uid, int reason) {
        DeskState d = findDesk(channel);
        if (d == null) return;
        d.remoteUids.remove(uid);
        blockedRemoteUids.add(uid);
        remoteJoinAtMs.remove(uid);
        if (channel.equals(visibleChannel)) clearFrame(uid);
        notifyJs("user_offline", String.valueOf(uid), channel, String.valueOf(reason));
    }

    /**
     * Starting or decoding unblocks the uid; failed, or a stop outside the transient set and the
     * join grace, blocks it at once. Frozen video blocks it only after REMOTE_FROZEN_BLOCK_MS
     * unless video recovers first.
     */
    private synchronized void onRemoteVideoStateLocked(String channel, int uid, int state, int reason) {
        DeskState d = findDesk(channel);
        if (d == null || uid == 0) return;
        if (d.mediaDead) return;
        if (state == Constants.REMOTE_VIDEO_STATE_STARTING
                || state == Constants.REMOTE_VIDEO_STATE_DECODING) {
            cancelFrozenBlockTask(uid);
            blockedRemoteUids.remove(uid);
            Log.i(TAG, "remote_video_available uid=" + uid + " ch=" + channel
                    + " " + state + ":" + reason);
            return;
        }
        if (state == Constants.REMOTE_VIDEO_STATE_STOPPED
                || state == Constants.REMOTE_VIDEO_STATE_FAILED) {
            if (state == Constants.REMOTE_VIDEO_STATE_STOPPED && isTransientRemoteStopReason(reason)) return;
            if (state == Constants.REMOTE_VIDEO_STATE_STOPPED && inRemoteJoinGrace(uid)) return;
            cancelFrozenBlockTask(uid);
            blockedRemoteUids.add(uid);
            if (channel.equals(visibleChannel)) clearFrame(uid);
            Log.i(TAG, "remote_video_unavailable uid=" + uid + " ch=" + channel
                    + " " + state + ":" + reason);
            return;
        }
        if (state == Constants.REMOTE_VIDEO_STATE_FROZEN) {
            if (inRemoteJoinGrace(uid)) return;
            if (frozenBlockTasks.containsKey(uid)) return; // one timer per uid; confirmed on fire
            final Runnable r = new Runnable() {
                @Override public void run() {
                    synchronized (Poker21Pro_AgoraRtcHelper.this) {
                        // A missing entry means a later state change cancelled this block.
                        if (frozenBlockTasks.remove(uid) == null) return;
                        DeskState cur = findDesk(channel);
                        if (cur == null || cur.mediaDead) return;
                        blockedRemoteUids.add(uid);
                        if (channel.equals(visibleChannel)) clearFrame(uid);
                        Log.i(TAG, "remote_video_frozen_block uid=" + uid + " ch=" + channel);
                    }
                }
            };
            frozenBlockTasks.put(uid, r);
            timeoutHandler.postDelayed(r, REMOTE_FROZEN_BLOCK_MS);
            Log.i(TAG, "remote_video_frozen wait uid=" + uid + " ch=" + channel);
        }
    }

    /**
     * Marks the desk dead and not joined, blocks and clears its local uid, and reapplies media,
     * which now publishes nothing. It notifies "channel_forced_offline" when asked and reconciles
     * the foreground service; a second call on a dead desk does nothing.
     */
    private synchronized void markChannelDeadLocked(DeskState d, int reason, boolean notify) {
        if (d == null || d.mediaDead) return;
        d.mediaDead = true;
        d.joined = false;
        blockedRemoteUids.add(d.uid);
        cancelFrozenBlockTask(d.uid);
        // The local slot is cleared either way; only the visible desk also drops its remote
        // frames.
        if (d.channelId.equals(visibleChannel)) {
            clearFrame(d.uid);
            clearRemoteSlotsLocked();
        } else {
            clearFrame(d.uid);
        }
        applyDeskMediaLocked(d);
        Log.i(TAG, "channel_dead ch=" + d.channelId + " uid=" + d.uid + " reason=" + reason);
        if (notify) {
            notifyJs("channel_forced_offline", d.channelId, String.valueOf(reason), "");
        }
        refreshCaptureForegroundServiceLocked();
    }

    private void enableVolumeIndicationLocked(DeskState d) {
        RtcEngineEx eng = engineEx();
        if (eng == null || d == null) return;
        // Volume reports every 400 ms with smoothing 3 and without voice detection, on this desk's
        // connection only.
        int ret = eng.enableAudioVolumeIndicationEx(400, 3, false, d.connection);
        Log.i(TAG, "enableAudioVolumeIndicationEx ret=" + ret + " ch=" + d.channelId);
    }

    private void refreshVolumeIndicationForVisibleLocked() {
        if (visibleChannel == null || visibleChannel.length() == 0) return;
        DeskState d = desks.get(visibleChannel);
        if (d == null || !d.joined || d.leaving || d.mediaDead) return;
        enableVolumeIndicationLocked(d);
    }

    /**
     * Only the visible desk reports volume. Entries become "uid:volume" joined by commas, and uid
     * 0 is replaced by the desk's uid: speakers {0,120} and {4321,30} on a desk with uid 77 give
     * "77:120,4321:30".
     */
    private void reportAudioVolume(DeskState d, IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        if (d == null || d.channelId == null || !d.channelId.equals(visibleChannel)) return;
        StringBuilder sb = new StringBuilder();
        if (speakers != null) {
            for (int i = 0; i < speakers.length; i++) {
                IRtcEngineEventHandler.AudioVolumeInfo vi = speakers[i];
                if (vi == null) continue;
                int uid = vi.uid;
                if (uid == 0) uid = d.uid;
                if (uid <= 0) continue;
                if (sb.length() > 0) sb.append(',');
                sb.append(uid).append(':').append(vi.volume);
            }
        }
        notifyJs("audio_volume", d.channelId, sb.toString(), "");
    }

    /**
     * The slot object and its buffers are kept for reuse; dropping lastPushMs lets the next frame
     * bypass the rate limit.
     */
    private void clearFrame(int uid) {
        SlotFrame sf = slots.get(uid);
        if (sf != null) {
            synchronized (sf) {
                sf.frameReady = false;
                sf.frameTimeMs = 0;
                sf.hasNewFrame = false;
                sf.sessionGen = -1;
            }
        }
        lastPushMs.remove(uid);
    }

    /** Drop remote RGBA caches only; local broadcaster slots survive channel switch. */
    private void clearRemoteSlotsLocked() {
        // Only slots and push times of the local uids of broadcaster desks survive; if local uid
        // 77 broadcasts and remote uid 88 was cached, only 77 stays.
        Map<Integer, SlotFrame> keepSlots = new HashMap<>();
        Map<Integer, Long> keepPush = new HashMap<>();
        for (DeskState d : desks.values()) {
            if (d == null || !isBroadcaster(d.clientRole) || d.uid == 0) continue;
            SlotFrame sf = slots.get(d.uid);
            if (sf != null) keepSlots.put(d.uid, sf);
            Long last = lastPushMs.get(d.uid);
            if (last != null) keepPush.put(d.uid, last);
        }
        slots.clear();
        lastPushMs.clear();
        slots.putAll(keepSlots);
        lastPushMs.putAll(keepPush);
    }

    /**
     * Cancels timers, stops the service, resets policy state and bumps sessionGen before releasing
     * the engine. desks is cleared only after releaseEngineQuiet because that loop destroys each
     * desk's track.
     */
    public synchronized void destroy(boolean notifyJs) {
        timeoutHandler.removeCallbacksAndMessages(null);
        cancelAllFrozenBlockTasksLocked();
        AgoraCaptureForegroundService.stop(appCtx);
        visibleChannel = "";
        loggedFirstCapture = false;
        localPreviewOn = false;
        captureAvailable = true;
        audioEnabled = true;
        audioRoutingMode = 0;
        blockedRemoteUids.clear();
        remoteJoinAtMs.clear();
        // Conversions already running compare against this and throw their result away.
        sessionGen++;
        lastPushMs.clear();
        slots.clear();
        releaseEngineQuiet();
        desks.clear();
        if (notifyJs) Poker21Pro_Utils.Poker21Pro_sendMsgToJsQuoted(JS_EVENT_TYPE, "destroyed", "", "", "");
    }

    /**
     * The observer is unregistered first so no frame arrives mid-teardown, and engine is nulled
     * before RtcEngine.destroy so handleFrame and takeFrame bail out.
     */
    private void releaseEngineQuiet() {
        RtcEngine eng = engine;
        if (eng == null) return;
        try {
            eng.registerVideoFrameObserver(null);
        } catch (Exception ignored) {}
        for (DeskState d : desks.values()) {
            destroyCustomVideoTrackLocked(d);
        }
        engine = null;
        try {
            RtcEngine.destroy();
        } catch (Exception ignored) {}
    }

    private boolean createEngineLocked() {
        // Requires the id stored by init.
        if (rtcAppId.length() == 0) return false;
        try {
            RtcEngineConfig cfg = new RtcEngineConfig();
            cfg.mContext = appCtx;
            cfg.mAppId = rtcAppId;
            cfg.mAreaCode = -1;
            cfg.mEventHandler = engineEventHandler;
            cfg.mAudioScenario = 8;
            engine = RtcEngine.create(cfg);
            engine.enableVideo();
            engine.enableAudio();
            engine.setAudioProfile(Constants.AUDIO_PROFILE_SPEECH_STANDARD);
            int ainsRet = engine.setAINSMode(true, 0);
            Log.i(TAG, "setAINSMode balanced ret=" + ainsRet);
            // Applies the current frame size before any channel is joined.
            applyEncoderConfig();
            // Custom video tracks are created per broadcaster desk, not here.
            engine.registerVideoFrameObserver(videoFrameObserver);
            // Success also requires the engine to provide the multi-channel interface.
            return engineEx() != null;
        } catch (Exception e) {
            Log.e(TAG, "create engine exception", e);
            releaseEngineQuiet();
            return false;
        }
    }

    private RtcEngineEx engineEx() {
        return engine instanceof RtcEngineEx ? (RtcEngineEx) engine : null;
    }

    private void notifyInitedLocked(String appId) {
        notifyJs("inited", appId, String.valueOf(outW), String.valueOf(outH));
    }

    /**
     * Null fields become empty strings, and any bridge exception is logged, never thrown to the
     * caller.
     */
    private void notifyJs(String type, String a, String b, String c) {
        try {
            Poker21Pro_Utils.Poker21Pro_sendMsgToJsQuoted(
                    JS_EVENT_TYPE,
                    type == null ? "" : type,
                    a == null ? "" : a,
                    b == null ? "" : b,
                    c == null ? "" : c);
        } catch (Exception e) {
            Log.e(TAG, "notifyJs", e);
        }
    }

    /**
     * Rate-limits per uid, scales to outW×outH, converts to I420 and then to RGBA in the uid's
     * slot; frames from an older session are discarded both before and after conversion.
     */
    private void handleFrame(int uid, VideoFrame frame) {
        if (uid == 0 || frame == null || engine == null) return;
        int gen = sessionGen;
        long now = SystemClock.elapsedRealtime();
        Long last = lastPushMs.get(uid);
        SlotFrame sf0 = slots.get(uid);
        boolean slotCold = sf0 == null || !sf0.frameReady;
        // With the last store at 1000 ms, a frame at 1030 ms is skipped, but a cold slot is always
        // converted.
        if (!slotCold && last != null && now - last < MIN_PUSH_INTERVAL_MS) return;

        int ow = outW;
        int oh = outH;
        VideoFrame.Buffer tex = frame.getBuffer();
        if (tex == null) return;
        int sw = tex.getWidth();
        int sh = tex.getHeight();
        VideoFrame.Buffer scaled = null;
        VideoFrame.Buffer toUse = tex;
        // If scaling fails, the unscaled buffer is used and the converter's own nearest-neighbour
        // scaling still yields ow×oh.
        if (sw != ow || sh != oh) {
            try {
                scaled = tex.cropAndScale(0, 0, sw, sh, ow, oh);
                if (scaled != null) toUse = scaled;
            } catch (Exception e) {
                Log.w(TAG, "cropAndScale", e);
            }
        }
        VideoFrame.I420Buffer i420 = toUse.toI420();
        if (i420 == null) {
            if (scaled != null) {
                try { scaled.release(); } catch (Exception ignored) {}
            }
            return;
        }
        boolean storedInSlot = false;
        try {
            // destroy may have run while the buffer was being converted.
            if (gen != sessionGen) return;
            storedInSlot = pushToSlot(uid, ow, oh, i420, gen);
            if (storedInSlot && gen == sessionGen) {
                lastPushMs.put(uid, now);
                // A stored frame unblocks the uid, so video that resumes shows again without a
                // state event.
                blockedRemoteUids.remove(uid);
            }
        } finally {
            i420.release();
            if (scaled != null) {
                try { scaled.release(); } catch (Exception ignored) {}
            }
        }
    }

    /** Converts the frame to RGBA into the uid's double-buffered slot. */
    private boolean pushToSlot(int uid, int ow, int oh, VideoFrame.I420Buffer i420, int gen) {
        if (gen != sessionGen) return false;
        SlotFrame slot = slots.get(uid);
        if (slot == null) {
            slot = new SlotFrame();
            // putIfAbsent makes two threads that race on a new uid share one slot.
            SlotFrame prev = slots.putIfAbsent(uid, slot);
            if (prev != null) slot = prev;
        }
        synchronized (slot) {
            if (gen != sessionGen) return false;
            int dstLen = ow * oh * 4;
            if (dstLen <= 0) return false;
            // The spare buffer is reallocated only when the output size changes.
            if (slot.spareBuffer == null || slot.spareBuffer.length != dstLen) {
                slot.spareBuffer = new byte[dstLen];
            }
            if (!convertI420ToRgba(i420, ow, oh, slot.spareBuffer)) {
                // A failed conversion leaves rgbaFrame untouched.
                return false; // keep the last rgbaFrame readable
            }
            // The swap keeps the old frame's array as the next spare, so steady operation
            // allocates nothing.
            byte[] tmp = slot.rgbaFrame;
            slot.rgbaFrame = slot.spareBuffer;
            slot.spareBuffer = tmp;
            slot.width = ow;
            slot.height = oh;
            slot.sessionGen = gen;
            slot.hasNewFrame = true;
            slot.frameReady = true;
            slot.frameTimeMs = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * takeFrame(uid, expectedBytes).
     * Returns RGBA[w*h*4]; 4-byte big-endian w,h if size mismatch; null if blocked, stale or missing.
     */
    public byte[] takeFrame(int uid, int expectedBytes) {
        // Not synchronized on the helper; it relies on the concurrent set and map plus the slot's
        // own monitor.
        if (engine == null || expectedBytes <= 0) return null;
        if (blockedRemoteUids.contains(uid)) return null;
        SlotFrame sf = slots.get(uid);
        if (sf == null) return null;
        synchronized (sf) {
            if (!sf.frameReady || sf.rgbaFrame == null) return null;
            long now = SystemClock.elapsedRealtime();
            // A stale slot is reset so the next incoming frame bypasses the rate limit.
            if (sf.frameTimeMs <= 0L || now - sf.frameTimeMs > FRAME_STALE_MS) {
                sf.frameReady = false;
                sf.hasNewFrame = false;
                return null;
            }
            int fw = sf.width;
            int fh = sf.height;
            int need = fw * fh * 4;
            if (need <= 0) return null;
            // A 160x160 frame needs 102400 bytes; a caller expecting 57600 gets bytes
            // {0,160,0,160} as big-endian 16-bit sides. Since the smallest real frame is 16x16, or
            // 1024 bytes, a 4-byte reply cannot be mistaken for a frame.
            if (expectedBytes != need) {
                sizeHint[0] = (byte) (fw >> 8);
                sizeHint[1] = (byte) fw;
                sizeHint[2] = (byte) (fh >> 8);
                sizeHint[3] = (byte) fh;
                return sizeHint;
            }
            sf.hasNewFrame = false;
            if (sf.outCopy == null || sf.outCopy.length != need) {
                sf.outCopy = new byte[need];
            }
            // JS gets a copy, so later swaps of rgbaFrame do not change it. The copy array itself
            // is reused and overwritten by the next takeFrame for the same uid.
            System.arraycopy(sf.rgbaFrame, 0, sf.outCopy, 0, need);
            return sf.outCopy;
        }
    }
}
