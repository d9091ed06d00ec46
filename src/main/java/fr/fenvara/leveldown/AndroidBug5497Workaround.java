/*
 * Fits the activity's content view to the visible part of the window. It listens to every layout
 * pass of the first child of the activity's content frame. On each pass it measures the window's
 * visible frame. When that height differs from the last one applied, it becomes the child's layout
 * height and a new layout is requested.
 */
package fr.fenvara.leveldown;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the activity's content view to the visible area, so the soft keyboard does not cover it.
 */
public class AndroidBug5497Workaround {

	private final View content;
	private int usableHeight;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		content = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect visible = new Rect();
		content.getWindowVisibleDisplayFrame(visible);
		int height = visible.bottom - visible.top;
		// Without this check, requestLayout would set off another layout pass without end; the
		// next pass finds the same height and stops.
		if (height != usableHeight) {
			content.getLayoutParams().height = height;
			content.requestLayout();
			usableHeight = height;
		}
	}
}
