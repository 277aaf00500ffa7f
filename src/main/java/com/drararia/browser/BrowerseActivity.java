/*
 * Runs a single WebView browser screen. It takes the start URL from the launching intent, a stored
 * config value or a built-in default, wraps the WebView in a WebViewController, and handles that
 * controller's callbacks through ChromeListener: load progress, file upload choosers, fullscreen
 * video, new windows and link or image taps. A pending upload chooser survives recreation because
 * callbackState moves from stateChooserLaunched to stateSaved in onSaveInstanceState and then to
 * stateRestored in onCreate, so a result that arrives afterwards is stashed and replayed when the
 * page asks again. At startup it posts checkUpdate and checkOverdue to the EventBus, and the
 * @Subscribe handlers query remote endpoints and post follow-up events that show dialogs.
 * Registration with the EventBus in onCreate must come before those posts, and onDestroy
 * unregisters.
 */
package com.drararia.browser;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.drararia.analytics.Analytics;
import com.drararia.analytics.diagnostics.AppMetaData;
import com.drararia.analytics.http.HttpHelper;
import com.drararia.browser.chrome.ChromeListener;
import com.drararia.browser.download.Downloader;
import com.drararia.browser.event.EventBus;
import com.drararia.browser.event.Subscribe;
import com.drararia.browser.floating.FloatWindowManager;
import com.drararia.browser.util.AdAvailabilityChecker;
import com.drararia.browser.util.AdLoader;
import com.drararia.browser.util.PermissionHelper;
import com.drararia.browser.util.PopupHandler;
import com.drararia.browser.util.PrefsConfig;
import com.drararia.browser.view.BackView;
import com.drararia.browser.view.DialogUtils;
import com.drararia.browser.view.ScrollSwipeRefreshLayout;
import com.drararia.browser.view.WebViewController;
import com.drararia.push.storage.FileStorage;
import com.umeng.analytics.MobclickAgent;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BrowerseActivity extends AppCompatActivity implements ChromeListener {

    /**
     * Intent extra keys: urlExtraKey carries the start URL, and guideExtraKey carries a boolean
     * that reveals the guide overlay.
     */
    public static String urlExtraKey = "data1";
    public static String guideExtraKey = "data2";
    /**
     * Cached SDK level. Below 21 results go to the single-Uri upload callback, and below 19
     * hideCustomView notifies the custom view callback itself.
     */
    private final static int sdkInt = Build.VERSION.SDK_INT;
    /**
     * One request code serves both chooser launches, and onActivityResult routes on it.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    private static final String TAG = "Browser";
    private static final String HTTP_PREFIX = "http://";
    public static int loadingColor = 0xff00ddff;
    private final static ViewGroup.LayoutParams matchWrapParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private final static FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Time of the last back press made with no history left, compared against
     * exitConfirmIntervalMs to decide whether to exit.
     */
    long lastBackPressTime;
    View retryLayout;
    int webViewWidth;
    WebView webView;
    ScrollSwipeRefreshLayout swipeRefreshLayout;
    protected BackView backView;
    long exitConfirmIntervalMs = 1500l;
    /**
     * Upload chooser state: 0 idle, stateChooserLaunched while a chooser is open, stateSaved once
     * written to the bundle, stateRestored after recreation. It goes back to 0 once a result is
     * delivered.
     */
    private int callbackState = 0;
    private int stateRestored = 4;
    private int stateSaved = 3;
    private int stateChooserLaunched = 2;
    private Handler uiHandler;
    private FrameLayout contentFrame;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * Pending page callbacks for file uploads. Each is set to null after it receives a value, so a
     * page gets at most one answer per request.
     */
    private ValueCallback<Uri> fileChooserCallback;
    private ValueCallback<Uri[]> fileChooserArrayCallback;
    /**
     * Result of a chooser that returned while in stateRestored, kept so openFileChooser or
     * showFileChooser can replay it into the new callback.
     */
    private int savedRequestCode;
    private int savedResultCode;
    private Intent savedResultData;
    private FrameLayout fullscreenContainer;
    private View customView;
    private VideoView fullscreenVideo;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Last applied fullscreen and immersive choices, reapplied by onWindowFocusChanged each time
     * the window regains focus.
     */
    private boolean fullscreenEnabled = false;
    private boolean immersiveMode = false;
    /**
     * Orientation requested before a custom view went fullscreen; hideCustomView restores it.
     */
    private int savedOrientation = 0xff000000;
    private RelativeLayout adLayout;
    /**
     * setFullscreen shows the ad layout on leaving fullscreen only while this is true.
     */
    private boolean showAdFlag = false;
    private ZLoadingDialog loadingDialog;
    WebViewController webViewController;
    private PopupHandler popupHandler;
    /**
     * This method is called when the activity is created. It initializes the views of webView, Toolbar
     * , SwipeRefreshLayout and loads a URL in the web view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before the posts near the end of onCreate so this activity's @Subscribe
        // handlers receive them.
        EventBus.getInstance().register(this);//注册观察者

        setContentView(R.layout.activity_browerse);

        swipeRefreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        //根据配置判断刷新是否可用
        boolean refreshEnable = PrefsConfig.getMappedBoolean(this,"refresh",false);
        swipeRefreshLayout.setEnabled(refreshEnable);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));

        setupBackButton();
        contentFrame = (FrameLayout) findViewById(R.id.ll_content);
        loadingDialog = new ZLoadingDialog(this);
        int style = PrefsConfig.getMappedInt(this,"loadProgressStyle",0);
        // The configured style is used as an index into Z_TYPE.values(). The default 0 picks the
        // first type, and a value outside the enum's range throws.
        loadingDialog.setLoadingBuilder(Z_TYPE.values()[style])//设置类型
                .setLoadingColor(loadingColor)//颜色
                .setHintText("正在加载中...")
                .dismiss();

        uiHandler = new Handler();
        webView = (WebView) findViewById(R.id.webview);
        swipeRefreshLayout.setViewGroup(webView);
        backView = (BackView) findViewById(R.id.backview);
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        // The guide overlay stays hidden unless the launcher passed true under guideExtraKey.
        if (getIntent().getBooleanExtra(guideExtraKey, false)) {
            View guide = findViewById(R.id.iv_guide);
            guide.setVisibility(View.VISIBLE);
            guide.setOnClickListener(new GuideClickListener(this));
        }

        // URL precedence: intent extra, then the configured hostUrl, then the built-in default.
        // For example, a launch with a URL extra and pushId 7 loads that URL and reports
        // splashAdClick with adUrl and pushId 7. With no pushId the report carries 0.
        String hostUrl = PrefsConfig.getMappedString(this, "hostUrl", "");
        String url;
        if (getIntent() != null) {
            url = getIntent().getStringExtra(urlExtraKey);
            int pushId = getIntent().getIntExtra("pushId", 0);
            if (!TextUtils.isEmpty(url)) {
                Map<String, Object> params = new HashMap<>();
                params.put("adUrl", url);
                params.put("pushId", pushId);
                Analytics.reportCustomEvent(this, "splashAdClick", params);
            } else {
                url = hostUrl;
            }
        } else {
            url = hostUrl;
        }

        if (TextUtils.isEmpty(url)) {
            url = "http://www.webshell.example";
        }
        Log.i("-->", url);
        // The controller gets this activity as its listener, so every ChromeListener callback
        // below is driven by it.
        webViewController = new WebViewController(this, webView, url, false, false, this);

        // Load History
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            callbackState = savedInstanceState.getInt("callbackFlag", 0);
            if (callbackState == stateSaved) {
                callbackState = stateRestored;
            }
        } else {
            // The loading dialog opens only on a fresh load. onProgressChanged dismisses it once
            // progress passes 65.
            webView.loadUrl(url);
            loadingDialog.show();
        }


        setupToolbar();
        EventBus.getInstance().post("checkUpdate", false);
        EventBus.getInstance().post("checkOverdue", false);
        // 广告设置
        AdLoader.showAd(this, "AD_PLACEMENT_ID", adLayout);

        // Posted through uiHandler by setNavigationBarVisible, so it runs after onCreate returns.
        setNavigationBarVisible(PrefsConfig.getMappedBoolean(this, "showNavicationBar", false));
        Log.i("iii", PrefsConfig.getMappedBoolean(this, "showNavicationBar", false) + "");

    }

    View backButton;

    int webViewHeight;

    /**
     * Places the floating back button at the given point through 200 ms animators whose start and
     * end values are equal.
     */
    void animateBackButton(Point point) {
        Log.i("BrowerseActivity", "point=" + point);
        ObjectAnimator.ofFloat(backButton, "y", point.y, point.y).setDuration(200).start();
        ObjectAnimator.ofFloat(backButton, "x", point.x, point.x).setDuration(200).start();
    }

    private void setupBackButton() {
        backButton = findViewById(R.id.bt_back);
        // Move the floating back button to its saved position
        Point point = FloatWindowManager.getInstance().getSavedPosition();
        // A saved y of 0 is treated as no saved position, and the button keeps its layout
        // position.
        if (point.y != 0) {
            animateBackButton(point);
        }
        backButton.setOnClickListener(new ClearCacheClickListener(this));
        backButton.setOnTouchListener(new DragTouchListener(this));


    }

    /**
     * Saves the WebView state offline. This ensures that the state (history) of the webView is not lost
     * on destroying the activity.
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(getClass().getSimpleName(), "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Only a chooser that is still open is recorded in the bundle. Otherwise no flag is
        // written and onCreate reads the default 0.
        if (callbackState == stateChooserLaunched) {
            callbackState = stateSaved;
            outState.putInt("callbackFlag", callbackState);
        }
        // Called after super so the WebView history is stored alongside the framework state and
        // can be restored in onCreate.
        webView.saveState(outState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // 取得配置测不果清除缓存不可以显示就隐藏按钮
        boolean cleanCacheEnable = PrefsConfig.getMappedBoolean(this, "cleanCacheEnable ", false);
        // Shows or hides the clean-cache item according to the config lookup above.
        if (cleanCacheEnable) {
            menu.findItem(R.id.clean_webview).setVisible(true);
        } else {
            menu.findItem(R.id.clean_webview).setVisible(false);
        }
        return true;
    }

    /**
     * This callback is called when an item in the toolbar is clicked
     *
     * @param item is the item clicked
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow navigates back in the WebView through the controller instead
            // of finishing the activity.
            case android.R.id.home:
                webViewController.goBack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * This callback initializes the Toolbar and the retry layout
     */
    @SuppressWarnings("ConstantConditions")
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        retryLayout = findViewById(R.id.retry_layout);
        // A tap on the retry layout is handled by ReloadClickListener, which holds this activity.
        retryLayout.setOnClickListener(new ReloadClickListener(this));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is expected
        // to be non-null here; the annotation silences that warning.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
    }

    /**
     * This callback sets the title in the toolbar to the given filename
     *
     * @param filename is the name of the file saved
     * @param url      is the URL of the file saved
     * @param openable signifies whether the file is openable or not
     */
    @Override
    public void saveFile(String filename, String url, boolean openable) {
        // An empty or null filename leaves the current toolbar title unchanged.
        if (!TextUtils.isEmpty(filename)) {
            toolbar.setTitle(filename);
        }
    }

    /**
     * Shows or dismisses the loading dialog depending on the page load progress
     *
     * @param progress is the current load progress
     */
    @Override
    public void onProgressChanged(int progress) {
        // Example: at progress 40 with showProgressBar true the dialog is shown, and at 70 it is
        // dismissed. With showProgressBar false the dialog appears only from the first load in
        // onCreate.
        if (progress > 65) {
            loadingDialog.dismiss();
        } else {
            boolean showProgressBar = PrefsConfig.getMappedBoolean(BrowerseActivity.this, "showProgressBar", false);
            if (showProgressBar) {
                loadingDialog.show();
            }

        }
    }

    /**
     * This callback if for selecting a file for file upload
     *
     * @param filePathCallback is the callback value which is set in this method.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        // After recreation a stashed result is fed straight to the new callback through
        // onActivityResult, without opening a chooser.
        if (callbackState == stateRestored && savedResultData != null) {
            fileChooserCallback = filePathCallback;
            onActivityResult(savedRequestCode, savedResultCode, savedResultData);
        } else {
            // Marked as launched so that if the activity is destroyed while the chooser is open,
            // onSaveInstanceState preserves the state.
            callbackState = stateChooserLaunched;
            fileChooserCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            Intent chooser = Intent.createChooser(intent, getString(R.string.title_file_chooser));
            startActivityForResult(chooser, FILE_CHOOSER_RESULT_CODE);
        }
    }

    /**
     * This callback is invoked when the user chooses a file for file upload
     *
     * @param requestCode is the code which was passed while launching the file chooser
     * @param resultCode  is the code which is returned after the file has been chosen
     * @param intent      is the intent returned after choosing the file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // In the restored state, keep the result so it can be delivered once the callback is set again
        Log.e(getClass().getSimpleName(), "onActivityResult" + callbackState);
        // In stateRestored the result is kept for replay; in any other state old stashed values
        // are cleared so they cannot be replayed later.
        if (callbackState == stateRestored) {
            savedRequestCode = requestCode;
            savedResultCode = resultCode;
            savedResultData = intent;
        } else {
            savedRequestCode = 0;
            savedResultCode = 0;
            savedResultData = null;
        }

        // Single-Uri path for API levels below 21. A cancelled or empty result delivers null. If
        // no callback is pending, the early return also skips the array path and super.
        if (sdkInt < 21 && requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (fileChooserCallback == null) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;

            callbackState = 0;
        }

        // Array path. The data string wins over the camera path because it is assigned second. A
        // camera capture that returns no data gives the cameraPhotoPath Uri, a picked file gives
        // its data Uri, and a cancel gives null, so the page is always answered.
        if (requestCode == FILE_CHOOSER_RESULT_CODE && fileChooserArrayCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                String dataString = (intent == null) ? null : intent.getDataString();
                if (TextUtils.isEmpty(dataString) && cameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(cameraPhotoPath)};
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            fileChooserArrayCallback.onReceiveValue(results);
            fileChooserArrayCallback = null;

            callbackState = 0;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * file: URI of the image file made for the latest camera capture, used when the chooser
     * returns no data string.
     */
    private String cameraPhotoPath;

    /**
     * This callback provides a file array callback instead of the regular single select
     *
     * @param filePathCallback
     */
    @Override
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // Any earlier pending callback is answered with null before it is replaced, so that page
        // request does not stay waiting.
        if (fileChooserArrayCallback != null) {
            fileChooserArrayCallback.onReceiveValue(null);
        }
        fileChooserArrayCallback = filePathCallback;

        if (callbackState == stateRestored && savedResultData != null) {
            onActivityResult(savedRequestCode, savedResultCode, savedResultData);
        } else {
            callbackState = stateChooserLaunched;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only when some app handles image capture. If the image
            // file cannot be created, the camera intent is dropped and only file selection
            // remains.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = AdAvailabilityChecker.createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (IOException ex) {
                    Log.e(TAG, "Unable to create Image File", ex);
                }

                if (photoFile != null) {
                    // The file: prefix lets Uri.parse in onActivityResult rebuild a file Uri from
                    // this string.
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }


            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            // The system chooser shows the file-selection intent as its main target and the camera
            // intent, when present, as an extra option.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
        }
    }

    /**
     * Requests the href of the focused node and hands it to the popup handler
     */
    @Override
    public void requestFocusNodeHref() {
        // The handler is created lazily once and reused. The message gets it as target, so the
        // WebView's reply about the focused link goes to PopupHandler.
        if (popupHandler == null) {
            popupHandler = new PopupHandler(this);
        }
        Message msg = popupHandler.obtainMessage();
        if (msg != null) {
            msg.setTarget(popupHandler);
            webView.requestFocusNodeHref(msg);
        }

    }

    /**
     * Shows the given view (e.g. a video) fullscreen on top of the content
     *
     * @param view
     * @param callback
     */
    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // A null view is ignored. While a custom view is already showing, a new one is refused at
        // once through its callback.
        if (view == null) {
            return;
        }

        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        try {
            view.setKeepScreenOn(true);
        } catch (SecurityException e) {
            Log.e(TAG, "WebView is not allowed to keep the screen on");
        }
        // Saved before setFullscreen(true) forces landscape, so hideCustomView can return to it.
        savedOrientation = getRequestedOrientation();
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FrameLayout(this);
        fullscreenContainer.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        customView = view;
        fullscreenContainer.addView(customView, fullscreenLayoutParams);
        // The black container sits on the decor view, above the whole layout, and the WebView is
        // hidden beneath it.
        decorView.addView(fullscreenContainer, fullscreenLayoutParams);

        setFullscreen(true);
        webViewController.setVisibility(View.GONE);

        // When the custom view's focused child is a VideoView, playback completion or an error
        // closes fullscreen automatically through VideoPlaybackListener.
        if (view instanceof FrameLayout) {
            View focusedChild = ((FrameLayout) view).getFocusedChild();
            if (focusedChild instanceof VideoView) {
                fullscreenVideo = (VideoView) focusedChild;
                fullscreenVideo.setOnErrorListener(new VideoPlaybackListener());
                fullscreenVideo.setOnCompletionListener(new VideoPlaybackListener());
            }
        }

        customViewCallback = callback;
    }

    /**
     * Removes the fullscreen custom view and restores the previous layout and orientation
     */
    @Override
    public void hideCustomView() {
        // Nothing to undo when no custom view is showing.
        if (customView == null || customViewCallback == null || webViewController == null) {
            return;
        }

        Log.d(TAG, "onHideCustomView");
        webViewController.setVisibility(View.VISIBLE);
        try {
            customView.setKeepScreenOn(false);
        } catch (SecurityException e) {
            Log.e(TAG, "WebView is not allowed to keep the screen on");
        }
        // Requests portrait and restores the ad layout; the saved orientation set at the end of
        // this method overrides the portrait request.
        setFullscreen(false);

        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        if (decorView != null) {
            decorView.removeView(fullscreenContainer);
        }

        // The callback is notified here only below API 19, and anything it throws is swallowed.
        if (sdkInt < 19) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable t) {
            }
        }

        fullscreenContainer = null;
        customView = null;
        // Listeners are detached so the released VideoView no longer calls back into this
        // activity.
        if (fullscreenVideo != null) {
            fullscreenVideo.setOnErrorListener(null);
            fullscreenVideo.setOnCompletionListener(null);
            fullscreenVideo = null;
        }
        setRequestedOrientation(savedOrientation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyFullscreen(fullscreenEnabled, immersiveMode);
        }
    }

    @SuppressLint("InlinedApi")
    private void applyFullscreen(boolean fullscreenEnabled, boolean immersive) {
        this.fullscreenEnabled = fullscreenEnabled;
        this.immersiveMode = immersive;

        Window window = getWindow();
        View decorView = window.getDecorView();

        // FLAG_FULLSCREEN hides the status bar. Immersive mode also hides the navigation bar with
        // sticky behaviour. Leaving fullscreen clears the flag and resets system UI visibility to
        // 0.
        if (fullscreenEnabled) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (immersive) {
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(flags);
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(0);
        }
    }

    /**
     * Entering fullscreen forces landscape and hides the ad layout. Leaving forces portrait and
     * shows the ad layout only when showAdFlag is true.
     */
    public void setFullscreen(boolean fullscreen) {
        applyFullscreen(fullscreen, fullscreen);
        setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo
                .SCREEN_ORIENTATION_PORTRAIT);
        adLayout.setVisibility(fullscreen ? View.GONE : (showAdFlag ? View.VISIBLE : View.GONE));
    }

    /**
     * 默认视频封面
     *
     * @return
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return BitmapFactory.decodeResource(getResources(), android.R.drawable.spinner_background);
    }

    @Override
    public View getVideoLoadingProgressView() {
        return LayoutInflater.from(this).inflate(R.layout.video_loading_progress, null);
    }

    /**
     * New window requests are handed the existing WebView through the transport, so pages that
     * open windows load in place.
     */
    @Override
    public void onCreateWindow(Message resultMsg) {
        if (resultMsg != null) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();
        }
    }

    @Override
    public void onWebViewReady(WebViewController controller) {

    }

    @Override
    public void loadUrl(String url) {
        WebView.HitTestResult result = null;
        if (webView != null) {
            result = webView.getHitTestResult();
        }
        if (url != null) {
            if (result != null) {
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    showImageDialog(url);
                } else {
                    handleLink(url);
                }
            } else {
                handleLink(url);
            }
        } else {
            if (result != null && result.getExtra() != null) {

                String extra = result.getExtra();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    showImageDialog(extra);
                } else {
                    handleLink(extra);
                }
            }
        }
    }

    void loadInWebView(String url) {
        if (webViewController != null) {
            webViewController.loadUrl(url);
        }
    }

    private void handleLink(String url) {
        loadInWebView(url);
    }

    private void showImageDialog(String url) {
        DownloadDialogListener listener = new DownloadDialogListener(this, url);
        new AlertDialog.Builder(this).setTitle(url.replace(HTTP_PREFIX, "")).setCancelable(true).setMessage(R.string.dialog_image).setPositiveButton(R.string.action_download, listener).setNegativeButton(R.string.action_open, listener).show();
    }

    @Override
    public void stopLoading() {
        Log.e("hideActionBar", "hideActionBar");
    }

    @Override
    public void reload() {
        Log.e("showActionBar", "showActionBar");
    }

    @Override
    public void setWebView(WebView webView) {

    }

    @Override
    public void showErrorPage() {

    }

    @Override
    public boolean isCustomViewShowing() {
        return false;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Reuses setFullscreen, so a refreshing state switches orientation, system UI flags and ad
        // visibility.
        setFullscreen(refreshing);
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        // When the navigation bar is configured on, the floating back button's visibility is left
        // untouched.
        boolean showNavicationBar = PrefsConfig.getMappedBoolean(this, "showNavicationBar", false);
        if (!showNavicationBar) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setRefreshEnabled(boolean refreshEnabled) {
        if (refreshEnabled) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // With history, a thumbnail is captured before going back. Without history, exit needs two
        // presses: a press at 10000 ms records the time, and one at 11200 ms (1200 < 1500) exits.
        // A press at 12000 ms (2000 ≥ 1500) shows the hint again and resets the time.
        if (webView.canGoBack()) {
            backView.captureThumbnail();
            webViewController.goBack();
        } else {
            long curTimeMillis = System.currentTimeMillis();
            long intervalMillis = curTimeMillis - lastBackPressTime;
            if (intervalMillis < exitConfirmIntervalMs) {
                super.onBackPressed();
            } else {
                // Exit only on a second back press within the interval; show a hint toast otherwise
                AdAvailabilityChecker.showToast(this, R.string.again_exit);
                lastBackPressTime = curTimeMillis;
            }
        }
    }

    @Override
    public void onReceivedError() {
        // Posted to uiHandler so the error page work runs on the thread that created the handler
        // in onCreate.
        uiHandler.post(new ErrorPageRunnable(this));
    }

    @Override
    public void setNavigationBarVisible(boolean visible) {
        uiHandler.post(new NavigationBarRunnable(this, visible));
    }


    /**
     * Returns silently when title or message is empty. The shared text is title, a space, then
     * message, and any exception from starting the chooser is swallowed.
     */
    public static void shareText(Activity context, String title, String message) {
        try {
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message))
                return;
            Intent intent = new Intent();
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, title + " " + message);
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, "分享"));
        } catch (Exception e) {
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The requested permissions are handed to PermissionHelper to forget before the default
        // handling.
        PermissionHelper.getInstance().forgetPermissions(permissions);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    Dialog updateDialog;
    Dialog overdueDialog;

    @Subscribe(eventName = "checkUpdate")
    private void checkUpdate(Object... params) {
        Log.e("checkUpdate", "checkUpdate");
        Map<String, Object> param = new HashMap<>();
        param.put("appoid", AppMetaData.getMetaData(getApplication(), "appoid"));
        String packageName = getPackageName();
        param.put("packagename", packageName);
        param.put("updatetype", 1);
        try {
            int version_code = getPackageManager().getPackageInfo(packageName, 0).versionCode;
            param.put("versioncode", version_code);
            HttpHelper.ResponseObj responseObj = HttpHelper.get("https://www.webshell.example/restfulApi/checkAppVersion", param);
            if (responseObj.code == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(responseObj.result);
                if ("Y".equalsIgnoreCase(jsonObject.optString("updateinfo"))) {
                    if (!isFinishing() && !TextUtils.isEmpty(jsonObject.optString("updateurl")))
                        EventBus.getInstance().post("showUpdate", true, jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(eventName = "showUpdate")
    private void showUpdate(Object... params) {
        Log.e("showUpdate", "showUpdate");
        // Expects the JSONObject posted by checkUpdate as its first parameter. A missing updateMsg
        // adds an empty line to the message.
        JSONObject jsonObject = (JSONObject) params[0];
        String message = "有新的版本升级" + "\n\n" + jsonObject.optString("updateMsg");
        String url = jsonObject.optString("updateurl");
        // The dialog keeps the update URL in DownloadConfirmListener, which acts on the confirm
        // choice.
        updateDialog = DialogUtils.createCustomDialog(this, message, "不升级", "升级", new DownloadConfirmListener(this, url));
        updateDialog.show();
    }

    @Subscribe(eventName = "downloadApk")
    private void downloadApk(Object... params) {
        // The first parameter must be the download URL string. The file goes into the APK
        // directory from FileStorage.
        String downloadUrl = (String) params[0];
        Downloader.download(downloadUrl, FileStorage.getApkDir(this).getAbsolutePath(), this);
    }

    @Subscribe(eventName = "checkOverdue")
    private void checkOverdue(Object... params) {
        Map<String, Object> param = new HashMap<>();
        param.put("appoid", AppMetaData.getMetaData(getApplication(), "appoid"));
        param.put("platfrom", "android");
        try {
            HttpHelper.ResponseObj responseObj = HttpHelper.post("http://www.webshell.example/restfulApi/appIsOverLate", param);
            if (responseObj.code == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(responseObj.result);
                int isOverTime = jsonObject.optInt("isOverTime", 0);
                boolean isOverdue = false;
                if (isOverTime == 1) {
                    isOverdue = true;
                }
                /**
                 * 版本过期
                 */
                if (isOverdue) {
                    EventBus.getInstance().post("showOberdue", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(eventName = "showOberdue")
    private void showOverdueDialog(Object... params) {
        // The overdue dialog has only a confirm button, handled by OverdueDismissListener.
        overdueDialog = DialogUtils.createCustomDialog(this, "应用已过试用期,不能使用此应用", null, "确定", new OverdueDismissListener(this));
        overdueDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The controller is paused before the usage duration and MobclickAgent pause are recorded;
        // onResume mirrors these steps.
        webViewController.pause();
        Analytics.reportActivityDuration(this);//记录用户使用时长
        MobclickAgent.onPause(this);// 友盟统计
    }

    @Override
    protected void onResume() {
        super.onResume();
        webViewController.resume();
        Analytics.onActivityStart(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        //注销所有事件监听
        EventBus.getInstance().unregister(this);
        webViewController.destroy();
        Analytics.flushReports(this);
        super.onDestroy();
    }

    /**
     * Helper class to support video playback
     */
    private class VideoPlaybackListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completion closes fullscreen. onError returns false, and MediaPlayer then calls the
            // completion listener, so an error also closes fullscreen.
            hideCustomView();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    }
}
