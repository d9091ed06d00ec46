/*
 * Plays a video in a WebView with JavaScript enabled by loading the embed player URL for a video
 * id, with an autoplay flag. A chrome client turns down the player's full-screen view while the
 * flag set by setAllowAutomaticNativeFullscreen is false.
 */
package fr.fenvara.leveldown.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The Dailymotion player in a WebView.
 */
public class DMWebVideoView extends WebView {

	private static final String PLAYER_URL = "https://www.dailymotion.com/embed/video/";

	private boolean allowAutomaticNativeFullscreen = true;

	public DMWebVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Calling onCustomViewHidden at once tells the page its custom view is closed, so
				// full screen never opens.
				if (!allowAutomaticNativeFullscreen)
					callback.onCustomViewHidden();
			}
		});
	}

	public void setVideoId(String videoId, boolean autoPlay) {
		// For example, setVideoId("x4live1", true) loads the embed path ending in
		// x4live1?autoplay=1.
		loadUrl(PLAYER_URL + videoId + "?autoplay=" + (autoPlay ? 1 : 0));
	}

	public void setAllowAutomaticNativeFullscreen(boolean allow) {
		allowAutomaticNativeFullscreen = allow;
	}
}
