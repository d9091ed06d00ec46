/*
 * Gets the streamer list that the settings screen needs, hands it to Settings and then finishes
 * itself. With no connection it reuses the JSON list cached under "liveListCached" if there is
 * one; otherwise it shows an offline toast and closes. Online, getStreams calls the getStreamer
 * endpoint. On a success status it parses the response into a LivesList and refreshes that cache,
 * so the offline path sees the last good response.
 */
package fr.fenvara.leveldown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.gson.Gson;

import fr.fenvara.leveldown.lives.LivesList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsOpener extends ActionBarActivity {

	private Context context;
	private LivesList livesList;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_opener);
		context = this;
		
		// Récupération des préférences
		sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Mise en place de la AB
		setAB();
		
		// Hors ligne : liste en cache si disponible, sinon téléchargement
		if(Utils.getDataType(context).equals("0") && !sp.getString("liveListCached", "mdr").equals("mdr")){
			Gson gson = new Gson();
			livesList = gson.fromJson(sp.getString("liveListCached", null), LivesList.class);
			Intent intent = new Intent(context, Settings.class);
			intent.putExtra("streamsList", livesList);
			startActivity(intent);
			finish();
		} else if(Utils.getDataType(context).equals("0")) {
			Toast.makeText(context, getResources().getString(R.string.internout), Toast.LENGTH_SHORT).show();
			finish();
		} else
			getStreams();
	}

	public void getStreams() {
		LevelDownRestClient.get("getStreamer", null, new LevelDownRestClient.ResponseHandler() {
    		@Override
    	    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

    			try {
					// Any statut other than "success" leaves livesList null, and the finally block
					// turns that into the error toast.
					if (response.getString("statut").equals("success")) {
						livesList = new Gson().fromJson(response.toString(),LivesList.class);
						sp.edit().putString("liveListCached",response.toString()).apply();
					}
				} catch (JSONException e) {
					// The finally block still runs after this return, so a JSON error also reaches
					// the toast-and-finish path.
					return;
				} finally {
					if (livesList != null) {
						Intent intent = new Intent(context, Settings.class);
						intent.putExtra("streamsList", livesList);
						startActivity(intent);
					} else
						Toast.makeText(context, "Erreur :\r\nLe serveur ne répond pas correctement.", Toast.LENGTH_SHORT).show();
					// Reached on every success callback, so this activity never stays open once a
					// response arrives.
					finish();
				}
    	    }

			@Override
			public void onRequestFailed() {
				Toast.makeText(context, "Erreur :\r\nLe serveur ne répond pas correctement.", Toast.LENGTH_SHORT).show();
				finish();
			}
    	});
	}
	
	public void setAB() {
		setSupportActionBar((Toolbar) findViewById(R.id.settings_toolbar));
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
