/*
 * Text-to-speech contract: initialise, speak, stop, query state, release, and report completion.
 */
package com.prinodex.shanghailuzheng.util;

public interface TTS {
    void init();
    void playText(String message);
    void stopSpeak();
    boolean isPlaying();
    void destroy();
    void setCallback(ICallBack iCallBack);
}
