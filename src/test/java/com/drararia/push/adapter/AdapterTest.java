/*
 * Exercises the adapters on their own, outside any screen. An AppListAdapter row is bound directly
 * for each download state and its button actions are checked, then the comment list and screenshot
 * gallery adapters are tested. A plain Activity hosts all views, and list() supplies a
 * RecyclerView with a linear layout manager as the parent view holders are created in. One holder
 * is rebound after each state change, so the same views show every state in turn.
 */
package com.drararia.push.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drararia.push.activity.AppListActivityTest;
import com.drararia.push.app.AppInfoManager;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.storage.FileStorage;
import com.drararia.push.util.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built per test; the row's detail click starts its activity from this host, while launch and
     * install go through the application.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView list() {
        // Parent for onCreateViewHolder, which inflates rows into a ViewGroup.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        return list;
    }

    @Test
    public void appRowFollowsEachStateAndItsButtonActs() throws Exception {
        // Resets downloads, registers free space and empties the manager's lists before the
        // pending and cancel checks below.
        AppListActivityTest.freshDevice(app);
        AppInfo info = new AppInfo();
        info.appId = "2001";
        info.title = "天天天气";
        info.packageName = "com.example.weather";
        info.size = 224;
        // downSize 56 of size 224 is 56 × 100 / 224 = 25, the percentage and progress checked
        // after the loop.
        info.downSize = 56;
        // A path in the APK dir; state 127 hands this file to the installer.
        info.filePath = new File(FileStorage.getApkDir(app), "weather.apk").getPath();
        AppListAdapter adapter = new AppListAdapter(Arrays.asList(info), host, new DisplayImageOptions.Builder().build());
        AppListAdapter.MyViewHolder row = adapter.onCreateViewHolder(list(), 0);
        int[] states = {123, 124, 127, 126, 128, 130};
        // Labels pair with states: only 123 shows 取消 with progress visible and summary hidden, all
        // others show the summary; 126 and 128 both read 下载.
        String[] labels = {"取消", "更新", "下载完成", "下载", "下载", "打开"};
        for (int i = 0; i < states.length; i++) {
            info.state = states[i];
            adapter.onBindViewHolder(row, 0);
            assertEquals(labels[i], row.downButton.getText().toString());
            assertEquals(states[i] == 123 ? View.VISIBLE : View.GONE, row.progressLayout.getVisibility());
            assertEquals(states[i] == 123 ? View.GONE : View.VISIBLE, row.summaryLayout.getVisibility());
        }
        info.state = 123;
        adapter.onBindViewHolder(row, 0);
        assertEquals("25%", row.percentageView.getText().toString());
        assertEquals(25, row.progressBar.getProgress());
        info.state = 133;
        adapter.onBindViewHolder(row, 0);
        // 133 shows 等待下载 in the state view.
        assertEquals("等待下载", row.stateView.getText().toString());

        // 130 opens the installed app.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = info.packageName;
        launcher.activityInfo.name = "com.example.weather.Main";
        // Registers a launcher activity for the package, so the open action at 130 resolves to it
        // and a start is recorded.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName), launcher);
        info.state = 130;
        row.downButton.performClick();
        assertEquals("com.example.weather.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // 127 hands the file to the installer.
        info.state = 127;
        row.downButton.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A tap on the row opens its detail.
        row.itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals("2001", detail.getStringExtra("dataa1"));
        // 123 (downloading) cancels: no longer pending, offered for download again.
        AppInfoManager manager = AppInfoManager.getInstance(app);
        // Marked pending first so the cancel can be shown to remove it.
        manager.addPending(info);
        info.state = 123;
        row.downButton.performClick();
        assertFalse(manager.getPendingApps().contains(info));
        // Cancel also resets the state to 126, so the row offers 下载 again.
        assertEquals(126, info.state);
    }

    @Test
    public void commentAndImageAdaptersFillTheirViews() {
        CommentListAdapter comments = new CommentListAdapter(Arrays.asList("好用", "不错"));
        CommentListAdapter.CommentViewHolder holder = comments.onCreateViewHolder(list(), 0);
        // Binding position 1 shows the second string.
        comments.onBindViewHolder(holder, 1);
        assertEquals("不错", holder.textView.getText().toString());
        // A null list yields zero items.
        assertEquals(0, new CommentListAdapter(null).getItemCount());

        Gallery gallery = new Gallery(host);
        DetailImageAdapter images = new DetailImageAdapter(host, gallery,
                Collections.singletonList("https://push.example:8089/files/shot-1.png"));
        assertEquals(1, images.getCount());
        ImageView page = (ImageView) images.getView(0, null, gallery);
        // Each gallery page is sized 120 × 227 dp, converted to pixels with DensityUtils for the
        // host's density.
        assertEquals(DensityUtils.dp2px(host, 120f), page.getLayoutParams().width);
        assertEquals(DensityUtils.dp2px(host, 227f), page.getLayoutParams().height);
        // A drawable is already set when getView returns.
        assertTrue(page.getDrawable() != null);
    }
}
