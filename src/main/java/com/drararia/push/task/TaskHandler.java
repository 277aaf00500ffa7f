/*
 * Dequeues tasks on the main thread. For sync, simple and unrecognized modes, it calls the
 * listener's onStart, then execute, then onFinish, all on that thread. For MODE_ASYNC it calls
 * onStart on the main thread and passes execute and onFinish to a new TaskRunner thread.
 * Exceptions thrown on the main thread are printed and swallowed, so the looper keeps running.
 */
package com.drararia.push.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TaskHandler extends Handler {
    final TaskDispatcher dispatcher;

    TaskHandler(TaskDispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // msg.obj is the Task that TaskDispatcher.schedule attached; any other object type
            // throws ClassCastException, which the catch below absorbs.
            Task task = (Task) msg.obj;
            TaskListener listener = task.getListener();
            switch (task.getMode()) {
            // MODE_SYNC and MODE_SIMPLE run the same steps, both on the main thread.
            case TaskDispatcher.MODE_SYNC:// 同步派遣,master thread,UI线程
            {
                if (null != listener)// 通知UI任务开始
                {
                    listener.onStart();
                }
                task.execute();
                if (null != listener)// 结束
                {
                    listener.onFinish();
                }
            }
                break;
            case TaskDispatcher.MODE_SIMPLE:// 逐次派遣，在UI线程中执行简单任务
            {
                if (null != listener)// 通知UI任务开始
                {
                    listener.onStart();
                }

                task.execute();
                if (null != listener)// 结束
                {
                    listener.onFinish();
                }
            }
                break;
            case TaskDispatcher.MODE_ASYNC:// 异步派遣，任务在新线程中执行
            {
                if (null != listener)// 通知UI任务开始
                {
                    listener.onStart();
                }

                // Exceptions thrown by execute on the runner thread are outside this try block and
                // are not caught here.
                new TaskRunner(this, task, listener).start();
            }
                break;
            // An unrecognized mode value falls back to the same main-thread steps as MODE_SIMPLE.
            default: {
                if (null != listener)// 通知UI任务开始
                {
                    listener.onStart();
                }
                task.execute();
                if (null != listener)// 结束
                {
                    listener.onFinish();
                }
            }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
