package com.prinodex.shanghailuzheng.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * 用系统TextToSpeech朗读文字。引擎初始化完成前交来的文字先保留，初始化成功后再读；
 * 每读完一句（或出错）在主线程通过ICallBack通知
 */
public class SystemTTS implements TTS {
    private Context mContext;
    private TextToSpeech mTts;
    private boolean isReady = false;
    private String pendingText;     //初始化完成前待读的文字
    private boolean isPlaying = false;
    private ICallBack mCallBack;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SystemTTS(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void init() {
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS || mTts == null) {
                    return;
                }
                mTts.setLanguage(Locale.CHINA);
                isReady = true;
                if (pendingText != null) {
                    String text = pendingText;
                    pendingText = null;
                    speak(text);
                }
            }
        });
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                finished(0);
            }

            @Override
            public void onError(String utteranceId) {
                finished(-1);
            }
        });
    }

    private void finished(final int code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isPlaying = false;
                if (mCallBack != null) {
                    mCallBack.onCompleted(code);
                }
            }
        });
    }

    @Override
    public void playText(String message) {
        isPlaying = true;
        if (isReady) {
            speak(message);
        } else {
            pendingText = message;
        }
    }

    private void speak(String text) {
        if (mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "navi") != TextToSpeech.SUCCESS) {
            finished(-1);
        }
    }

    @Override
    public void stopSpeak() {
        pendingText = null;
        isPlaying = false;
        if (mTts != null) {
            mTts.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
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

    @Override
    public void setCallback(ICallBack iCallBack) {
        mCallBack = iCallBack;
    }
}
