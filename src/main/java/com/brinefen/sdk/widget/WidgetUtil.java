/*
 * Gives a view visual press feedback through one shared touch listener. On touch down it tints the
 * view's background with a colour matrix, or recolours the text of a button that has no
 * background. On release or cancel it restores the background or sets the text to a second colour.
 */
package com.brinefen.sdk.widget;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class WidgetUtil {

	/**
	 * Twenty values that ColorMatrixColorFilter reads row by row as a 4x5 matrix: rows for R, G, B
	 * and A, with the last column an offset.
	 */
	public static final float[] BUTTON_PRESSED = new float[] { 2.0f, 0, 0,
			0, -50, 0, 2.0f, 0, 0, -50, 0, 0, 2.0f, 0, -50, 0, 0, 0, 5.0f,
			0 };

	/**
	 * Identity matrix: each channel maps to itself with zero offset, so the background looks
	 * untinted again.
	 */
	public static final float[] BUTTON_RELEASED = new float[] { 1, 0, 0, 0,
			0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	private static final View.OnTouchListener touchListener = new View.OnTouchListener() {  
		  
	    @SuppressLint("ClickableViewAccessibility")  
		@Override  
	    public boolean onTouch(View view, MotionEvent ev) {  
	    	final Drawable d = view.getBackground();  
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
	        	// Without a background the view is cast to Button, and its text colour is set from
	        	// the app's colour resource named "gray", then "red" on release.
	        	if(d != null){
	        		// mutate gives this view's background its own state, so the filter does not
	        		// reach other views that share the same drawable.
	        		view.getBackground().mutate().setColorFilter(new ColorMatrixColorFilter(BUTTON_PRESSED));  
		            view.setBackgroundDrawable(view.getBackground());	
	        	}else{
	        		((Button) view).setTextColor(view.getResources().getColor(view.getResources().getIdentifier("gray", "color", view.getContext().getPackageName())));
	        	}
	        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) { 
	        	if(d != null){
	        		view.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_RELEASED));  
		            view.setBackgroundDrawable(view.getBackground());	
	        	}else{
	        		((Button) view).setTextColor(view.getResources().getColor(view.getResources().getIdentifier("red", "color", view.getContext().getPackageName())));
	        	}
	            
	        }  
	        // Returning false leaves the event to the view's own handling, so clicks still fire.
	        return false;  
	    }  
	};

	/**
	 * 设置按钮状态的变化
	 */
	public static void setButtonStateChangeListener(View view){
		// Replaces any touch listener previously set on the view.
		view.setOnTouchListener(touchListener);
	}
	
}
