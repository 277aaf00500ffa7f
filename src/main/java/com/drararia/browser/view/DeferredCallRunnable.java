package com.drararia.browser.view;

class DeferredCallRunnable
        implements Runnable {
    final WebViewController.JsInterface owner;
    final boolean b;

    DeferredCallRunnable(WebViewController.JsInterface jsInterface, boolean b) {
        this.owner = jsInterface;
        this.b = b;
    }

    @Override
    public void run() {
        // Carries b so the enable state of the titleFetcher is applied when this runnable runs.
        owner.tab.titleFetcher.setEnabled(b);
    }
}
