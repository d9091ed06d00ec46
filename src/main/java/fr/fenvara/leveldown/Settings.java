/*
 * Builds the notification settings screen from the streamer list that the opening activity passes
 * under the "streamsList" extra. onCreate loads the static preferences and then adds one news
 * checkbox and one checkbox per streamer to the notifications category. Each checkbox is stored
 * under its key in the default shared preferences. onPostCreate puts a toolbar above the
 * preference list, and the toolbar button, the home item and the back key all go through close().
 */
package fr.fenvara.leveldown;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import fr.fenvara.leveldown.lives.Lives;
import fr.fenvara.leveldown.lives.LivesList;

public class Settings extends PreferenceActivity {

    private LivesList livesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // Récupération de la liste des streamers
        livesList = (LivesList) getIntent().getExtras().get("streamsList");

        // Récupération des préférences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Récupération de la catégorie ciblée
        PreferenceCategory pc = (PreferenceCategory) findPreference(getResources().getString(R.string.pref_notifications));

        // Option pour les actualités
        CheckBoxPreference cbn = new CheckBoxPreference(this);
        // The checkbox shows checked unless the stored value is false, so a key that was never
        // saved starts enabled.
        cbn.setKey("pref_notif_news");
        cbn.setTitle("Nouveaux articles");
        cbn.setSummary("Être notifié lorsqu'un nouvel article est en ligne");
        cbn.setChecked(sp.getBoolean(cbn.getKey(),true));
        pc.addPreference(cbn);

        // One checkbox per streamer, in list order. The key embeds the streamer id, so id 7 gives
        // "pref_notif_live_7", and two entries with the same id would share one stored setting.
        for(int i=0; i < livesList.size(); i++) {
            Lives live = livesList.get(i);
            CheckBoxPreference cb = new CheckBoxPreference(this);
            cb.setKey("pref_notif_live_"+live.getId());
            cb.setTitle(live.getTitle());
            cb.setSummary("Être notifié lorsque "+live.getTitle()+" est en live");
            cb.setChecked(sp.getBoolean(cb.getKey(),true));
            pc.addPreference(cb);
        }

        Preference dev = findPreference("prefDevBy");
        dev.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://developer.example/")));
                // Returning false reports the click as unhandled; the external page has already
                // been opened through ACTION_VIEW.
                return false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);

        // Find PreferencesActivity's root view
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

        // Inflate our toolbar layout and add it to the top
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        // Index 0 places the toolbar above the list. The root is reached by climbing three parents
        // from the list view, so this depends on the view hierarchy PreferenceActivity builds.
        root.addView(bar, 0);

        // Make toolbar's home button do something - here, simply close the activity
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()) {
            case android.R.id.home:
                close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Single exit used by the toolbar button, the home item and the back key; it only finishes
     * this screen.
     */
    public void close() {
        finish();
    }
}
