/*
 * Background thread for MODE_ASYNC tasks that runs execute and then onFinish on this thread, so
 * onFinish arrives off the UI thread, unlike onStart.
 */
package com.drararia.push.task;

class TaskRunner extends Thread {
    final TaskHandler handler;
    final Task task;
    final TaskListener listener;

    TaskRunner(TaskHandler handler, Task task, TaskListener listener) {
        super();
        this.handler = handler;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        task.execute();

        if (null != listener)// 结束
        {
            listener.onFinish();
        }
    }

}
