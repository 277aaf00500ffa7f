package com.bumptech.glide.manager;

class OOO implements Lifecycle {
  @Override
  public void addListener(LifecycleListener listener) {
    listener.onStart();
  }
}
