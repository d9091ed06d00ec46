/*
 * Turns incoming Google Cloud Messaging pushes into notifications. onHandleIntent runs on the
 * service's worker thread, hands send-error, deleted and message pushes to pepareNotification,
 * then releases the wake lock. pepareNotification reads the type and content extras. A live push
 * is posted at once. A news push first fetches the news list so that tapping the notification
 * opens NewsActivity with both the item and the list. A shared preference switch gates each kind.
 */
package fr.fenvara.leveldown.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import fr.fenvara.leveldown.LevelDownRestClient;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.Utils;
import fr.fenvara.leveldown.activities.NewsActivity;
import fr.fenvara.leveldown.lives.Lives;
import fr.fenvara.leveldown.news.News;
import fr.fenvara.leveldown.news.NewsList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

	/**
	 * IntentService needs a no-argument constructor; the string names its worker thread.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// All three handled types take the same path; any other message type is ignored.
			switch (gcm.getMessageType(intent)) {
			case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
				pepareNotification(intent);
				break;
			case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
				pepareNotification(intent);
				break;
			case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
				pepareNotification(intent);
				break;
			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void pepareNotification(Intent msg) {
		int typeNotif;
		try {
			// type arrives as a string extra; a missing or non-numeric value throws here, and the
			// catch below drops the push.
			typeNotif = Integer.parseInt(msg.getExtras().getString("type"));
			// content holds the item as JSON text, and toString hands Gson the same object again.
			JSONObject content = new JSONObject(msg.getExtras().getString("content"));
			switch (typeNotif) {
			case News.NOTIF: {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				// News notifications stay on unless pref_notif_news has been set to false.
				if (sharedPref.getBoolean("pref_notif_news", true)) {
					News news = new Gson().fromJson(content.toString(), News.class);

					getNews(news);
				}
				break;
			}
			case Lives.NOTIF: {
				Lives lives = new Gson().fromJson(content.toString(), Lives.class);

				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				// Each streamer has its own switch keyed by id, e.g. id 7 reads pref_notif_live_7,
				// which defaults to on.
				if (sharedPref.getBoolean("pref_notif_live_" + lives.getId(), true)) {
					sendNotificationLive(lives);
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	public void sendNotificationNews(News news, NewsList newsList) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(this, NewsActivity.class);
		resultIntent.putExtra("news", news);
		resultIntent.putExtra(News.PLUS, newsList);

		// FLAG_UPDATE_CURRENT swaps in the latest extras when a PendingIntent with this request
		// code already exists.
		PendingIntent contentIntent = PendingIntent.getActivity(this, news.getId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Html.fromHtml turns the HTML content into styled text for both the collapsed and
		// expanded views. The vibrate array reads as wait, buzz, pause, buzz in milliseconds.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(news.getTitle())
						.bigText(Html.fromHtml(news.getContent())))
				.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(news.getTitle())
				.setContentText(Html.fromHtml(news.getContent())).setAutoCancel(true)
				.setVibrate(new long[] { 400, 200, 400, 200 }).setLights(getResources().getColor(R.color.primary), 1000, 2000)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		mBuilder.setContentIntent(contentIntent);
		// The news id doubles as the notification id and the request code, so a repeat push for the
		// same news replaces the one shown and another news gets its own intent; live notifications
		// carry a tag of their own.
		mNotificationManager.notify(news.getId(), mBuilder.build());
	}

	public void sendNotificationLive(Lives lives) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The large icon asks for the _big.png variant of the avatar, e.g. x_mini.png becomes
		// x_big.png; names without _mini.png pass unchanged.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
				.setLargeIcon(Utils.getBitmapFromURL(lives.getAvatar().replace("_mini.png", "_big.png"))).setContentTitle(lives.getTitle())
				.setContentText("vient de passer en live !").setAutoCancel(true).setVibrate(new long[] { 400, 200, 400, 200 })
				.setLights(getResources().getColor(R.color.primary), 1000, 2000)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		// Tapping opens the stream page for this slug in whichever app handles VIEW for that web
		// address.
		mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent("android.intent.action.VIEW", Uri.parse("http://gamingportal.example/stream/" + lives.getSlug())), 0));
		// A second push for the same streamer replaces the notification already shown.
		mNotificationManager.notify(Lives.NAME, lives.getId(), mBuilder.build());
	}

	public void getNews(final News news) {
		// The request is built on the main looper, so the HTTP response handler is tied to a
		// thread that keeps running after this service's worker finishes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				LevelDownRestClient.get(News.LINK_API, null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
						try {
							// Only a statut equal to success posts the notification; a missing
							// statut throws JSONException, and the push is dropped.
							if (response.getString("statut").equals("success")) {
								sendNotificationNews(news, new Gson().fromJson(response.toString(), NewsList.class));
							}
						} catch (JSONException e) {
						}
					}
				});
			}
		});
	}
}
