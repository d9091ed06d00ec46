/*
 * Shows one stream as a video player above a web chat. A draggable floating button switches
 * between this split portrait view and a full-screen landscape view with the chat hidden. onCreate
 * only binds views and reads the Lives extra; onResume checks connectivity and then either builds
 * the view through setView or shows an error panel whose button retries. onPause pauses the player
 * and blanks the chat, so each resume reloads both. The chat's visibility is the one state that
 * tells the two modes apart, and the button, the back key and isLandscape all read it.
 */
package fr.fenvara.leveldown.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import fr.fenvara.leveldown.AndroidBug5497Workaround;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.User;
import fr.fenvara.leveldown.Utils;
import fr.fenvara.leveldown.lives.Lives;
import fr.fenvara.leveldown.views.DMWebVideoView;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class LivesActivity extends Activity {

	private DMWebVideoView liveStream;
	private WebView liveChat;
	private ProgressBar loading;
	private Context context;
	private User user;
	private Lives lives;
	private LinearLayout livelayout;
	private LinearLayout chatlayout;
	private FloatingActionButton mode;
	/**
	 * Raw screen coordinates of the previous touch event, used to compute drag deltas.
	 */
	private int prevX;
	private int prevY;
	/**
	 * Set once a touch moves at least 2 px on either axis, so ACTION_UP knows whether to toggle
	 * the mode or finish a drag.
	 */
	private boolean move = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_activity);
		context = this;
		user = new User(context);

		liveStream = (DMWebVideoView)findViewById(R.id.live_stream);
		mode = (FloatingActionButton)findViewById(R.id.live_modebutton);
		liveChat = (WebView)findViewById(R.id.live_chat);
		loading = (ProgressBar)findViewById(R.id.live_loading);
		livelayout = (LinearLayout)findViewById(R.id.livelayout);
		chatlayout = (LinearLayout)findViewById(R.id.chatlayout);
		lives = (Lives) getIntent().getExtras().get("streams");

		AndroidBug5497Workaround.assistActivity(this);
	}

	public void setView() {
		// setLoading(true) hides every pane until the chat page finishes loading. The weights
		// below give the chat 60% of the height and the video 40% (1.2 and 0.8 out of 2.0).
		setLoading(true);
		chatlayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.2f));
		livelayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.8f));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_white_24dp));
		// Bouton déplaçable : un simple appui bascule le plein écran
		mode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) v.getLayoutParams();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					move = false;
					prevX = X;
					prevY = Y;
					par.bottomMargin = v.getHeight()*-2;
					par.rightMargin = v.getWidth()*-2;
					v.setLayoutParams(par);
					break;
				case MotionEvent.ACTION_UP:
					// A tap toggles the mode: either the chat is hidden, with weights 0 and 2 and
					// sensor landscape, or the split portrait layout returns. Either way the
					// button then goes back to a 10 px top-left offset.
					if(!move) {
						if(chatlayout.getVisibility() == View.GONE) {
							chatlayout.setVisibility(View.VISIBLE);
							chatlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.2f));
							livelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.8f));
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_white_24dp));
						} else {
							chatlayout.setVisibility(View.GONE);
							chatlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0));
							livelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
							mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit_white_24dp));
						}
						par.topMargin = 10;
						par.leftMargin = 10;
						v.setLayoutParams(par);
					} else {
						// After a drag, the last delta since the previous move event is applied,
						// so the button stays where the finger lifted.
						par.topMargin += Y - prevY;
						par.leftMargin += X - prevX;
						v.setLayoutParams(par);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					final int dY = Y - prevY;
					final int dX = X - prevX;
					// A finger moving from (100, 200) to (101, 203) gives dY = 3, which marks a
					// drag, while a 1 px jitter on both axes does not. The margins follow every
					// delta either way.
					if(dY >= 2 || dY <= -2 || dX >= 2 || dX <= -2)
						move = true;
					par.topMargin += dY;
					prevY = Y;
					par.leftMargin += dX;
					prevX = X;
					v.setLayoutParams(par);
					break;
				default:
					// Other actions are not consumed.
					return false;
				}
				return true;
			}
		});
		// Plays the live video when the stream is live, otherwise the replay id.
		String videoId = lives.getIdLive();
		if(!lives.isLive())
			videoId  = lives.getIdRediff();
		liveStream.setAllowAutomaticNativeFullscreen(false); // disable native fullscreen for this webview
		liveStream.setVideoId(videoId,true);
		String urlChat = "https://site.example/chatbox/popup?room="+lives.getId()+"&app=1";
		// Activation du javascript sur le WebView
		WebSettings wsChat = liveChat.getSettings();
		wsChat.setJavaScriptEnabled(true);

		// Redirection personnalisée
		liveChat.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				setLoading(false);
			}

			// Both branches return true, so the chat WebView never navigates by itself. The login
			// page shows a toast pointing to the Profile tab, and every other link opens outside
			// the app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.equalsIgnoreCase("http://site.example/"+User.LINK_LOGIN_API)
						|| url.equalsIgnoreCase("https://site.example/"+User.LINK_LOGIN_API)) {
					Toast.makeText(context, "Veuillez vous rendre dans l'onglet \"Profil\" pour vous connecter", Toast.LENGTH_LONG).show();
					return true;
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
					return true;
				}
			}
		});
		// When logged in, the stored username and password are URL-encoded and posted to the chat
		// URL; otherwise the page is loaded with a plain GET.
		if(user.isLogged()) {
			String pseudo = user.getUsername();
			String password = user.getPassword();
			try {
				pseudo = URLEncoder.encode(pseudo, "UTF-8");
				password = URLEncoder.encode(password, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			String postData = "username="+pseudo+"&password="+password;
			liveChat.postUrl(urlChat, EncodingUtils.getBytes(postData, "BASE64"));
		} else
			liveChat.loadUrl(urlChat);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle("Stream de "+lives.getTitle());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			liveStream.onResume();
		}
		// Runs on every resume, so the chat and video are rebuilt after each pause.
		if(!Utils.getDataType(context).equals("0"))
			setView();
		else
			error(true, getResources().getString(R.string.internout));

	}

	public void error(boolean visible) {
		error(visible, "");
	}

	/**
	 * The retry button repeats the connectivity check, and it hides the panel and rebuilds the
	 * view only once a network is back.
	 */
	public void error(boolean visible, String msg) {

		LinearLayout error = (LinearLayout) findViewById(R.id.error_container);
		OpenSansBoldTextView errormsg = (OpenSansBoldTextView) findViewById(R.id.error_msg);
		Button errorbutton = (Button) findViewById(R.id.error_action);
		if(visible) {
			errormsg.setText(msg);
			errorbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!Utils.getDataType(context).equals("0")) {
						error(false);
						setView();
					} else {
						error(true, getResources().getString(R.string.internout));
					}
				}
			});
			error.setVisibility(View.VISIBLE);
		} else {
			error.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onBackPressed() {
		// Back first leaves full-screen mode, using the same layout as the tap toggle, and exits
		// the activity only from the split view.
		if(chatlayout.getVisibility() == View.GONE) {
			chatlayout.setVisibility(View.VISIBLE);
			chatlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.2f));
			livelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.8f));
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_white_24dp));
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			liveStream.onPause();
		}
		// Loading a blank page stops the chat page while the activity is hidden.
		if(liveChat != null)
			liveChat.loadUrl("about:blank");

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * true hides both panes and the button while loading; false makes all three visible again,
	 * including the chat.
	 */
	public void setLoading(boolean load) {
		if(load) {
			loading.setVisibility(View.VISIBLE);
			mode.setVisibility(View.GONE);
			chatlayout.setVisibility(View.GONE);
			livelayout.setVisibility(View.GONE);
		} else {
			loading.setVisibility(View.GONE);
			mode.setVisibility(View.VISIBLE);
			chatlayout.setVisibility(View.VISIBLE);
			livelayout.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isLandscape() {
		// Reports the layout mode, not the device orientation: true whenever the chat pane is
		// hidden.
		return chatlayout.getVisibility() == View.GONE;
	}
}
