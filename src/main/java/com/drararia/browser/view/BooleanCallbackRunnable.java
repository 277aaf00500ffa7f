package com.drararia.browser.view;

class BooleanCallbackRunnable implements Runnable {
    final BrowserView.TitleFetcher owner;
    final boolean flag;

    BooleanCallbackRunnable(BrowserView.TitleFetcher owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Passes the stored flag to the outer view's title fetcher when run.
        owner.outer.titleFetcher.setFlag(flag);
    }
}
