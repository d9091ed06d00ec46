/*
 * Custom FrameLayout for a layered avatar. It starts hidden, loads the base image into its
 * avatar_base child once inflated, and stores up to eight item values by slot number, calling
 * setView after each change. It creates a User from the same Context.
 */
package fr.fenvara.leveldown.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.User;

public class AvatarView extends FrameLayout {

	private Context context;
	private int item1;
	private int item2;
	private int item3;
	private int item4;
	private int item5;
	private int item6;
	private int item7;
	private int item8;
	private User user;
	private TextView tv;

	public AvatarView(Context context) {
		this(context, null);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors end here, and the view stays GONE until something makes it
	 * visible.
	 */
	public AvatarView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		this.context = context;
		user = new User(context);
		setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// findViewById needs the inflated children, so the load waits for onFinishInflate;
		// centerCrop with fit scales the image to the view's measured size.
		Picasso.with(context).load("http://gamingportal.example/dist/cavatar/big/base.png").centerCrop().fit().into((ImageView) findViewById(R.id.avatar_base), new Callback() {

			@Override
			public void onSuccess() {
				;
			}

			@Override
			public void onError() {
				;
			}
		});
		setView();
	}

	/**
	 * Slots 1 to 8 map to item1 to item8; any other slot number changes nothing but still calls
	 * setView.
	 */
	public void setItem(int item, int value) {
		switch (item) {
		case 1:
			item1 = value;
			break;
		case 2:
			item2 = value;
			break;
		case 3:
			item3 = value;
			break;
		case 4:
			item4 = value;
			break;
		case 5:
			item5 = value;
			break;
		case 6:
			item6 = value;
			break;
		case 7:
			item7 = value;
			break;
		case 8:
			item8 = value;
			break;
		default:
			break;
		}
		setView();
	}

	private void setView() {
	}
}
