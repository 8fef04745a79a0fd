/*
 * RelativeLayout that guesses, on each measure pass, whether the soft keyboard is up and tells an
 * optional listener.
 */
package com.tencent.open.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

public class KeyboardDetectorRelativeLayout extends RelativeLayout {

	private Rect visibleFrame = null;
	private boolean keyboardShown = false;
	private KeyboardListener listener = null;
	
	public KeyboardDetectorRelativeLayout(Context context) {
		super(context);
		visibleFrame = new Rect();
	}
	
	public interface KeyboardListener {
		// Soft keyboard shown; receives the visible content height
		public void onKeyboardShown(int height);
		// Soft keyboard hidden
		public void onKeyboardHidden();
	}
	
	public void setKeyboardListener(KeyboardListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity)getContext();
		View rootView = activity.getWindow().getDecorView();
		rootView.getWindowVisibleDisplayFrame(visibleFrame);
		int top = visibleFrame.top;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int realheight;

		int screenheight = display.getHeight();
		// Example: screen 1920, frame top 60, offered height 1000 gives 860, above 100, so shown;
		// offered 1860 gives 0, so hidden.
		realheight = screenheight - top - proposedheight;
		// Fires on every measure, so the same state may be reported repeatedly.
		if (listener != null && proposedheight != 0) {
			
			if(realheight > 100) {
				// Passes the visible frame height minus this view's vertical padding.
				listener.onKeyboardShown(Math.abs(visibleFrame.height()) - this.getPaddingBottom() - this.getPaddingTop());
				
			} else {
				listener.onKeyboardHidden();
			}
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
