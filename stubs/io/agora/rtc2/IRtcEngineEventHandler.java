// Stand-in for the real-time voice/video SDK's event callbacks; the engine calls them on the main thread.
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {
    /**
     * RtcStats has no fields in this stub, unlike the SDK's, which reports call statistics such as
     * duration and user count.
     */
    public static class RtcStats {}

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onConnectionStateChanged(int state, int reason) {}
    public void onError(int err) {}
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int error) {}
    public void onTokenPrivilegeWillExpire(String token) {}
    public void onRequestToken() {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}
}
