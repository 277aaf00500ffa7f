package com.drararia.browser.view;

class DeferredCallRunnable
        implements Runnable {
    final BrowserTab.JsInterface owner;
    final boolean b;

    DeferredCallRunnable(BrowserTab.JsInterface jsInterface, boolean b) {
        this.owner = jsInterface;
        this.b = b;
    }

    @Override
    public void run() {
        // Carries b so the enable state of the titleFetcher is applied when this runnable runs.
        owner.tab.titleFetcher.setEnabled(b);
    }
}
