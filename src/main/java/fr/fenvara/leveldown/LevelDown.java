/*
 * Sets up the main screen: the toolbar, the navigation drawer and the fragment that fills the
 * content area, chosen from the drawer position or an int "Frag" launch extra. On each resume,
 * unless Utils.getDataType reports "0", it asks the server for the current version and shows a
 * blocking update dialog when it differs. It also keeps a push registration ID in private
 * preferences, tagged with the app versionCode. It registers in the background when that ID is
 * missing or stale, and otherwise sends the stored ID to the backend again.
 */
package fr.fenvara.leveldown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import fr.fenvara.leveldown.fragments.AideFragment;
import fr.fenvara.leveldown.fragments.CheckLogin;
import fr.fenvara.leveldown.fragments.HerosFragment;
import fr.fenvara.leveldown.fragments.LivesFragment;
import fr.fenvara.leveldown.fragments.NavigationFragment;
import fr.fenvara.leveldown.fragments.NewsFragment;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelDown extends AppCompatActivity
        implements NavigationFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationFragment mNavigationFragment;
	/**
	 * Each of these is created on first selection and kept, so choosing the same drawer entry
	 * again reuses the instance.
	 */
	private NewsFragment newsFragment;
	private LivesFragment livesFragment;
	private HerosFragment herosFragment;
	private AideFragment aideFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	/**
	 * gcm is set in onResume, or lazily inside the background task; regid holds the current
	 * registration ID, which sendRegistrationIdToBackend reads.
	 */
	private GoogleCloudMessaging gcm;
	private String regid;
	/**
	 * The activity itself, assigned only at the end of onCreate; resume handling, menu actions,
	 * dialogs and the preference helpers all read it.
	 */
	private Context context;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leveldown);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		// mTitle has not been assigned yet at this point; onCreateOptionsMenu applies the title
		// again once the menu exists.
		restoreActionBar();
		mNavigationFragment = (NavigationFragment)
				getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		mTitle = getTitle();
        // The start screen defaults to news; an int "Frag" extra in the launch intent replaces it
        // with another drawer position.
        int startFrag = NewsFragment.POSITION;
        if (getIntent().hasExtra("Frag"))
            startFrag = getIntent().getIntExtra("Frag", NewsFragment.POSITION);

		// Set up the drawer.
		mNavigationFragment.setUp(
				R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                (Toolbar) findViewById(R.id.toolbar),
                startFrag);
		context = this;
	}

    /**
     * Gets the version JSON, and when its "version" differs from Utils.getVersion(context), shows
     * a non-cancellable dialog whose title, text and button labels all come from the response.
     * Example: server 12 with installed 11 shows the dialog, and 12 with 12 shows nothing.
     */
    public void checkUpdate()
    {
        LevelDownRestClient.getEntireURL("http://site.example/version", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // If reading "version" fails, version keeps Utils.VERSION, and the comparison in
                // the finally block uses that value.
                int version = Utils.VERSION;
                String titre = null;
                String message = null;
                String positif = null;
                String negatif = null;
                boolean close = false;
                String url = null;
                try {
                    version = response.getInt("version");
                    titre = response.getString("titre");
                    message = response.getString("message");
                    positif = response.getString("positif");
                    negatif = response.getString("negatif");
                    close = response.getBoolean("close");
                    url = response.getString("lien");
                } catch (JSONException e) {
                    // the dialog below uses whatever values were read before the error
                } finally {
                    if (Utils.getVersion(context) != version)
                    {
                        // The anonymous click listeners can only capture final locals, so the
                        // values are copied here.
                        final boolean finalClose = close;
                        final String finalUrl = url;
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(titre)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(positif, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // When close is true, the activity finishes, but the link
                                        // in "lien" is still opened afterwards.
                                        if (finalClose)
                                            finish();
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(finalUrl));
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton(negatif, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // When close is true, declining also finishes the activity
                                        // instead of only dismissing the dialog.
                                        if (finalClose)
                                            finish();
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog confirmDialog = alertDialogBuilder.create();
                        confirmDialog.show();
                    }
                }
            }
        });
    }

	@Override
	public void onNavigationDrawerItemSelected (int position) {
		Fragment newFragment = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
		switch (position) {
			case CheckLogin.POSITION:
				newFragment = CheckLogin.newInstance(position + 1);
				break;
			case NewsFragment.POSITION:
				if (newsFragment == null)
					newsFragment = NewsFragment.newInstance(position + 1);
				newFragment = newsFragment;
				break;
			case LivesFragment.POSITION:
				if (livesFragment == null)
					livesFragment = LivesFragment.newInstance(position + 1);
				newFragment = livesFragment;
				break;
			case HerosFragment.POSITION:
				if (herosFragment == null)
					herosFragment = HerosFragment.newInstance(position + 1);
				newFragment = herosFragment;
				break;
			case AideFragment.POSITION:
				if (aideFragment == null)
					aideFragment = AideFragment.newInstance(position + 1);
				newFragment = aideFragment;
				break;
			default:
				if (newsFragment == null)
					newsFragment = NewsFragment.newInstance(position + 1);
				newFragment = newsFragment;
				break;
		}

		fragmentManager.beginTransaction()
				.replace(R.id.container, newFragment)
				.commit();
	}

	/**
	 * number is 1-based, matching the position + 1 given to each newInstance: number 1 reads index
	 * 0 of navigation_text. Zero, or a number past the end of the array, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void onSectionAttached (int number) {
		mTitle = getResources().getStringArray(R.array.navigation_text)[(number - 1)];
	}

	public void restoreActionBar () {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Puts the stored title back on the action bar after the menu is inflated.
		restoreActionBar();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.action_settings:
				startActivity(new Intent(context, SettingsOpener.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart () {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker gets a start and a stop for every
		// visible period.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop () {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
    }

	@Override
	public void onResume() {
		super.onResume();
        // When Utils.getDataType reports "0", nothing below runs. Otherwise, every resume checks
        // for an update and refreshes the push registration.
        if (!Utils.getDataType(context).equalsIgnoreCase("0"))
        {
            checkUpdate();
            if (checkPlayServices())
            {
                gcm = GoogleCloudMessaging.getInstance(this);
                regid = getRegistrationId(context);

                // An empty ID means nothing is stored, or it was stored under another app version,
                // so a new one is requested off the UI thread. A valid ID is posted to the backend
                // again on each resume.
                if (regid.isEmpty())
                {
                    registerInBackground();
                } else {
                    sendRegistrationIdToBackend();
                }
            }
        }
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. Any other code, whether recoverable or not,
	 * returns false and has no other effect.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns "" when nothing is stored, or when the stored appVersion differs from the installed
	 * versionCode. A missing appVersion reads as Integer.MIN_VALUE, so it fails to match a real
	 * versionCode.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Registration data is kept in a private preferences file named after this class's simple
	 * name, "LevelDown".
	 */
	private SharedPreferences getGCMPreferences() {
		return getSharedPreferences(LevelDown.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Reads the versionCode of this app's own package; a lookup failure is rethrown as an
	 * unchecked exception.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			// A marker value: doInBackground returns it unchanged on success, and only an
			// IOException replaces it with an error text.
			String test = "yooo";

			@Override
			protected String doInBackground(Void... params) {
				String msg = test;
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks, which is why it runs in doInBackground. regid is assigned
					// before the runnable is posted, so sendRegistrationIdToBackend reads the new
					// value.
					regid = gcm.register("YOUR_GCM_SENDER_ID");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendRegistrationIdToBackend();
						}
					});
					// Stored together with the current versionCode, so getRegistrationId discards
					// the ID after an app update.
					storeRegistrationId(regid);
				} catch (IOException ex) {
					msg = "Erreur :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(final String msg) {
				// The toast appears only when the message differs from the marker (ignoring case),
				// which means only after an IOException.
				if (!msg.equalsIgnoreCase(test))
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}
				});
			}
		}.execute(null, null, null);
	}

	private void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.apply();
	}

	private void sendRegistrationIdToBackend() {
		// Posts regid as id_android_device; the success handler is empty, so the reply has no
		// effect.
		LevelDownRestClient.post("registAndroidDevice", new RequestParams("id_android_device", regid), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

			}
		});
	}
}
