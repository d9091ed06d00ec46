package fr.fenvara.leveldown.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import fr.fenvara.leveldown.LevelDown;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.User;
import fr.fenvara.leveldown.views.AvatarView;
import fr.fenvara.leveldown.views.OpenSansTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drawer fragment. It keeps the selected position across recreation, opens the drawer on first
 * use, and draws the row list with row 0 as the profile or login entry.
 */
public class NavigationFragment extends Fragment {

	/**
	 * Remember the position of the selected item.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Per the design guidelines, you should show the drawer on launch until the
	 * user manually expands it. This shared preference tracks this.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private RecyclerView mDrawerRecyclerView;
	private View mFragmentContainerView;

	/**
	 * Row 1 is selected by default. A saved state overrides it in onCreate, and setUp overrides it
	 * again with its frag argument.
	 */
	private int mCurrentSelectedPosition = NewsFragment.POSITION;
	private boolean mFromSavedInstanceState;
	private boolean mUserLearnedDrawer;

	private Context context;
	private User user;

	public NavigationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Read in the flag indicating whether or not the user has demonstrated
		// awareness of the
		// drawer. See PREF_USER_LEARNED_DRAWER for details.
		mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
		user = new User(context);

		if (savedInstanceState != null) {
			// Marks a restored instance so setUp does not force the drawer open after recreation.
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of
		// actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerRecyclerView = (RecyclerView) inflater.inflate(R.layout.navigation, container, false);
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		mDrawerRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mDrawerRecyclerView.setLayoutManager(llm);

		ArrayList<HashMap<String, String>> titles = new ArrayList<HashMap<String, String>>();
		// Builds one map per navigation_text entry, keyed "navigation_text". The list length sets
		// the adapter's item count.
		for (int i = 0; i < getResources().getStringArray(R.array.navigation_text).length; i++) {
			HashMap<String, String> info = new HashMap<>();
			info.put("navigation_text", getResources().getStringArray(R.array.navigation_text)[i]);
			titles.add(i, info);
		}
		mDrawerRecyclerView.setAdapter(new NavigationAdapter(titles));
		// mDrawerLayout is still null here, so this only records the position and notifies the
		// host. Closing happens only after setUp.
		selectItem(mCurrentSelectedPosition);
		return mDrawerRecyclerView;
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 *
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, int frag) {
		// Must be called after the activity's views exist. mDrawerToggle stays null until then,
		// and onConfigurationChanged relies on it.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		showGlobalContextActionBar();

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		toolbar, /* nav drawer image to replace 'Up' caret */
		R.string.navigation_drawer_open, /*
										 * "open drawer" description for
										 * accessibility
										 */
		R.string.navigation_drawer_close /*
										 * "close drawer" description for
										 * accessibility
										 */
		) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Drawer events can arrive after the fragment is detached, when getActivity()
				// would be null.
				if (!isAdded()) {
					return;
				}

