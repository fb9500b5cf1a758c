/*
 * Builds the navigation drawer: a single-choice list of eleven section titles with icons, hosted
 * in a DrawerLayout that the activity passes to setUp. Taps go through updateSelection, which
 * records the position, highlights it, closes the drawer and notifies the host through
 * NavigationDrawerCallbacks, obtained in onAttach. The selected position survives recreation via
 * onSaveInstanceState and onCreate. A shared preference records that the user has opened the
 * drawer. onOptionsItemSelected and onConfigurationChanged use drawerToggle, which only setUp
 * creates.
 */
package com.zalsadex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key that carries the selected row across recreation.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * SharedPreferences key, set to true the first time the drawer opens and read in onCreate.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * The hosting activity, set in onAttach and cleared in onDetach so no selection is sent to a
     * detached activity.
     */
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    /**
     * The drawer's own view, used to close and query this drawer within the DrawerLayout.
     */
    private View fragmentContainerView;

    private int currentSelectedPosition = 0;
    private boolean fromSavedInstanceState;
    /**
     * Whether the user has opened the drawer at least once; loaded in onCreate and updated in
     * onDrawerOpened.
     */
    private boolean userLearnedDrawer;

    public NavigationDrawerFragment() {
    }

    /**
     * Requires the host to be an AppCompatActivity.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView = view.findViewById(R.id.drawer_list);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateSelection(position);
            }
        });

        // The order fixes the position numbers used by getView's icons, selectItem's titles and
        // the host callback: 0 goals, 1 predefined, 2 archive, 3 new, 4 statistics, 5 book, 6
        // settings, 7 feedback, 8 share, 9 help, 10 about.
        ArrayList<String> itemList = new ArrayList<String>();
        itemList.add(getString(R.string.title_mygoals));
        itemList.add(getString(R.string.title_predefined));
        itemList.add(getString(R.string.title_archive));
        itemList.add(getString(R.string.title_new));
        itemList.add(getString(R.string.title_statistics));
        itemList.add(getString(R.string.title_book));
        itemList.add(getString(R.string.title_settings));
        itemList.add(getString(R.string.title_feedback));
        itemList.add(getString(R.string.title_share));
        itemList.add(getString(R.string.title_help));
        itemList.add(getString(R.string.title_about));
        // Rows are inflated with the action bar's themed context.
        DrawerAdapter adapter = new DrawerAdapter(getActionBar().getThemedContext(), itemList);
        drawerListView.setAdapter(adapter);
        drawerListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Restores the highlight for the position read in onCreate, which runs before this view
        // is created.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return view;
    }
	
	/**
	 * Adapter that inflates a custom row with text, icon and divider line for each position.
	 */
	public class DrawerAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items = new ArrayList<String>();
        Context context;
          
        public DrawerAdapter(Context c, ArrayList<String> objects) {
            // The framework layout and text1 id passed to super are not used for drawing, because
            // getView builds every row itself.
            super(c, android.R.layout.simple_list_item_activated_1, android.R.id.text1, objects);
			context = c;
			items = objects;
        }
         
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.simple_list_layout, parent, false);
			TextView textView = row.findViewById(R.id.textViewDrawer);
			ImageView imageView = row.findViewById(R.id.imageViewDrawer);
            View view = row.findViewById(R.id.viewLine);
			textView.setText(items.get(position));
			
            // -1 means no icon; a position with no mapping returns the row with text only and the
            // divider left as the layout defines it.
            int id = -1;
			if (position == 0)
				id = R.drawable.ic_home;
			else if (position == 1)
				id = R.drawable.ic_peak;
            else if (position == 200)
                id = R.drawable.ic_mytemplates;
            else if (position == 3)
                id = R.drawable.ic_add;
            else if (position == 2)
                id = R.drawable.ic_archive;
            else if (position == 4)
                id = R.drawable.ic_statistics;
            else if (position == 5)
                id = R.drawable.ic_book;
            else if (position == 6)
                id = R.drawable.ic_preferences;
            else if (position == 7)
                id = R.drawable.ic_feedback;
            else if (position == 8)
                id = R.drawable.ic_smile;
            else if (position == 9)
                id = R.drawable.ic_help;
            else if (position == 10)
                id = R.drawable.ic_about;

			if (id == -1)
				return row;
			imageView.setImageResource(id);

            // Only the statistics row (position 4) shows its divider line, so a line appears after
            // the fifth entry.
            if (position != 4) {
                view.setVisibility(View.GONE);
            }
            else {
                view.setVisibility(View.VISIBLE);
            }
			
			return row;
        }
    }

    /**
     * Called by the host activity once its layout exists; fragmentId is the id of the drawer
     * container in that layout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The toggle drives the home-button indicator and keeps it matched to the drawer's open or
        // closed state.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Drawer callbacks can arrive after the fragment is removed, when getActivity()
                // would return null.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // Writes the preference only on the first opening; later openings skip the write.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                // Rebuilds the options menu so onCreateOptionsMenu can show or hide the global
                // menu for the new drawer state.
                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
            }
        };

        // syncState is posted so it runs after the DrawerLayout has settled its restored open or
        // closed state.
        this.drawerLayout.post(new Runnable() {
             @Override
             public void run() {
                 drawerToggle.syncState();
             }
         });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Shared by list taps and onCreate. Each step is null-checked because onCreate calls it before
     * the list view and drawer exist. Since onAttach runs before onCreate, the host is still
     * notified of the starting position.
     */
    private void updateSelection(int position) {
        currentSelectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message if the host does not implement the
            // callback interface.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            // Restores the row chosen before recreation, for example after a rotation.
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }

        // Tells the host the starting position, 0 on a fresh start, so it can show the matching
        // section.
        updateSelection(currentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment take part in options-menu creation and item handling.
        setHasOptionsMenu(true);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is open, the screen's actions give way to the global menu and the app
        // title.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume home-button taps that open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * Unlike updateSelection, this only updates the highlight and the title; it neither closes the
     * drawer nor notifies the host, and it does nothing before the list view exists.
     */
    public void selectItem(int position) {
        currentSelectedPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);

            String title = "";
            // Titles follow the same positions as the drawer list; any other position, for example
            // 11, falls back to the app name.
            if (position == 0)
                title = getString(R.string.title_mygoals);
            else if (position == 1)
                title = getString(R.string.title_predefined);
            else if (position == 200)
                title = getString(R.string.title_templates);
            else if(position == 2)
                title = getString(R.string.title_archive);
            else if (position == 3)
                title = getString(R.string.title_new);
            else if (position == 4)
                title = getString(R.string.title_statistics);
            else if (position == 5)
                title = getString(R.string.title_book);
            else if (position == 6)
                title = getString(R.string.title_settings);
            else if (position == 7)
                title = getString(R.string.title_feedback);
            else if (position == 8)
                title = getString(R.string.title_share);
            else if (position == 9)
                title = getString(R.string.title_help);
            else if (position == 10)
                title = getString(R.string.title_about);
            else
                title = getString(R.string.app_name);
            getActionBar().setTitle(title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the change on so the toggle can refresh its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Implemented by the hosting activity; receives the position in the order built in
     * onCreateView.
     */
    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }

    public void onGoalsChanged(MyGoals m)
    {
    }
}
