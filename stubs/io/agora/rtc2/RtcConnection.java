// Stand-in for the real-time voice/video SDK's connection key: one channel joined under one local uid.
package io.agora.rtc2;

public class RtcConnection {
    public String channelId;
    public int localUid;
}