				getActivity().supportInvalidateOptionsMenu(); // calls
																							// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				if (!mUserLearnedDrawer) {
					// The user manually opened the drawer; store this flag to
					// prevent auto-showing
					// the navigation drawer automatically in the future.
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
				}

				getActivity().supportInvalidateOptionsMenu(); // calls
																							// onPrepareOptionsMenu()
			}
		};

		// If the user hasn't 'learned' about the drawer, open it to introduce
		// them to the drawer,
		// per the navigation drawer design guidelines.
		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Selecting frag notifies the host and closes the drawer, so it runs after the listener
		// and the learned-drawer check are in place.
		selectItem(frag);
	}

	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		// The adapter reads this shared position to decide which row gets the highlight.
		BaseFragment.setCurrentFragment(position);
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement NavigationDrawerCallbacks. Any other activity fails here on
			// attach.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	public static class NavigationViewHolder extends RecyclerView.ViewHolder {
		protected FrameLayout profile_content, content;
		protected ImageView pp;
		protected AvatarView avatar;
		protected OpenSansTextView username, text;
		protected View color, separator;

		public NavigationViewHolder(View v) {
			super(v);
			profile_content = (FrameLayout) v.findViewById(R.id.navigation_content_frame_profile);
			pp = (ImageView) v.findViewById(R.id.navigation_pp);
			avatar = (AvatarView) v.findViewById(R.id.navigation_avatar);
			username = (OpenSansTextView) v.findViewById(R.id.navigation_profile_text);
			text = (OpenSansTextView) v.findViewById(R.id.navigation_text);
			content = (FrameLayout) v.findViewById(R.id.navigation_content_frame);
			color = v.findViewById(R.id.navigation_color);
			separator = v.findViewById(R.id.navigation_separator);
		}
	}

	public class NavigationAdapter extends RecyclerView.Adapter<NavigationViewHolder> {

		private ArrayList<HashMap<String, String>> navigation;

		public NavigationAdapter(ArrayList<HashMap<String, String>> navigation) {
			this.navigation = navigation;
		}

		@Override
		public NavigationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.navigation_content, viewGroup, false);
			return new NavigationViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(NavigationViewHolder navigationViewHolder, final int i) {
			HashMap<String, String> info = navigation.get(i);
			FrameLayout bg;
			// Rows 0 to 4 are configured. A row past 4 keeps whatever text and color the reused
			// holder had.
			switch (i) {
			case CheckLogin.POSITION:
				// When logged in, the profile frame replaces the plain row. The avatar skips the
				// memory cache, so every bind loads it again.
				if (user.isLogged()) {
					navigationViewHolder.content.setVisibility(View.GONE);
					navigationViewHolder.profile_content.setVisibility(View.VISIBLE);
					navigationViewHolder.username.setText(user.getUsername());
					Picasso.with(context).load(user.getAvatarUrl()).memoryPolicy(MemoryPolicy.NO_STORE).centerCrop().fit().into(navigationViewHolder.pp, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});
				} else {
					// When logged out, row 0 shows the login string instead of the first
					// navigation_text entry.
					navigationViewHolder.text.setText(getResources().getString(R.string.login).toUpperCase());
					navigationViewHolder.color.setBackgroundColor(getResources().getColor(R.color.profil));
				}
				break;
			case NewsFragment.POSITION:
				navigationViewHolder.text.setText(info.get("navigation_text").toUpperCase());
				navigationViewHolder.color.setBackgroundColor(getResources().getColor(R.color.news));
				break;
			case LivesFragment.POSITION:
				navigationViewHolder.text.setText(info.get("navigation_text").toUpperCase());
				navigationViewHolder.color.setBackgroundColor(getResources().getColor(R.color.lives));
				break;
			case HerosFragment.POSITION:
				navigationViewHolder.text.setText(info.get("navigation_text").toUpperCase());
				navigationViewHolder.color.setBackgroundColor(getResources().getColor(R.color.heros));
				break;
			case AideFragment.POSITION:
				navigationViewHolder.text.setText(info.get("navigation_text").toUpperCase());
				navigationViewHolder.color.setBackgroundColor(getResources().getColor(R.color.aide));
				break;
			}
			// The highlight and the click target go on whichever frame is visible for the row.
			if (user.isLogged() && i == CheckLogin.POSITION) {
				bg = navigationViewHolder.profile_content;
			} else {
				bg = navigationViewHolder.content;
			}
			if(BaseFragment.getCurrentFragment() == i) {
				bg.setBackgroundColor(getResources().getColor(R.color.primary_dark));
			} else {
				bg.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			// i is final so the listener selects the row it was bound for.
			bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectItem(i);
					changeBGColor(i);
				}
			});
		}

		@Override
		public int getItemCount() {
			return navigation.size();
		}
	}

	/**
	 * Per the navigation drawer design guidelines, updates the action bar to
	 * show the global app 'context', rather than just what's in the current
	 * screen.
	 */
	private void showGlobalContextActionBar() {
		// Does nothing without a support action bar. The toolbar click then toggles the drawer on
		// the start edge.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(R.string.app_name);
			Toolbar mToolbar = (Toolbar) ((LevelDown) context).findViewById(R.id.toolbar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
						mDrawerLayout.closeDrawer(GravityCompat.START);
					} else {
						mDrawerLayout.openDrawer(GravityCompat.START);
					}
				}
			});
		}
	}

	private ActionBar getActionBar() {
		return ((LevelDown) context).getSupportActionBar();
	}

	private void changeBGColor(int position) {
		// Resets both frames of the rows currently attached, then colors the frame that the row at
		// this adapter position shows (the profile frame for row 0 when logged in), as onBind does.
		for (int i = 0; i < mDrawerRecyclerView.getChildCount(); i++) {
			FrameLayout content = (FrameLayout) mDrawerRecyclerView.getChildAt(i).findViewById(R.id.navigation_content_frame);
			content.setBackgroundColor(getResources().getColor(R.color.transparent));
			mDrawerRecyclerView.getChildAt(i).findViewById(R.id.navigation_content_frame_profile).setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		NavigationViewHolder row = (NavigationViewHolder) mDrawerRecyclerView.findViewHolderForAdapterPosition(position);
		FrameLayout content = user.isLogged() && position == CheckLogin.POSITION ? row.profile_content : row.content;
		content.setBackgroundColor(getResources().getColor(R.color.primary_dark));
	}
}
