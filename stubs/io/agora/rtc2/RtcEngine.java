// Stand-in for the real-time voice/video SDK's engine (its service and native libraries cannot be had
// here): each call is logged with what it was given and answers 0 (success), as the SDK does. It keeps
// the registered frame observer, which current() lets a test reach to hand it frames.
package io.agora.rtc2;

import android.util.Log;

import io.agora.base.VideoFrame;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public class RtcEngine {
    static final String TAG = "RtcEngine";
    /** Read by the bridge to learn whether the SDK's classes are present. */
    public static int a;
    private static RtcEngineEx sEngine;

    private IVideoFrameObserver observer;
    private int nextTrackId;

    RtcEngine() {}

    /** Creates the engine, which is an RtcEngineEx for the multi-channel calls. */
    public static synchronized RtcEngine create(RtcEngineConfig config) {
        Log.i(TAG, "create appId=" + config.mAppId + " area=" + config.mAreaCode + " scenario=" + config.mAudioScenario);
        sEngine = new RtcEngineEx();
        return sEngine;
    }

    public static synchronized void destroy() {
        Log.i(TAG, "destroy");
        sEngine = null;
    }

    /** The engine last created and not destroyed, or null. */
    public static synchronized RtcEngineEx current() { return sEngine; }

    /** The frame observer last registered, or null. */
    public IVideoFrameObserver getVideoFrameObserver() { return observer; }

    int ok(String call) {
        Log.i(TAG, call);
        return 0;
    }

    public int enableVideo() { return ok("enableVideo"); }
    public int enableAudio() { return ok("enableAudio"); }
    public int setAudioProfile(int profile) { return ok("setAudioProfile " + profile); }
    public int setAINSMode(boolean enabled, int mode) { return ok("setAINSMode " + enabled + " " + mode); }
    public int enableLocalAudio(boolean enabled) { return ok("enableLocalAudio " + enabled); }
    public int enableLocalVideo(boolean enabled) { return ok("enableLocalVideo " + enabled); }
    public int startPreview() { return ok("startPreview"); }
    public int stopPreview() { return ok("stopPreview"); }
    public int muteLocalAudioStream(boolean muted) { return ok("muteLocalAudioStream " + muted); }
    public int muteLocalVideoStream(boolean muted) { return ok("muteLocalVideoStream " + muted); }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return ok("setVideoEncoderConfiguration " + describe(config));
    }

    static String describe(VideoEncoderConfiguration c) {
        return c.dimensions.width + "x" + c.dimensions.height + " " + c.frameRate + " " + c.bitrate + " " + c.orientationMode;
    }

    public int registerVideoFrameObserver(IVideoFrameObserver observer) {
        this.observer = observer;
        return ok("registerVideoFrameObserver " + (observer != null));
    }

    /** Returns the new track's id. */
    public synchronized int createCustomVideoTrack() {
        int id = nextTrackId++;
        Log.i(TAG, "createCustomVideoTrack " + id);
        return id;
    }

    public int destroyCustomVideoTrack(int trackId) { return ok("destroyCustomVideoTrack " + trackId); }

    public int pushExternalVideoFrameById(VideoFrame frame, int trackId) {
        // Only the size is read; the frame is neither sent nor released.
        VideoFrame.Buffer b = frame.getBuffer();
        return ok("pushExternalVideoFrameById " + trackId + " " + b.getWidth() + "x" + b.getHeight());
    }
}
