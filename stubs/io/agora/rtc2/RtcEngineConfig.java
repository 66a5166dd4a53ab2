// Stand-in for the real-time voice/video SDK's engine settings: what the caller sets for RtcEngine.create.
package io.agora.rtc2;

import android.content.Context;

public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public int mAreaCode;
    public IRtcEngineEventHandler mEventHandler;
    public int mAudioScenario;
}
