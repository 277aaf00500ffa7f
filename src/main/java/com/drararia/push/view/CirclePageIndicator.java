/*
 * Registers itself as the bound ViewPager's page-change listener, redraws on selection, and
 * forwards every pager callback to the optional listener. Measured size and drawing both come from
 * the adapter's page count and one radius, so anything that changes either requests layout and
 * redraw. setViewPager must come before setCurrentItem, which throws otherwise. notifyPageChanged
 * does both in that order.
 */
package com.drararia.push.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles, one per page of the pager it tracks: every page gets a stroked circle and the
 * current page a filled one. Page events of the pager are passed on to the listener set here.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Circle radius in pixels. The stroke width is derived from it only in the constructor.
	 */
	private float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the filled circle. It is set by setViewPager, by setCurrentItem and by pager
	 * selection events.
	 */
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default radius of 3 dp: at density 2 this gives a 6 px radius and a 2 px stroke.
		radius = 3 * context.getResources().getDisplayMetrics().density;
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(radius / 3);
		strokePaint.setColor(Color.GRAY);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	/**
	 * Returns 0 when no pager or adapter is bound, and onDraw then draws nothing.
	 */
	private int getPageCount() {
		if (viewPager == null || viewPager.getAdapter() == null)
			return 0;
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0)
			return;
		// Centres are three radii apart and the row is centred in the view.
		float spacing = radius * 3;
		// Example: 3 pages at radius 6 give a spacing of 18 and a row width of 2 × 18 + 12 = 48.
		// The first centre is then half the spare content width plus 6 from the left padding.
		float rowWidth = (count - 1) * spacing + 2 * radius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
		// The extra pixel matches the 2 px added to the measured height, so the stroke is not
		// clipped at the top.
		float cy = getPaddingTop() + radius + 1;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, strokePaint);
		}
		// Drawn after the stroked row so that the fill covers the current page's outline.
		canvas.drawCircle(left + currentPage * spacing, cy, radius, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Equals the drawn row width plus 2: with 3 pages at radius 6, 36 + 12 + 2 = 50 px plus
		// padding.
		int width = getPaddingLeft() + getPaddingRight() + (int) (count * 2 * radius + (count - 1) * radius + 2);
		int height = getPaddingTop() + getPaddingBottom() + (int) (2 * radius + 2);
		// resolveSize keeps the wanted size unless the parent's spec is EXACTLY, or is AT_MOST
		// with a smaller limit.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager returns early, so this view is never registered twice.
		if (viewPager == view)
			return;
		// Unregisters from the old pager so its events stop moving this indicator.
		if (viewPager != null)
			viewPager.removeOnPageChangeListener(this);
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		// Starts from whatever page the new pager already shows.
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager == null)
			throw new IllegalStateException("ViewPager has not been bound.");
		viewPager.setCurrentItem(item);
		// Also set directly, so the indicator updates even when the pager sends no selection
		// event, for example when the page is already current.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void notifyPageChanged(ViewPager view, int pageNum) {
		// Binding first ensures setCurrentItem has a pager and does not throw.
		setViewPager(view);
		setCurrentItem(pageNum);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Only selection changes what is drawn; scroll callbacks are merely passed on.
		currentPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
