/*
 * A Lifecycle that calls onStart on each listener at once and keeps none of them.
 */
package com.bumptech.glide.manager;

class ApplicationLifecycle implements Lifecycle {
  @Override
  public void addListener(LifecycleListener listener) {
    listener.onStart();
  }
}
