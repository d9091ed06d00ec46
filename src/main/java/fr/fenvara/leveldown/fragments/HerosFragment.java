/*
 * Shows a pull-to-refresh list of heroes fetched from the "getHeros" endpoint. onResume starts a
 * load each time the fragment returns to the foreground, and a swipe starts one on demand; both
 * first check Utils.getDataType. getHeros parses a success reply with Gson into a HerosList and
 * hands it to a new HerosAdapter. The swipe spinner follows the request through setLoading, and
 * failures go to error, whose retry button reruns the same load.
 */
package fr.fenvara.leveldown.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import fr.fenvara.leveldown.LevelDownRestClient;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.Utils;
import fr.fenvara.leveldown.adapters.HerosAdapter;
import fr.fenvara.leveldown.heros.HerosList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HerosFragment extends BaseFragment {
    private SwipeRefreshLayout swipe;
    private RecyclerView selectHeros;
    /**
     * Starts as an empty list so the adapter always receives a non-null list, even when the first
     * load fails.
     */
    private HerosList herosList = new HerosList();
    public Context context;
    private View rootView;
    public final static int POSITION = 3;

    public static HerosFragment newInstance(int sectionNumber) {
        HerosFragment herosFragment = new HerosFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        herosFragment.setArguments(args);
        return herosFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.heros, container, false);
        context = getActivity();

        selectHeros = (RecyclerView) rootView.findViewById(R.id.select_heros);
        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_heros);

        // Tells RecyclerView that its own size does not depend on adapter contents, so item
        // changes do not force it to measure itself again.
        selectHeros.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        selectHeros.setLayoutManager(llm);

        // The refresh spinner cycles through these two colours.
        swipe.setColorSchemeColors(getResources().getColor(R.color.primary), getResources().getColor(R.color.primary_dark));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull with getDataType returning "0" shows the internout error instead of
                // loading. error then calls setLoading(false), which stops the spinner the pull
                // just started.
                if (!Utils.getDataType(context).equals("0")) {
                    getHeros();
                } else {
                    error(true, getResources().getString(R.string.internout));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!Utils.getDataType(context).equals("0")) {
            // Posting defers the load to the swipe view's message queue, so it runs after the
            // current layout pass and the spinner set in onStart can be drawn.
            swipe.post(new Runnable() {
                @Override
                public void run() {
                    getHeros();
                }
            });
        } else {
            error(true, getResources().getString(R.string.internout));
        }
    }

    public void getHeros() {
        // No query parameters are sent. The handler's onStart and onFinish bracket the request
        // with the spinner.
        LevelDownRestClient.get("getHeros", null, new LevelDownRestClient.ResponseHandler() {
            @Override
            public void onStart() {
                setLoading(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("statut").equals("success")) {
                        // Gson maps the whole reply, statut included, onto HerosList fields. JSON
                        // keys with no matching field are ignored.
                        herosList = new Gson().fromJson(response.toString(), HerosList.class);
                    } else {
                        // A non-success statut keeps the previous herosList, which the finally
                        // block still hands to a new adapter.
                        error(true, "Erreur :\r\nLe serveur ne répond pas correctement.");
                    }
                } catch (JSONException e){
                    // A missing or non-string statut lands here; the exception message is shown in
                    // the panel.
                    error(true, "Erreur :\r\n" + e.getMessage());
                } finally {
                    // This runs in every branch, so the adapter is rebuilt from whatever herosList
                    // holds after the try. On a non-success status, that is the value left from an
                    // earlier load, or the empty list before any.
                    selectHeros.setAdapter(new HerosAdapter(herosList, context));
                }
            }

            @Override
            public void onRequestFailed() {
                error(true, "Erreur :\r\nLe serveur ne répond pas correctement.");
            }

            @Override
            public void onFinish() {
                setLoading(false);
            }
        });
    }

    public void setLoading(boolean load){
        // Drives the same spinner the user's pull gesture shows, so programmatic loads and manual
        // pulls look the same.
        swipe.setRefreshing(load);
    }

    public void error(boolean visible) {
        error(visible, "");
    }

    /**
     * The work is wrapped in runOnUiThread so error can be called from any thread. It goes through
     * the activity kept in context, so a reply that comes once the fragment is detached is safe.
     */
    public void error(final boolean visible, final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Views are looked up from rootView on each call, and the lookup runs inside the
                // posted Runnable, not on the caller's thread.
                LinearLayout error = (LinearLayout) rootView.findViewById(R.id.error_container);
                OpenSansBoldTextView errormsg = (OpenSansBoldTextView) rootView.findViewById(R.id.error_msg);
                Button errorbutton = (Button) rootView.findViewById(R.id.error_action);

                // The spinner is stopped for both outcomes, including error(false) from the retry
                // click. getHeros then restarts it through onStart.
                setLoading(false);

                if (visible) {
                    errormsg.setText(msg);
                    // Retry repeats the onRefresh check: with getDataType "0" it shows the
                    // internout message again, otherwise it hides the panel and reloads.
                    errorbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!Utils.getDataType(context).equals("0")) {
                                error(false);
                                getHeros();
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
