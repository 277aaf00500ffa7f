/*
 * Wraps a WebView in a swipe container for history navigation, with three children side by side: a
 * back image, the content and a forward image. One ViewDragHelper tracks the left edge and one the
 * right. An edge drag captures the content, snapshots the current page into a small URL-keyed
 * bitmap cache, and shows the cached picture of the neighbouring history page beside it. Releasing
 * past half the width calls goBack or goForward and slides the content out, otherwise it slides
 * back. computeScroll drives the slide, and the idle state re-lays out the children at their fixed
 * offsets.
 */
package com.drararia.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;

import com.drararia.browser.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackView extends ViewGroup {


    private final static String TAG = "BackView";
    private ViewDragHelper backDragHelper, forwardDragHelper;
    private ImageView backImage;
    private ImageView forwardImage;

    private WebView webView;
    private View contentView;
    private int childWidth;

    /**
     * Page snapshots by URL, written by captureThumbnail when a drag starts and read by
     * showAdjacentThumbnail to fill the side images.
     */
    private HashMap<String, Bitmap> thumbnails;

    public BackView(Context context) {
        super(context);
    }

    public BackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each helper tracks a single edge, so a left-edge swipe means back and a right-edge swipe
        // forward; the callbacks receive their helper only after it is built from them, and need
        // it for captureChildView and smoothSlideViewTo.
        DragCallback backCallback = new DragCallback(ViewDragHelper.EDGE_LEFT);
        DragCallback forwardCallback = new DragCallback(ViewDragHelper.EDGE_RIGHT);
        backDragHelper = ViewDragHelper.create(this, 1f, backCallback);
        backDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);

        forwardDragHelper = ViewDragHelper.create(this, 1f, forwardCallback);
        forwardDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT);

        forwardCallback.setDragHelper(forwardDragHelper);
        backCallback.setDragHelper(backDragHelper);

        // Only the last 8 pages used keep a thumbnail; the eldest is dropped first.
        thumbnails = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > 8;
            }
        };
    }

    /**
     * Each child is measured with the parent's own specs, so the side images and the content can
     * each take the full size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects exactly this child order: ImageView, content, ImageView; any other order makes
        // these casts fail.
        backImage = (ImageView) getChildAt(0);
        webView = (WebView) this.findViewById(R.id.webview);
        contentView = getChildAt(1);
        forwardImage = (ImageView) getChildAt(2);

        webView.setOnTouchListener(new BackViewTouchListener(this));
    }

    class DragCallback extends ViewDragHelper.Callback {

        private ViewDragHelper dragHelper;
        // EDGE_LEFT = back, EDGE_RIGHT = forward
        int direction = 0;

        public DragCallback(int direction) {
            super();
            this.direction = direction;
        }

        public void setDragHelper(ViewDragHelper dragHelper) {
            this.dragHelper = dragHelper;
        }

        /**
         * No direct touch capture; the content only moves through captureChildView in
         * onEdgeDragStarted, which bypasses this check.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return false;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            Log.e(TAG, "onViewDragStateChanged" + state);
            // Idle redoes the layout, snapping children back to fixed offsets; dragging
            // snapshots the current page and shows the neighbour.
            if (state == ViewDragHelper.STATE_IDLE) {
                requestLayout();
            } else if (state == ViewDragHelper.STATE_DRAGGING) {
                BackView.this.captureThumbnail();
                showAdjacentThumbnail();
            }
        }

        /**
         * Puts the cached thumbnail of the history entry one step behind or ahead into the
         * matching side image; a URL with no thumbnail gives null, and an exception from the
         * lookup, such as a missing entry, is only printed.
         */
        private void showAdjacentThumbnail() {
            WebBackForwardList history = BackView.this.webView.copyBackForwardList();
            int currentIndex = history.getCurrentIndex();
            try {
                if (direction == ViewDragHelper.EDGE_LEFT) {
                    WebHistoryItem historyItem = history.getItemAtIndex(currentIndex - 1);
                    String url = historyItem.getUrl();

                    BackView.this.backImage.setImageBitmap(thumbnails.get(url));
                } else if (direction == ViewDragHelper.EDGE_RIGHT) {
                    WebHistoryItem historyItem = history.getItemAtIndex(currentIndex + 1);
                    String url = historyItem.getUrl();
                    BackView.this.forwardImage.setImageBitmap(thumbnails.get(url));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the content is captured, so both side images are shifted by the same dx to stay
         * attached to its edges.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            ViewCompat.offsetLeftAndRight(backImage, dx);
            ViewCompat.offsetLeftAndRight(forwardImage, dx);
        }

        /**
         * Judges the swipe by the content's left edge. With width 1080 the threshold is 540: a
         * back drag released at left 600 targets 1080 and calls goBack, and a forward drag at -600
         * targets -1080 and calls goForward. Anything shorter targets 0 and slides back. A true
         * result from smoothSlideViewTo means settling is pending, so an animation frame is posted
         * to reach computeScroll.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            int youWannaReach = 0;
            int contentLeft = BackView.this.contentView.getLeft();
            if (direction == ViewDragHelper.EDGE_LEFT) {
                if (BackView.this.childWidth / 2 <= contentLeft) {
                    youWannaReach = BackView.this.childWidth;
                }
                if (youWannaReach != 0) {
                    BackView.this.webView.goBack();
                }
            } else if (direction == ViewDragHelper.EDGE_RIGHT) {
                if (BackView.this.childWidth / 2 < Math.abs(contentLeft)) {
                    youWannaReach = -BackView.this.childWidth;
                }
                if (youWannaReach != 0) {
                    BackView.this.webView.goForward();
                }
            }

            if (dragHelper.smoothSlideViewTo(BackView.this.contentView, youWannaReach, BackView.this.contentView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(BackView.this);
                BackView.this.invalidate();
            }
        }

        // The edge is locked when there is no page to go back or forward to
        @Override
        public boolean onEdgeLock(int edgeFlags) {
            if (direction == ViewDragHelper.EDGE_LEFT) {
                return !BackView.this.webView.canGoBack();
            } else if (direction == ViewDragHelper.EDGE_RIGHT) {
                return !BackView.this.webView.canGoForward();
            }
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            super.onEdgeDragStarted(edgeFlags, pointerId);
            Log.e(TAG, "onEdgeDragStarted");
            dragHelper.captureChildView(
                    BackView.this.contentView, pointerId);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            super.onEdgeTouched(edgeFlags, pointerId);
            Log.e(TAG, "onEdgeTouched");
        }
    }

    /**
     * Draws this whole view group onto an RGB_565 bitmap sized like the WebView and stores it
     * under the WebView's current URL, which may push the least recently used entry out.
     */
    public void captureThumbnail() {
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        destroyDrawingCache();
        thumbnails.put(webView.getUrl(), bitmap);
    }


    // Children sit side by side, the second child filling the visible area
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        childWidth = r - l;
        View child;
        int childCount = getChildCount();
        // Child i is offset by (i - 1) widths: with width 1080, child 0 spans -1080..0, child 1
        // spans 0..1080 and child 2 spans 1080..2160.
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            child.layout((i - 1) * childWidth, 0, (i - 1) * childWidth + childWidth, b - t);
        }
    }

    /**
     * Because of short-circuit evaluation, the back helper only sees the event when the forward
     * helper does not intercept.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return forwardDragHelper.shouldInterceptTouchEvent(event) || backDragHelper.shouldInterceptTouchEvent(event);
    }

    /**
     * Both helpers get every event; returning true keeps the rest of the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        backDragHelper.processTouchEvent(event);
        forwardDragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * Checks the back helper first; while a slide runs, a new frame is posted, which calls this
     * method again.
     */
    @Override
    public void computeScroll() {
        if (backDragHelper.continueSettling(true)
                || forwardDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
