// Stand-in for the real-time voice/video SDK's per-channel media options; a field left null is not set.
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Integer channelProfile;
    public Integer clientRoleType;
    public Boolean publishMicrophoneTrack;
    public Boolean publishCameraTrack;
    public Boolean publishCustomVideoTrack;
    public Integer customVideoTrackId;
    public Boolean autoSubscribeAudio;
    public Boolean autoSubscribeVideo;
    public String token;
}
