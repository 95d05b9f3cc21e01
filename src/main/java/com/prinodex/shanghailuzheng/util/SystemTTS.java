/*
 * Implements TTS on Android's TextToSpeech. init starts the engine, which becomes ready only when
 * onInit later reports success. Until then, playText keeps just the latest text as pending, and
 * onInit speaks it after setting the Chinese locale. Once the engine is ready, each text is queued
 * behind whatever is being spoken. stopSpeak clears the pending text and stops output, and destroy
 * also shuts the engine down and resets readiness.
 */
package com.prinodex.shanghailuzheng.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 用系统TextToSpeech朗读文字，排在正在读的文字之后。引擎初始化完成前交来的文字先保留，初始化成功后再读
 */
public class SystemTTS implements TTS {
    private Context mContext;
    private TextToSpeech mTts;
    private boolean isReady = false;
    private String pendingText;     //初始化完成前待读的文字

    public SystemTTS(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void init() {
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // mTts is null here if destroy ran before the engine finished starting, so nothing
                // is spoken after shutdown.
                if (status != TextToSpeech.SUCCESS || mTts == null) {
                    return;
                }
                mTts.setLanguage(Locale.CHINA);
                isReady = true;
                if (pendingText != null) {
                    playText(pendingText);
                    pendingText = null;
                }
            }
        });
    }

    @Override
    public void playText(String message) {
        if (isReady) {
            mTts.speak(message, TextToSpeech.QUEUE_ADD, null, "navi");
        } else {
            pendingText = message;
        }
    }

    @Override
    public void stopSpeak() {
        pendingText = null;
        if (mTts != null) {
            mTts.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        return mTts != null && mTts.isSpeaking();
    }

    @Override
    public void destroy() {
        stopSpeak();
        isReady = false;
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
    }

    /** 读完不另行通知：唯一的使用者AmapTTSController不注册回调 */
    @Override
    public void setCallback(ICallBack iCallBack) {
    }
}
