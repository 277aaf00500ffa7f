package com.drararia.browser.view;

class DeferredCallRunnable
        implements Runnable {
    final WebViewController.JsInterface owner;
    final boolean enabled;

    DeferredCallRunnable(WebViewController.JsInterface jsInterface, boolean enabled) {
        this.owner = jsInterface;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Carries enabled so the enable state of the titleFetcher is applied when this runnable runs.
        owner.controller.titleFetcher.setEnabled(enabled);
    }
}
