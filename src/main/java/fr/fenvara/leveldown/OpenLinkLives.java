/*
 * Opens a stream link received with ACTION_VIEW. It strips the fixed URL prefix to get a slug,
 * downloads the full streamer list and hands the first entry with that slug to LivesActivity, then
 * finishes. The slug and the matched stream are shared between onCreate and the response
 * callbacks. While a request runs, a progress bar shows. Failures show an error panel whose button
 * checks connectivity again and repeats the request; a bad or unmatched link shows a toast and
 * closes.
 */
package fr.fenvara.leveldown;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import fr.fenvara.leveldown.activities.LivesActivity;
import fr.fenvara.leveldown.lives.Lives;
import fr.fenvara.leveldown.lives.LivesList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenLinkLives extends ActionBarActivity {
    private ProgressBar loading;
    private Context context;
    private String slugLive;
    /**
     * Set only when a slug matches; the finally block launches LivesActivity only when it is
     * non-null.
     */
    private Lives live;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.openpage_activity);
        context = this;
        loading = (ProgressBar) findViewById(R.id.openpage_loading);
        if (getIntent().getAction().equals(Intent.ACTION_VIEW))
        {
            slugLive = getIntent().getData().toString().replace("http://site.example/stream/", "");
            // The slug is empty when the link is exactly the prefix, and the screen then closes
            // with a toast.
            if (slugLive == null || slugLive.equals(""))
            {
                Toast.makeText(context, "Impossible d'ouvrir le lien.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // When getDataType reports "0", no request is sent and the error panel shows
                // R.string.internout.
                if (!Utils.getDataType(context).equals("0")) {
                    getStreams();
                } else {
                    error(true, getResources().getString(R.string.internout));
                }
            }
        } else {
            Toast.makeText(context, "Impossible d'ouvrir le lien.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void getStreams()
    {
        // onStart and onFinish show and hide the progress bar around the request; the search
        // happens locally, on the parsed list.
        LevelDownRestClient.get ("getStreamer", null, new LevelDownRestClient.ResponseHandler() {
            @Override
            public void onStart () {
                setLoading(true);
            }

            @Override
            public void onSuccess (int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("statut").equals("success")) {
                        LivesList livesListTemp = new Gson().fromJson(response.toString(), LivesList.class);
                        for (int x = 0; x < livesListTemp.size(); x++)
                        {
                            // The first match wins, because the loop stops at the break.
                            if (livesListTemp.get(x).getSlug().equals(slugLive)) {
                                live = livesListTemp.get(x);
                                break;
                            }
                        }
                        // With no match, a toast is shown and the screen closes, without the error
                        // panel.
                        if (live == null) {
                            Toast.makeText(context, "Impossible d'ouvrir le lien.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else
                        error(true, "Erreur :\r\nLe serveur ne répond pas correctement.");
                } catch (JSONException e) {
                        error(true, "Erreur :\r\n" + e.getMessage());
                } finally {
                    // Only a found stream gets here. It is passed as the "streams" extra, and this
                    // activity finishes, so Back does not return to the loading screen.
                    if (live != null) {
                        Intent intent = new Intent(context, LivesActivity.class);
                        intent.putExtra("streams", live);
                        context.startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onRequestFailed () {
                error(true, "Erreur :\r\nLe serveur ne répond pas correctement.");
            }

            @Override
            public void onFinish () {
                setLoading(false);
            }
        });
    }

    public void setLoading (final boolean load) {
                if (load) {
                    loading.setVisibility(View.VISIBLE);
                } else
                    loading.setVisibility(View.GONE);
    }

    public void error (boolean visible) {
        error(visible, "");
    }

    /**
     * Posts to the UI thread because it can be called from response callbacks. Showing sets the
     * message and wires the retry button, which checks getDataType again before hiding the panel
     * and calling getStreams. Hiding just collapses the panel, and the progress bar is hidden in
     * both cases.
     */
    public void error (final boolean visible, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run () {
                final LinearLayout error = (LinearLayout) findViewById(R.id.error_container);
                OpenSansBoldTextView errormsg = (OpenSansBoldTextView) findViewById(R.id.error_msg);
                Button errorbutton = (Button) findViewById(R.id.error_action);
                setLoading(false);

                if (visible) {
                    errormsg.setText(msg);
                    errorbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            if (!Utils.getDataType(context).equals("0")) {
                                error(false);
                                getStreams();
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
        });
    }
}
