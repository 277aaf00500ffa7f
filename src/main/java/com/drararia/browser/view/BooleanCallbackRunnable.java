/*
 * Runnable that, when run, sets the enabled state of the owner's outer titleFetcher to the flag it
 * was built with.
 */
package com.drararia.browser.view;

class BooleanCallbackRunnable implements Runnable {
    final TitleFetcher owner;
    final boolean flag;

    BooleanCallbackRunnable(TitleFetcher owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void run() {
        owner.outer.titleFetcher.setEnabled(flag);
    }
}
