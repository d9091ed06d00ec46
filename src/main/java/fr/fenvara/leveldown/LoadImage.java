package fr.fenvara.leveldown;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.widget.TextView;

/**
 * Fetches an image of an HTML text (source, LevelListDrawable placeholder, TextView) and shows it
 * at level 1 of the placeholder; on failure the placeholder stays.
 */
public class LoadImage extends AsyncTask<Object, Void, Bitmap> {

	private LevelListDrawable drawable;
	private TextView textView;

	@Override
	protected Bitmap doInBackground(Object... params) {
		drawable = (LevelListDrawable) params[1];
		textView = (TextView) params[2];
		return Utils.getBitmapFromURL((String) params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null)
			return;
		drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), bitmap));
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.setLevel(1);
		// Setting the text again makes the TextView measure and draw the new image.
		textView.setText(textView.getText());
	}
}
