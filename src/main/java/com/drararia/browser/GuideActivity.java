/*
 * Shows the first-run guide as a swipeable pager of full-screen images and moves on to
 * BrowerseActivity, with the guide flag set in the intent, when the button on the last image page
 * is pressed. buildPages must run before the adapter is set, because the adapter reads the
 * pageViews list for its count and its pages.
 */
package com.drararia.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Page images in display order; at most the first five are used.
     */
    private int[] guideImages = {R.mipmap.g1,R.mipmap.g2,R.mipmap.g3,R.mipmap.g4,R.mipmap.g5};
    private ViewPager viewPager;
    private List<View> pageViews;
    int pageCount;//引导图页数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.guide_page);
		pageCount = guideImages.length;
		buildPages();
		//绑定Adapter
		viewPager.setAdapter(new GuidePagerAdapter());
        //绑定回调
        viewPager.addOnPageChangeListener(new GuidePageChangeListener(this));
	}
	
	private void buildPages() {
        //导航页视图
        pageViews = new ArrayList<>();
        // Caps the image pages at five; with the five images here the pager gets four plain image
        // pages, one button page and one blank page, six pages in all.
        if(pageCount > 5) {
        	pageCount = 5;
        }
        // Every image but the last becomes a plain page; the last one goes onto the inflated
        // button page below.
        for(int i=0;i<pageCount-1;i++) {
        	ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            		ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(guideImages[i]);
            pageViews.add(iv);
        }
        
        RelativeLayout buttonPage = (RelativeLayout) View
	            .inflate(this, R.layout.guide_item, null);
        buttonPage.findViewById(R.id.btn_main).setOnClickListener(this);
        ((ImageView) buttonPage.findViewById(R.id.iv_guide)).setImageResource(guideImages[pageCount - 1]);
        pageViews.add(buttonPage);
        //导航页末页视图
        ImageView blankPage = new ImageView(this);
        blankPage.setBackgroundColor(getResources().getColor(R.color.navicationBgColor));
        pageViews.add(blankPage);
    }
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this,BrowerseActivity.class);
		intent.putExtra(BrowerseActivity.guideExtraKey, true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 引导页Adapter
	 */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }
}
