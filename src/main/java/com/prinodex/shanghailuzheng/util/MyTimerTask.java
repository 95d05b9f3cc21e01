/*
 * TimerTask that skips ticks while the previous actrun call has not yet been marked finished.
 */
package com.prinodex.shanghailuzheng.util;

import java.util.TimerTask;

/**
 * 实现不重叠的计时类
 * 
 *
 */
public abstract class MyTimerTask extends TimerTask {
    private boolean _runFinished = true;//run执行标志,控制计时器不积累多次

    /**
     * run完成后调用
     */
    public void RunFinish()
    {
        _runFinished = true;
    }

    /**
     * 重写方法
     */
    public abstract void actrun();

    @Override
    public void run() {

        // Until RunFinish is called, every later tick returns here without running actrun again.
        if (!_runFinished)
            return;
        _runFinished = false;
        actrun();
    }


}
