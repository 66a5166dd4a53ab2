// Stand-in for the real-time voice/video SDK's multi-channel engine: each connection (channel) has its
// own event handler. A join is answered later on the main thread by that handler's onJoinChannelSuccess,
// a leave by its onLeaveChannel; a join of a channel already joining or joined (not left) is refused
// with -17; getHandler lets a test reach a joined channel's handler to send events.
package io.agora.rtc2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RtcEngineEx extends RtcEngine {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, IRtcEngineEventHandler> handlers = new ConcurrentHashMap<>();

    RtcEngineEx() {}

    /** The event handler of a joined (not left) channel, or null. */
    public IRtcEngineEventHandler getHandler(String channelId) { return handlers.get(channelId); }

    private static String of(RtcConnection c) { return " ch=" + c.channelId + " uid=" + c.localUid; }

    public int joinChannelEx(String token, final RtcConnection connection, ChannelMediaOptions options,
            final IRtcEngineEventHandler handler) {
        final String channel = connection.channelId;
        final int uid = connection.localUid;
        final long start = SystemClock.elapsedRealtime();
        if (handlers.containsKey(channel)) {
            Log.i(TAG, "joinChannelEx refused, already joining or in" + of(connection));
            return -17;
        }
        handlers.put(channel, handler);
        // Every join succeeds here; no token is checked and no failure is reported.
        main.post(new Runnable() {
            @Override public void run() {
                handler.onJoinChannelSuccess(channel, uid, (int) (SystemClock.elapsedRealtime() - start));
            }
        });
        return ok("joinChannelEx token=" + token + of(connection) + " role=" + options.clientRoleType);
    }

    public int leaveChannelEx(RtcConnection connection) {
        final IRtcEngineEventHandler handler = handlers.remove(connection.channelId);
        if (handler != null) {
            main.post(new Runnable() {
                @Override public void run() {
                    handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
                }
            });
        }
        return ok("leaveChannelEx" + of(connection));
    }

    /**
     * Options are only logged; nothing they set takes effect here.
     */
    public int updateChannelMediaOptionsEx(ChannelMediaOptions o, RtcConnection connection) {
        return ok("updateChannelMediaOptionsEx" + of(connection) + " role=" + o.clientRoleType
                + " mic=" + o.publishMicrophoneTrack + " custom=" + o.publishCustomVideoTrack
                + " track=" + o.customVideoTrackId + " token=" + o.token);
    }

    public int muteLocalAudioStreamEx(boolean muted, RtcConnection connection) {
        return ok("muteLocalAudioStreamEx " + muted + of(connection));
    }

    public int muteAllRemoteAudioStreamsEx(boolean muted, RtcConnection connection) {
        return ok("muteAllRemoteAudioStreamsEx " + muted + of(connection));
    }

    public int muteAllRemoteVideoStreamsEx(boolean muted, RtcConnection connection) {
        return ok("muteAllRemoteVideoStreamsEx " + muted + of(connection));
    }

    public int muteRemoteAudioStreamEx(int uid, boolean muted, RtcConnection connection) {
        return ok("muteRemoteAudioStreamEx " + uid + " " + muted + of(connection));
    }

    public int enableAudioVolumeIndicationEx(int interval, int smooth, boolean reportVad, RtcConnection connection) {
        return ok("enableAudioVolumeIndicationEx " + interval + " " + smooth + " " + reportVad + of(connection));
    }

    public int setVideoEncoderConfigurationEx(VideoEncoderConfiguration config, RtcConnection connection) {
        return ok("setVideoEncoderConfigurationEx " + describe(config) + of(connection));
    }
}
