/*
 * Base class for a unit of work handed to TaskDispatcher: subclasses implement execute, and the
 * delay, mode and optional listener tell the dispatcher when and on which thread to run it.
 * schedule overwrites what, so a value set before scheduling is lost.
 */
package com.drararia.push.task;

public abstract class Task {
    /**
     * Delay in milliseconds; zero means the task is posted without waiting.
     */
    private long delay = 0l;
    /**
     * Defaults to MODE_SIMPLE, so the task runs on the main thread unless setMode changes it.
     */
    private int mode = TaskDispatcher.MODE_SIMPLE;
    private TaskListener listener = null;

    private int what = 0x0;

    /**
     * 间隔delayMS毫秒后执行本任务
     * 
     * @param delayMS
     */
    public Task(int delayMS) {
        setDelay(delayMS);
    }

    public Task() {
    }

    public int getMode() {
        return mode;
    }

    public TaskListener getListener() {
        return listener;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public abstract void execute();

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }
}
