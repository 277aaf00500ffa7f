/*
 * Start and finish callbacks a Task may carry; being package-private, it can only be implemented
 * within this package.
 */
package com.drararia.push.task;

interface TaskListener {
    public void onStart();

    public void onFinish();
}
