/*
 * Loads fonts/OpenSans-Italic.ttf from the assets as its typeface on every construction, through
 * the one constructor that layout inflation calls.
 */
package fr.fenvara.leveldown.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Open Sans Italic.
 */
public class OpenSansItalicTextView extends TextView {

	public OpenSansItalicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Italic.ttf"));
	}
}
