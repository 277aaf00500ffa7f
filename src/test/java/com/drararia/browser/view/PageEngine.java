/*
 * Swaps the WebView's engine for two proxies. The outer one stands in for the WebViewProvider: it
 * returns the inner proxy from getViewDelegate and answers requestFocusNodeHref itself, and passes
 * every other call to the original engine. The inner proxy sends setFrame to the View's own
 * super_setFrame and every other call to the original delegate. focusNode is read at each reply,
 * so pressOn may come after attach.
 */
package com.drararia.browser.view;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

/**
 * Under Robolectric the WebView's engine (its WebViewProvider) is a proxy that does nothing. Two of
 * its parts are played here as the real engine plays them: it hands the View's frame back to the
 * View (so the WebView gets its laid-out size, which BackView's thumbnails need), and it answers
 * requestFocusNodeHref with the pressed node's "url" and "src".
 */
public final class PageEngine {
    /**
     * The data copied into each requestFocusNodeHref reply; it starts empty, so a reply before any
     * pressOn carries no url or src.
     */
    private final Bundle focusNode = new Bundle();

    private PageEngine(final WebView web) {
        // Read through reflection because the field is private; the original provider is kept in
        // engine and receives every call the proxy does not answer.
        final WebViewProvider engine = ReflectionHelpers.getField(web, "mProvider");
        final WebViewProvider.ViewDelegate views = engine.getViewDelegate();
        // PrivateAccess is an inner class of WebView, so creating it on this instance makes
        // super_setFrame act on this view.
        final WebView.PrivateAccess access = web.new PrivateAccess();
        final Object delegate = Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.ViewDelegate.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("setFrame")) {
                            // The four ints are left, top, right and bottom, passed straight to
                            // the View so the view keeps its laid-out size.
                            return access.super_setFrame((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
                        }
                        // Reflection wraps anything the real delegate throws in an
                        // InvocationTargetException.
                        return method.invoke(views, args);
                    }
                });
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("getViewDelegate")) {
                            return delegate;
                        }
                        if (method.getName().equals("requestFocusNodeHref")) {
                            // The first argument is the Message to answer; it gets the stored url
                            // and src and goes to its target handler, where the caller reads them.
                            Message reply = (Message) args[0];
                            reply.getData().putAll(focusNode);
                            reply.sendToTarget();
                            return null;
                        }
                        return method.invoke(engine, args);
                    }
                }));
        // Layout is requested again and the looper run, so the new delegate's setFrame sizes the
        // view before attach returns.
        web.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the engine into the WebView and lets the window lay it out. */
    public static PageEngine attach(WebView web) {
        return new PageEngine(web);
    }

    /** The node a long press lands on: its link and its image (either may be null). */
    public void pressOn(String href, String src) {
        focusNode.putString("url", href);
        focusNode.putString("src", src);
    }
}
