/*
 * Shows the list of live streams in a pull-to-refresh RecyclerView, fetched from the server's
 * getStreamer endpoint. Each refresh, resume and error-panel retry first checks Utils.getDataType
 * and then either calls getStreams or shows the error panel. getStreams drives the swipe spinner
 * through setLoading from the request's start and finish callbacks, parses a success response with
 * Gson into livesList, and installs a fresh adapter chosen by the displayMiniatureStreams
 * preference. error may be called from any thread: it posts its work to the activity's UI thread
 * and needs rootView and context, which onCreateView sets.
 */
package fr.fenvara.leveldown.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import fr.fenvara.leveldown.adapters.LivesAdapter;
import fr.fenvara.leveldown.adapters.LivesMiniaturesAdapter;
import fr.fenvara.leveldown.lives.LivesList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LivesFragment extends BaseFragment {
	/**
	 * Position of this fragment in the navigation drawer.
	 */
	public static final int POSITION = 2;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static LivesFragment newInstance(int sectionNumber) {
		LivesFragment livesFragment = new LivesFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		livesFragment.setArguments(args);
		return livesFragment;
	}

	private RecyclerView selectStreams;
	private Context context;
	/**
	 * Starts empty so that an adapter built before any successful parse still has a list to show;
	 * each successful response replaces it rather than changing it.
	 */
	private LivesList livesList = new LivesList();
	private SwipeRefreshLayout swipe;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.lives, container, false);
		// Kept for the whole view lifetime, because error casts it to Activity and the preference
		// and data-type checks read through it.
		context = getActivity();

		selectStreams = (RecyclerView) rootView.findViewById(R.id.select_lives);
		swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_lives);

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		selectStreams.setHasFixedSize(true);

		// use a linear layout manager
		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		selectStreams.setLayoutManager(llm);

		swipe.setColorSchemeColors(getResources().getColor(R.color.primary), getResources().getColor(R.color.primary_dark));
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A data type of "0" stops the refresh before any request is sent and shows the
				// internout message; error also turns the spinner off.
				if (!Utils.getDataType(context).equals("0")) {
					getStreams();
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
			// Posted to the swipe view's queue, so the request starts, and its spinner shows,
			// after the current resume pass.
			swipe.post(new Runnable() {
				public void run() {
					getStreams();
				}
			});
		} else {
			error(true, getResources().getString(R.string.internout));
		}
	}

	public void getStreams() {
		LevelDownRestClient.get("getStreamer", null, new LevelDownRestClient.ResponseHandler() {
			@Override
			public void onStart() {
				setLoading(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only a statut of "success" replaces livesList; any other value keeps the
					// previous list and shows the error panel.
					if (response.getString("statut").equals("success")) {
						livesList = new Gson().fromJson(response.toString(), LivesList.class);
					} else {
						error(true, "Erreur :\r\nLe serveur ne répond pas correctement.");
					}
				} catch (JSONException e) {
					error(true, "Erreur :\r\n" + e.getMessage());
				} finally {
					// Runs after both the success branch and the failure branch, so the adapter is
					// rebuilt from whatever livesList now holds; when displayMiniatureStreams is
					// off or unset, the plain list adapter is used.
					if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("displayMiniatureStreams", false)) {
						selectStreams.setAdapter(new LivesMiniaturesAdapter(livesList, context));
					} else {
						selectStreams.setAdapter(new LivesAdapter(livesList, context));
					}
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

	public void setLoading(boolean load) {
		swipe.setRefreshing(load);
	}

	public void error(boolean visible) {
		error(visible, "");
	}

	public void error(final boolean visible, final String msg) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout error = (LinearLayout) rootView.findViewById(R.id.error_container);
				OpenSansBoldTextView errormsg = (OpenSansBoldTextView) rootView.findViewById(R.id.error_msg);
				Button errorbutton = (Button) rootView.findViewById(R.id.error_action);
				// Every call, whether it shows or hides the panel, stops the spinner.
				setLoading(false);
				if (visible) {
					errormsg.setText(msg);
					errorbutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Retry hides the panel before refetching; when offline, it rewrites
							// the same panel instead.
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
