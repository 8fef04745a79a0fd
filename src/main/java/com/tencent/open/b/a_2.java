package com.tencent.open.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

public class a_2 extends RelativeLayout {

	private Rect a = null;
	private boolean b = false;
	private a_3 c = null;
	
	public a_2(Context context) {
		super(context);
		a = new Rect();
	}
	
	public interface a_3 {
		// Soft keyboard shown; receives the visible content height
		public void b(int height);
		// Soft keyboard hidden
		public void a();
	}
	
	public void a(a_3 listener) {
		this.c = listener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity)getContext();
		Rect rect = a;
		View rootView = activity.getWindow().getDecorView();
		rootView.getWindowVisibleDisplayFrame(rect);
		int top = rect.top;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int realheight;

		int screenheight = display.getHeight();
		realheight = screenheight - top - proposedheight;
		// A zero proposed height is skipped and no listener call is made.
		if (c != null && proposedheight != 0) {
			int heightDifference = realheight;
			
			// Screen height minus frame top minus proposed height above 100 px counts as keyboard
			// shown, e.g. 2000 - 50 - 1200 = 750.
			if(heightDifference > 100) {
				c.b(Math.abs(rect.height()) - this.getPaddingBottom() - this.getPaddingTop());
				
			} else {
				c.a();
			}
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
