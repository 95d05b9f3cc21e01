package com.prinodex.shanghailuzheng.util;

import android.content.Context;

import java.util.LinkedList;

/**
 * 导航语音播报：高德导航送来的文字排队，一句读完再读下一句
 */
public class AmapTTSController implements ICallBack {
    private static AmapTTSController sInstance;
    private Context mContext;
    private TTS tts;
    private LinkedList<String> wordList = new LinkedList<String>();

    private AmapTTSController(Context context) {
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
            tts.setCallback(this);
            tts.init();
        }
    }

    public void onGetNavigationText(String s) {
        if (tts == null) {
            return;
        }
        wordList.addLast(s);
        if (!tts.isPlaying()) {
            tts.playText(wordList.removeFirst());
        }
    }

    /**
     * 一句读完，读下一句
     */
    @Override
    public void onCompleted(int i) {
        if (tts != null && !wordList.isEmpty()) {
            tts.playText(wordList.removeFirst());
        }
    }

    public void stopSpeaking() {
        wordList.clear();
        if (tts != null) {
            tts.stopSpeak();
        }
    }

    public void destroy() {
        wordList.clear();
        if (tts != null) {
            tts.destroy();
            tts = null;
        }
    }
}
