/*
 * Lays a set of panels out in one horizontal row whose sizes the caller decides once the scroll
 * view has been measured. initViews adds the panels hidden and waits for the first global layout.
 * It then asks the SizeCallback for each panel's size, shows the panels and stores the offset of
 * the chosen one. onLayout applies that offset after the resized layout. Touch input is neither
 * handled nor intercepted, so movement comes only from code calling scrollTo or smoothScrollTo.
 */
package com.fennetia.pixall_free.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Holds its children side by side in one horizontal row. The children are sized once the first
 * layout is done, and the view then scrolls to the child at scrollToViewIdx. Touch scrolling is
 * off: the menu button moves it with smoothScrollTo.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	
	/**
	 * Called once the first layout is done: onGlobalLayout first, then getViewSize for each child,
	 * which writes the child's width and height into dims[0] and dims[1].
	 */
	public interface SizeCallback {
		public void onGlobalLayout();
		
		public void getViewSize(int idx, int w, int h, int[] dims);
	}
	
	// scroll position to apply after the next layout, or -1 for none
	private int pending_scroll_x = -1;

	public MyHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, 
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// With no fading edges or scroll bar, the row shows no scroll cues when panels slide.
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	public void initViews(final View[] children, final int scrollToViewIdx, 
			final SizeCallback sizeCallback) {
		final LinearLayout parent;
		// An existing row is reused, because a HorizontalScrollView takes only one direct child. A
		// second call therefore appends to that row.
		if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
			parent = (LinearLayout) getChildAt(0);
		} else {
			parent = new LinearLayout(getContext());
			// The width wraps the panels so the row can be wider than the screen, and the height
			// fills the view.
			addView(parent, new HorizontalScrollView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		parent.setOrientation(LinearLayout.HORIZONTAL);
		
		// The children stay hidden until they have their final size.
		for (int i = 0; i < children.length; i++) {
			children[i].setVisibility(View.INVISIBLE);
			parent.addView(children[i]);
		}
		
		getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removed first so the sizing runs only once. The layout requested below doesn't
				// trigger it again.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				
				sizeCallback.onGlobalLayout();
				
				// The scroll view's own measured size is what each getViewSize call receives as w
				// and h.
				int w = getMeasuredWidth();
				int h = getMeasuredHeight();
				int[] dims = new int[2];
				int scroll_x = 0;
				
				for (int i = 0; i < children.length; i++) {
					sizeCallback.getViewSize(i, w, h, dims);
					// A new LinearLayout.LayoutParams is built from the dims the callback just
					// wrote, so the callback must fill both entries on every call.
					children[i].setLayoutParams(
							new LinearLayout.LayoutParams(dims[0], dims[1]));
					children[i].setVisibility(View.VISIBLE);
					
					// Sums the widths before the target panel. For example, widths 600 and 480
					// with scrollToViewIdx 1 give 600, and index 0 gives 0.
					if (i < scrollToViewIdx) {
						scroll_x += dims[0];
					}
				}
				
				// The new sizes only count after the next layout, so the scroll waits for it.
				pending_scroll_x = scroll_x;
				// Asks for a fresh layout so the new sizes take effect; onLayout then applies
				// pending_scroll_x.
				parent.requestLayout();
			}
		});
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Cleared after one use, so later layouts keep whatever position code has scrolled to
		// since.
		if (pending_scroll_x >= 0) {
			scrollTo(pending_scroll_x, 0);
			pending_scroll_x = -1;
		}
	}

	// Scrolling by hand is off; the menu button drives the scroll.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves touches to the panels' own child views.
		return false;
	}
}
