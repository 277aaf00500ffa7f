/*
 * Robolectric tests of the popup classes: ConfirmDialog's texts, buttons, callback and back key,
 * FullscreenShots' pager of screenshot URLs, and a minimal BaseOverlay that must put up with
 * repeated show and hide calls. Each test shows a popup on a resumed Activity and drives it by
 * clicks or key events. Before it checks attachment or sends keys, it idles the main looper.
 */
package com.drararia.push.popup;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.push.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /**
     * The activity is created, started and resumed, so the popups have a live host window to
     * attach to.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void confirmDialogButtonsCallBackAndBackKeyCloses() {
        final List<String> calls = new ArrayList<String>();
        // The last argument asks for a cancel button; the dialog built with false below has its
        // cancel button GONE.
        ConfirmDialog dialog = new ConfirmDialog(host, "删除", "确定删除吗？", true);
        dialog.setCallback(new ConfirmDialog.ButtonCallback() {
            public void onSure() {
                calls.add("sure");
            }

            public void onCancel() {
                calls.add("cancel");
            }
        });
        assertEquals("删除", dialog.getTitleText().getText().toString());
        assertEquals("确定删除吗？", dialog.getContentText().getText().toString());
        dialog.show();
        assertTrue(dialog.isShowing());
        // Each button both closes the dialog and calls its own callback once, so the calls list
        // must read sure, then cancel.
        dialog.getSureButton().performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.getCancelButton().performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("sure", "cancel"), calls);

        dialog.show();
        // Runs the main looper's pending work before the back key is sent, so the shown dialog can
        // receive it.
        shadowOf(Looper.getMainLooper()).idle();
        // The key goes straight to the dialog's content view, and a back press there must close
        // the dialog.
        dialog.contentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());

        // Without cancel, and with no title or content given, the layout's own texts stay.
        ConfirmDialog plain = new ConfirmDialog(host, null, "", false);
        assertEquals(View.GONE, plain.getCancelButton().getVisibility());
        assertEquals("提示", plain.getTitleText().getText().toString());
    }

    @Test
    public void fullscreenShotsPagesFollowTheSwipeAndTapCloses() {
        // Three screenshot URLs with page 2 as the start, so the pager must open on the last one.
        FullscreenShots shots = new FullscreenShots(host, 2,
                Arrays.asList("https://push.example:8089/files/shot-1.png", "https://push.example:8089/files/shot-2.png",
                        "https://push.example:8089/files/shot-3.png"));
        shots.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shots.isShowing());
        ViewPager pager = (ViewPager) shots.findView(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // The dialog's currentIndex follows a page change made on the pager itself.
        assertEquals(0, shots.currentIndex);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(shots.isShowing());
    }

    @Test
    public void overlayShowsOnceAndHidesOnlyWhenShown() {
        // A minimal overlay that only inflates dialog_base_layout, so show and hide are tested
        // without any subclass behaviour.
        BaseOverlay overlay = new BaseOverlay(host) {
            public View createContentView() {
                setContentLayout(R.layout.dialog_base_layout);
                return contentView;
            }
        };
        // The test builds the content view itself, before any show or hide is called.
        overlay.createContentView();
        assertFalse(overlay.isShowing());
        // A hide before any show must not throw.
        overlay.hide();
        overlay.show();
        // A second show while showing must not add the view again, or the test would fail with a
        // view already attached.
        overlay.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.isShowing());
        // btn_sure comes from dialog_base_layout; it is attached to a window only while the
        // overlay is shown.
        assertTrue(overlay.findView(R.id.btn_sure).isAttachedToWindow());
        overlay.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlay.isShowing());
        assertFalse(overlay.findView(R.id.btn_sure).isAttachedToWindow());
        // A second hide, once hidden, must also pass quietly.
        overlay.hide();
    }
}
