/*
 * Shows the details of one app, identified by an id taken from the launching intent or the saved
 * state, and drives its download controls along with those of its recommended apps. onCreate
 * resolves the id, binds the views, registers with AppInfoManager as a state listener, then
 * loadAppInfo uses a cached AppInfo or requests one asynchronously. onAppInfoLoaded fills the
 * header and screenshots and, if the app lists recommends, requests those too, so that
 * showRecommends can build one row per recommended app. Every state change, including the initial
 * state of each shown app, is posted to the handler as an MSG_UPDATE_UI message carrying the
 * AppInfo, and updateDownloadUI refreshes the main buttons and any matching recommend row. The
 * listener is removed in onDestroy.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.push.R;
import com.drararia.push.app.AppInfoManager;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.download.AppStateListener;
import com.drararia.push.download.DownloadManager;
import com.drararia.push.popup.FullscreenShots;
import com.drararia.push.util.IntentLauncher;
import com.drararia.push.util.LogUtil;
import com.drararia.push.view.ScreenShotHorizontalScrollView;
import com.drararia.push.view.ScreenShotsImageView;

import java.util.ArrayList;
import java.util.List;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener, AppStateListener {
    private ImageView appIconView;
    private TextView titleView, percentageView, stateView, sizeDownCountView, detailsView, barNameView, moreView;
    private TextView downButton;
    private Button backButton;
    private RatingBar ratingBar;
    private Button cancelDownButton;
    private LinearLayout progressLayout, detailLayout, recommendLayout;
    private ProgressBar progressBar;
    /**
     * Only read in onRequestPermissionsResult, which starts its download and then clears it
     * whether or not the permission was granted.
     */
    private AppInfo pendingInfo;
    private DownloadManager downloadManager;
    private ScreenShotHorizontalScrollView screenShotScrollView = null;
    /**
     * Request code that onRequestPermissionsResult checks before acting on a permission result.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 7;
    private NestedScrollView scrollView;
    private View appBarView;
    /**
     * Message code for a UI refresh whose obj is an AppInfo; bindAppInfo, showRecommends and
     * onStateChanged all send it.
     */
    static final int MSG_UPDATE_UI = 8;
    private Handler handler;
    AppInfoManager appManager;
    AppInfo appInfo;
    /**
     * Starts empty so that onCreate can tell when neither the saved state nor the intent supplied
     * an id.
     */
    private String appId = "";
    /**
     * Saved and restored under "data3" together with the app id.
     */
    int position;
    ImageView backdropView;

    // Entry points used by the helper classes of this screen.
    static void callUpdateDownloadUI(AppDetailActivity activity, AppInfo info) {
        activity.updateDownloadUI(info);
    }

    /**
     * Static wrapper giving helper classes access to the private startDownload; it returns that
     * method's result unchanged.
     */
    static boolean callStartDownload(AppDetailActivity activity, AppInfo info) {
        return activity.startDownload(info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayout(R.layout.activity_app_detail);
        Intent intent = getIntent();
        // Restored values are read first, so intent values read below take priority over them.
        if (savedInstanceState != null) {
            appId = savedInstanceState.getString("dataa1");
            position = savedInstanceState.getInt("data3", 0);
        }
        showLoading(true);
        String id = "";
        // The intent position always replaces the restored one, but the intent id only replaces
        // appId when it is non-empty. Example: restored "A" with intent id "" keeps "A".
        if (intent != null) {
            id = intent.getStringExtra("dataa1");
            position = intent.getIntExtra("data3", 0);
        }
        // With no id from either source an error view is shown and setup stops before bindViews,
        // so handler and appManager stay null; onDestroy's null check relies on this.
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(appId)) {
            showError(R.drawable.empt, "数据异常", false);
            return;
        } else {
            if (!TextUtils.isEmpty(id))
                appId = id;
        }
        // Views and the handler must exist before loadAppInfo, because a cached result calls
        // bindAppInfo at once, and that touches views and sends a handler message.
        bindViews();
        handler = new AppDetailHandler(this);
        appManager = AppInfoManager.getInstance(this);
        downloadManager = DownloadManager.getInstance(this);
        appManager.addListener(this);
        loadAppInfo();
    }

    @Override
    protected void onRetry() {
        // Retries with the same appId, checking the cache again before making a new request.
        loadAppInfo();
    }

    /**
     * Uses the manager's cached AppInfo when there is one. Otherwise it asks for details of this
     * single id and passes an AppDetailDataCallback, which receives this activity.
     */
    private void loadAppInfo() {
        AppInfo info = appManager.getAppInfo(appId);
        if (info != null) {
            appInfo = info;
            onAppInfoLoaded();
        } else {
            appManager.requestAppDetails(new String[]{appId}, new AppDetailDataCallback(this));
        }
    }

    /**
     * Package-visible, so callback classes in this package can call it. It needs appInfo to be
     * set, and loading is hidden only after the header and screenshots are bound. The recommends
     * request starts last.
     */
    final void onAppInfoLoaded() {
        bindAppInfo();
        showScreenShots();
        showLoading(false);
        // A null or empty recommends array skips the second request, and the recommend section
        // stays empty.
        if (appInfo.recommends != null && appInfo.recommends.length > 0)
            loadRecommends();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones onCreate reads back, so a recreated activity reloads the same app.
        outState.putString("dataa1", appId);
        outState.putInt("data3", position);
    }

    private void bindViews() {
        scrollView = ((NestedScrollView) findViewById(R.id.scroll_view));
        appBarView = findViewById(R.id.appbar);
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(this);
        barNameView = (TextView) findViewById(R.id.tv_barname);
        // The bar title is hidden at first. Its text is set in bindAppInfo, and an
        // ImageLoadListener is attached to the backdrop image load.
        barNameView.setVisibility(View.INVISIBLE);
        backdropView = (ImageView) findViewById(R.id.backdrop);
        appIconView = ((ImageView) findViewById(R.id.iv_appicon));
        titleView = (TextView) findViewById(R.id.tv_title);
        ratingBar = (RatingBar) findViewById(R.id.rb_xing);
        sizeDownCountView = (TextView) findViewById(R.id.tv_size_down_count);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        stateView = (TextView) findViewById(R.id.tv_state);
        percentageView = (TextView) findViewById(R.id.tv_percentage);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        downButton = (TextView) findViewById(R.id.bt_down);
        cancelDownButton = ((Button) findViewById(R.id.drararia_bt_cancel_down));
        downButton.setOnClickListener(this);
        cancelDownButton.setOnClickListener(this);
        detailLayout = ((LinearLayout) findViewById(R.id.ll_detail));
        detailLayout.setOnClickListener(this);
        detailsView = (TextView) findViewById(R.id.details);
        moreView = (TextView) findViewById(R.id.drararia_tv_more);
        screenShotScrollView = (ScreenShotHorizontalScrollView) findViewById(R.id.introduction_screen_shot_horizontalScrollView);
        recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
    }

    /**
     * Fills the header from appInfo. The score is cast to int, so 4.7 becomes progress 4. The size
     * in bytes is formatted by Formatter before being placed into the sizeAndDown string with the
     * download count.
     */
    private void bindAppInfo() {
        barNameView.setText(appInfo.title);
        imageLoader.displayImage(appInfo.appIcon, appIconView, displayOptions);
        imageLoader.displayImage(appInfo.backgroundIcon, backdropView, displayOptions,new ImageLoadListener(this));
        titleView.setText(appInfo.title);
        ratingBar.setProgress((int) appInfo.score);
        sizeDownCountView.setText(String.format(getString(R.string.sizeAndDown), Formatter.formatFileSize(this, appInfo.size), "" + appInfo.downloadVl));
        detailsView.setText(appInfo.description);
        // Descriptions shorter than 80 characters hide the "more" view, since there is nothing to
        // expand.
        if (appInfo.description.length() < 80)
            moreView.setVisibility(View.GONE);
        // Posts the app's current state through the same message path as live updates, so the
        // download button shows the right label from the start.
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_UI, appInfo));
    }

    /**
     * Builds a new horizontal row of screenshot views, one per URL, each tagged with its index so
     * that onClick can open the fullscreen viewer at that shot.
     */
    private void showScreenShots() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (appInfo.screenshots != null) {
            for (int i = 0; i < appInfo.screenshots.size(); i++) {
                ScreenShotsImageView iv = new ScreenShotsImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources()
                        .getDimension(R.dimen.screen_shot_img_width), (int) getResources().getDimension(
                        R.dimen.screen_shot_img_height));
                int shotPaddingLeft = (int) getResources().getDimension(R.dimen.dip7);
                int shotPaddingH = (int) getResources().getDimension(R.dimen.dip10);
                // Only the last image of three or more gets right padding. With 3 shots, index 2
                // is padded on both sides; with 2 shots, neither image gets right padding.
                if (i == appInfo.screenshots.size() - 1 && appInfo.screenshots.size() >= 3) {
                    iv.setPadding(shotPaddingLeft, shotPaddingH, shotPaddingLeft, shotPaddingH);
                } else {
                    iv.setPadding(shotPaddingLeft, shotPaddingH, 0, shotPaddingH);
                }
                iv.setLayoutParams(params);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setOnClickListener(this);
                iv.setTag(i);
                imageLoader.displayImage(appInfo.screenshots.get(i), iv, displayOptions);
                linearLayout.addView(iv);
            }
            // Old content is removed first, so a retry does not stack a second row. When
            // screenshots is null, the scroll view is left as it was.
            screenShotScrollView.removeAllViews();
            screenShotScrollView.addView(linearLayout);
        }
    }

    /**
     * Requests details for every recommended id in one call and passes a RecommendLoadCallback,
     * which receives this activity.
     */
    private void loadRecommends() {
        appManager.requestAppDetails(appInfo.recommends, new RecommendLoadCallback(this));
    }

    /**
     * Holders in the same order as the children of recommendLayout. findRecommendHolder searches
     * them so that state updates reach the right row.
     */
    List<AppItemHolder> recommendViews;

    /**
     * Clears both the holder list and the layout before rebuilding, so repeated calls do not
     * duplicate rows. Nothing is shown when appInfo or its recommendList is null or empty.
     */
    final void showRecommends() {
        if (recommendViews == null) {
            recommendViews = new ArrayList<>();
        } else {
            recommendViews.clear();
        }
        recommendLayout.removeAllViews();
        if (appInfo != null && appInfo.recommendList != null && appInfo.recommendList.size() > 0) {
            for (int i = 0; i < appInfo.recommendList.size(); i++) {
                AppInfo recommend = appInfo.recommendList.get(i);
                View view = View.inflate(this, R.layout.gridview_item, null);
                AppItemHolder holder = new AppItemHolder(view, recommend);
                // Both the download label and the icon are tagged with the row index i, which
                // identifies the recommended app to their listeners.
                holder.downView.setTag(i);
                // sendMessage only enqueues the refresh, so the holder has already been added to
                // recommendViews when the message is handled later.
                handler.sendMessage(handler.obtainMessage(MSG_UPDATE_UI, recommend));
                holder.downView.setOnClickListener(new AppDetailActionListener(this));
                holder.iconView.setTag(i);
                holder.iconView.setOnClickListener(new AppItemClickListener(this));
                recommendLayout.addView(view);
                recommendViews.add(holder);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Screenshot views are checked first. Their Integer tag is the index passed to
        // FullscreenShots with the full screenshot list.
        if (view instanceof ScreenShotsImageView) {
            int tag = (Integer) view.getTag();
            FullscreenShots fullscreenShots = new FullscreenShots(this, tag, appInfo.screenshots);
            fullscreenShots.show();
            return;
        }
        int id = view.getId();
        if (id == R.id.bt_back) {
            finish();
        } else if (id == R.id.drararia_bt_cancel_down) {
            // After cancelling, the progress bar is reset and the download button is restored in
            // place of the progress area.
            downloadManager.cancelDownload(appInfo);
            progressBar.setProgress(0);
            setDownloadButtonState(false);
        } else if (id == R.id.bt_down) {
            // 126, 124 and 128 are the states that offer a download
            if (appInfo.state == 126 || appInfo.state == 124 || appInfo.state == 128) {
                if (startDownload(appInfo)) {
                    setDownloadButtonState(true);
                } else {
                    setDownloadButtonState(true);
                    downButton.setText(R.string.drararia_down);
                }
            } else if (appInfo.state == 130) {
                IntentLauncher.openApp(getApplicationContext(), appInfo.packageName);
            } else if (appInfo.state == 127) {
                IntentLauncher.installApk(getApplicationContext(), appInfo.filePath);
            }
        } else if (id == R.id.ll_detail) {
            // A null tag or tag 1 means collapsed, so the first tap expands the text to 50 lines
            // and hides "more". The next tap collapses it back to 4 lines.
            if (detailsView.getTag() == null || (Integer) detailsView.getTag() == 1) {
                detailsView.setTag(0);
                detailsView.setMaxLines(50);
                moreView.setVisibility(View.GONE);
            } else {
                detailsView.setTag(1);
                detailsView.setMaxLines(4);
                moreView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true shows the progress area and the cancel button in place of the download button; false
     * does the reverse. INVISIBLE keeps the progress area's space in the layout.
     */
    private void setDownloadButtonState(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
            cancelDownButton.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.INVISIBLE);
            cancelDownButton.setVisibility(View.GONE);
            downButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStateChanged(AppInfo info) {
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_UI, info));
    }

    /**
     * Ignores updates that arrive before appInfo is loaded. The main area changes only when the
     * ids match, while any recommend row with the same id always gets its label updated. States
     * not listed change nothing.
     */
    private void updateDownloadUI(AppInfo dInfo) {
        LogUtil.error("updateDtateUI");
        if (appInfo == null)
            return;
        // Float division gives a whole percent, e.g. 512 of 2048 bytes gives 25.
        int percentage = (int) ((float) dInfo.downSize / (float) dInfo.size * 100);
        boolean thisAppDwn = dInfo.appId.equals(appInfo.appId);
        AppItemHolder holder = findRecommendHolder(dInfo.appId);
        switch (dInfo.state) {
            case 123:
                if (thisAppDwn) {
                    // The layout is switched to the progress view only once, not on every progress
                    // tick.
                    if (progressLayout.getVisibility() != View.VISIBLE) {
                        setDownloadButtonState(true);
                    }
                    // With no bytes received yet, a generic downloading text is shown; after that
                    // it shows "received/total" in formatted sizes.
                    if (dInfo.downSize <= 0) {
                        stateView.setText(R.string.drararia_downloading);
                    } else {
                        stateView.setText(Formatter.formatFileSize(this, dInfo.downSize) + "/"
                                + Formatter.formatFileSize(this, dInfo.size));
                    }
                    percentageView.setText(percentage + "%");
                    progressBar.setProgress(percentage);
                }
                if (holder != null)
                    holder.downView.setText(R.string.drararia_downloading);
                break;
            case 127:
                if (thisAppDwn) {
                    setDownloadButtonState(false);
                    downButton.setText(R.string.drararia_downfinish);
                }
                if (holder != null)
                    holder.downView.setText(R.string.drararia_downfinish);
                break;

            case 133:
                if (thisAppDwn) {
                    setDownloadButtonState(true);
                    stateView.setText(R.string.drararia_waitedown);
                }
                if (holder != null)
                    holder.downView.setText(R.string.drararia_waitedown);
                break;

            case 128:
                if (thisAppDwn) {
                    setDownloadButtonState(false);
                    downButton.setText(R.string.drararia_down);
                }
                if (holder != null)
                    holder.downView.setText(R.string.drararia_down);
                break;

            case 124:
                if (thisAppDwn) {
                    setDownloadButtonState(false);
                    downButton.setText(R.string.drararia_update);
                }
                if (holder != null)
                    holder.downView.setText(R.string.drararia_update);
                break;

            case 126:
                if (thisAppDwn) {
                    setDownloadButtonState(false);
                    downButton.setText(R.string.drararia_down);
                }
                if (holder != null)
                    holder.downView.setText(R.string.drararia_down);
                break;

            case 130:
                if (thisAppDwn) {
                    setDownloadButtonState(false);
                    downButton.setText(R.string.app_open);
                }
                if (holder != null)
                    holder.downView.setText(R.string.app_open);
                break;

            case 129:
                if (thisAppDwn) {
                    setDownloadButtonState(false);
                    downButton.setText(R.string.drararia_downfinish);
                }
                if (holder != null)
                    holder.downView.setText(R.string.drararia_downfinish);
                break;

            case 131:
                if (thisAppDwn) {
                    setDownloadButtonState(false);
                    downButton.setText(R.string.drararia_downfinish);
                }
                if (holder != null)
                    holder.downView.setText(R.string.drararia_downfinish);
                break;
        }
    }

    /**
     * Hands the app to DownloadManager and reports true to the caller.
     */
    private boolean startDownload(AppInfo info) {
        downloadManager.startDownload(info);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked. In both branches pendingInfo is cleared, and a refusal
        // shows a toast.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadManager.startDownload(pendingInfo);
                pendingInfo = null;
            } else {
                pendingInfo = null;
                Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate returned early, before the listener was
        // registered.
        super.onDestroy();
        if (appManager != null)
            appManager.removeListener(this);
    }

    /**
     * An inner class, so it can use the activity's imageLoader and displayOptions. Icon, name and
     * size are filled once when it is built, and updateDownloadUI sets the label of downView
     * later.
     */
    class AppItemHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView downView;
        public AppInfo info;

        public AppItemHolder(View view, AppInfo info) {
            this.info = info;
            iconView = ((ImageView) view.findViewById(R.id.iv_icon));
            nameView = ((TextView) view.findViewById(R.id.tv_name));
            sizeView = ((TextView) view.findViewById(R.id.tv_size));
            downView = (TextView) view.findViewById(R.id.tv_down);
            imageLoader.displayImage(info.appIcon, iconView, displayOptions);
            sizeView.setText(Formatter.formatFileSize(getApplicationContext(), info.size));
            nameView.setText(info.title);
        }
    }

    /**
     * Linear search that returns the first holder with a matching appId, or null when none matches
     * or no recommends have been shown yet.
     */
    private AppItemHolder findRecommendHolder(String appId) {
        if (recommendViews != null && recommendViews.size() > 0) {
            for (AppItemHolder holder : recommendViews) {
                if (appId.equals(holder.info.appId))
                    return holder;
            }
        }
        return null;
    }
}
