/*
 * Shows a vertical list of news items fetched from the server through LevelDownRestClient, with
 * pull-to-refresh and an error panel that has a retry button. A fetch starts from onResume, a
 * swipe or the retry button, but only when Utils.getDataType does not return "0"; otherwise the
 * panel shows the internout string. On success, Gson parses the response into newsList, which then
 * backs a new NewsAdapter. The swipe spinner doubles as the loading indicator through setLoading.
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
import fr.fenvara.leveldown.adapters.NewsAdapter;
import fr.fenvara.leveldown.news.NewsList;
import fr.fenvara.leveldown.views.OpenSansBoldTextView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

	public static final int POSITION = 1;

	private View rootView;
	private Context context;
	private SwipeRefreshLayout swipe;
	private RecyclerView selectNews;
	/**
	 * Starts as an empty list so that the adapter bound after a rejected or unparsable response
	 * still gets a non-null list; otherwise it keeps the last good result.
	 */
	private NewsList newsList = new NewsList();

	public static NewsFragment newInstance(int sectionNumber) {
		NewsFragment newsFragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		newsFragment.setArguments(args);
		return newsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.news, container, false);
		context = getActivity();
		selectNews = (RecyclerView) rootView.findViewById(R.id.select_news);
		swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_news);
		selectNews.setHasFixedSize(true);

		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		selectNews.setLayoutManager(llm);

		swipe.setColorSchemeColors(getResources().getColor(R.color.primary), getResources().getColor(R.color.primary_dark));
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!Utils.getDataType(context).equals("0")) {
					getNews();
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
			// Posted to the swipe layout's queue so getNews, and its setRefreshing call, runs
			// after the current layout pass rather than inside onResume itself.
			swipe.post(new Runnable() {
				@Override
				public void run() {
					getNews();
				}
			});
		} else {
			error(true, getResources().getString(R.string.internout));
		}
	}

	public void getNews() {
		LevelDownRestClient.get("getNews", null, new LevelDownRestClient.ResponseHandler() {
			@Override
			public void onStart() {
				setLoading(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only a "statut" of "success" replaces newsList; any other value keeps the
					// old list and shows the error panel.
					if (response.getString("statut").equals("success")) {
						newsList = new Gson().fromJson(response.toString(), NewsList.class);
					} else {
						error(true, "Erreur :\r\nLe serveur ne répond pas correctement.");
					}
				} catch (JSONException e) {
					error(true, "Erreur :\r\n" + e.getMessage());
				} finally {
					// Runs for every onSuccess outcome, including a missing "statut" key, so the
					// list is rebound after an error too, showing either the previous list or the
					// empty one.
					selectNews.setAdapter(new NewsAdapter(newsList, context));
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

	/**
	 * Shorthand that uses an empty message; callers pass false to hide the panel.
	 */
	public void error(boolean visible) {
		error(visible, "");
	}

	/**
	 * Runs through the activity's runOnUiThread so network callbacks can call it, and it stops the
	 * spinner before anything else. When visible, the retry button checks Utils.getDataType again
	 * and either hides the panel and refetches, or shows the internout message again.
	 */
	public void error(final boolean visible, final String msg) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout error = (LinearLayout) rootView.findViewById(R.id.error_container);
				OpenSansBoldTextView errormsg = (OpenSansBoldTextView) rootView.findViewById(R.id.error_msg);
				Button errorbutton = (Button) rootView.findViewById(R.id.error_action);
				setLoading(false);

				if (visible) {
					errormsg.setText(msg);
					errorbutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Utils.getDataType(context).equals("0")) {
								error(false);
								getNews();
							} else {
								error(true, getResources().getString(R.string.internout));
							}
						}
					});
					error.setVisibility(LinearLayout.VISIBLE);
				} else {
					error.setVisibility(LinearLayout.GONE);
				}
			}
		});
	}

}
