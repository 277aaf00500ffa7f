/*
 * Container that stacks a backdrop, an app bar and a NestedScrollView at its top-left and reacts
 * to each scroll change of that scroll view. It finds these children by fixed ids after inflation,
 * so the inflated layout must contain all four ids, or the scroll listener cannot be registered.
 * On every scroll it moves the backdrop so its top follows half the scroll distance. Scrolling up
 * slides the app bar out once scrollY reaches the backdrop-minus-bar height. Scrolling down slides
 * it back by no more than its hidden part, switching its background and title visibility.
 */
package com.drararia.push.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.push.R;

/**
 *   视觉视差效果容器，可以实现背景和AppBar的联动效果
 *  * 注意，本控件只对符合相应ID的控件有效
 *
 */
public class ParalaxView extends ViewGroup implements NestedScrollView.OnScrollChangeListener {
    private View backdrop;
    private View appBar;
    private NestedScrollView scrollView;
    private TextView barName;
    public ParalaxView(Context context) {
        super(context);
    }

    public ParalaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParalaxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with this view's own specs, so each can be as large as the
        // container.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        appBar = findViewById(R.id.appbar);
        backdrop = findViewById(R.id.backdrop_layout);
        barName = (TextView) findViewById(R.id.tv_barname);
        scrollView=(NestedScrollView)findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(this);
    }


    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Gives the offset that brings the backdrop top to minus half of scrollY, assuming the top
        // is not positive: with scrollY 100 and top -40, the result is -(50 - 40) = -10, moving
        // the top to -50.
        int backdropTranslation = -((int) (0.5f * scrollY) - Math.abs(backdrop.getTop()));
        int backdropHeightDiff = backdrop.getHeight() - appBar.getHeight();
        if (scrollY - oldScrollY > 0) {
            //当往上滑的时候,背景等到头部藏在appbar底部时再滑出
            if (Math.abs(appBar.getTop()) < appBar.getHeight() && backdropHeightDiff <= scrollY) {
                // The negative scroll delta moves the bar up by exactly the distance scrolled.
                appBar.offsetTopAndBottom(oldScrollY - scrollY);
            }else if (Math.abs(appBar.getTop())>appBar.getHeight()){
                // Snaps an over-hidden bar back to a top of exactly minus its height: with top
                // -130 and height 100, dy is -30, so the offset of 30 lands it at -100.
                int dy = appBar.getTop()+appBar.getHeight();
                appBar.offsetTopAndBottom(-dy);
                appBar.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (scrollY - oldScrollY < 0) {
            if (Math.abs(appBar.getTop()) <= appBar.getHeight() && appBar.getTop() <= 0) {
                int dy = Math.abs(oldScrollY - scrollY);
                int gap =  Math.abs(appBar.getTop());
                //下移距离不超过appbar当前隐藏的部分
                if(dy - gap > 0){
                    dy = gap;
                }
                /**
                 * 设置appbar的背景色和标题可见性
                 */
                if(appBar.getHeight()+backdropHeightDiff>= scrollY){
                    //当滑动出来背景图片时
                    appBar.setBackgroundColor(Color.TRANSPARENT);
                    barName.setVisibility(INVISIBLE);
                }else {
                    //滑动到一半
                    appBar.setBackgroundColor(getResources().getColor(R.color.drararia_barColor));
                    barName.setVisibility(VISIBLE);
                }
                appBar.offsetTopAndBottom(dy);
            } else if (Math.abs(appBar.getTop()) > appBar.getHeight()) {
                // With top -130, height 100 and a delta of -20, dy is -50, so the bar lands at
                // -80, already revealed by the scroll distance.
                int dy = appBar.getTop()+appBar.getHeight()+(scrollY - oldScrollY) ;
                appBar.offsetTopAndBottom(-dy);
            }
        }
        // Applied after the app bar logic on every callback, including ones where scrollY did not
        // change.
        backdrop.offsetTopAndBottom(backdropTranslation);


    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The backdrop is laid out only when bounds change, so its scroll offset survives layouts
        // requested for other reasons.
        if (changed) {
            backdrop.layout(0, 0, r - l, backdrop.getMeasuredHeight());
        }
        appBar.layout(0, 0, r - l, appBar.getMeasuredHeight());
        scrollView.layout(0, 0, r - l, b - t);
    }
}
