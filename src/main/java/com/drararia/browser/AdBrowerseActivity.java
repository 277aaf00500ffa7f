/*
 * Adds an ad step to back navigation: while the web view has history, each back press shows an ad
 * and steps back; at the start of history it opens a plain BrowerseActivity and closes itself.
 */
package com.drararia.browser;

import android.content.Intent;
import android.view.MenuItem;

import com.velmerix.manager.AdManager;

public class AdBrowerseActivity extends BrowerseActivity {
	@Override
    public void onBackPressed() {
        if (webViewController.canGoBack()) {
        	AdManager.showAd();
        	webViewController.goBack();
        } else {
        	Intent intent = new Intent(this, BrowerseActivity.class);
        	startActivity(intent);
            finish();
        }
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow runs the same back logic, so it shows the ad too.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
