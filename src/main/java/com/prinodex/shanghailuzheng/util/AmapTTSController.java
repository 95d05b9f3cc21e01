/*
 * Singleton for the whole process that forwards navigation text to a SystemTTS engine. init must
 * run first, or onGetNavigationText and stopSpeaking do nothing. destroy drops the engine, so a
 * later init builds a fresh one.
 */
package com.prinodex.shanghailuzheng.util;

import android.content.Context;

/**
 * 导航语音播报：高德导航送来的文字交给系统语音依次朗读
 */
public class AmapTTSController {
    private static AmapTTSController sInstance;
    private Context mContext;
    private TTS tts;

    private AmapTTSController(Context context) {
        // Keeping the application context stops the long-lived singleton from holding on to the
        // activity that created it.
        mContext = context.getApplicationContext();
    }

    public static AmapTTSController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AmapTTSController(context);
        }
        return sInstance;
    }

    /**
     * 创建语音引擎；destroy之后可再次init
     */
    public void init() {
        if (tts == null) {
            tts = new SystemTTS(mContext);
            tts.init();
        }
    }

    public void onGetNavigationText(String s) {
        if (tts != null) {
            tts.playText(s);
        }
    }

    public void stopSpeaking() {
        if (tts != null) {
            tts.stopSpeak();
        }
    }

    public void destroy() {
        if (tts != null) {
            tts.destroy();
            tts = null;
        }
    }
}
