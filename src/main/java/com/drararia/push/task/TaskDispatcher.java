/*
 * Process-wide singleton that wraps each Task in a message for a handler bound to the main looper,
 * posting it at once or after the task's delay; TaskHandler then runs it according to its mode.
 */
package com.drararia.push.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Random;

/**
 * 任务调度
 */
public class TaskDispatcher {
    public static final int MODE_SYNC = 1;
    public static final int MODE_SIMPLE = 2;
    public static final int MODE_ASYNC = 3;

    private Context context = null;

    private Handler handler = null;

    private static TaskDispatcher instance = null;

    private TaskDispatcher(Context context) {
        this.context = context;
        // Because the handler uses the main looper, every scheduled task is dequeued on the UI
        // thread, whatever thread called schedule.
        this.handler = new TaskHandler(this, this.context.getMainLooper());
    }

    public void schedule(Task task) {
        long ms = System.currentTimeMillis();
        // The mask is 0xFFFF plus 0..254. For example, a random 0 keeps the low 16 bits of the
        // time, while a random 1 gives mask 0x10000, so what is 0 or 65536.
        int what = (int) (ms & (0xFFFFL
                + new Random().nextInt(255)));
        task.setWhat(what);
        Message msg = handler.obtainMessage(task.getWhat(), task);

        if (task.getDelay() == 0l)// 不需要等待时间，直接进行调度
        {
            handler.sendMessage(msg);
        } else// 等待相应时间后再调度
        {
            handler.sendMessageDelayed(msg, task.getDelay());
        }
    }

    /**
     * Keeps the first Context it receives; contexts passed on later calls are ignored.
     */
    public static synchronized TaskDispatcher getInstance(Context context)// 单例模式
    {
        if (null == instance) {
            instance = new TaskDispatcher(context);
        }

        return instance;
    }
}
