package com.priridor.bookreaderv2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priridor.lite.R;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class BookContentsFragment extends Fragment {
    /**
     * The drawer is shown on launch until the user has learned about it.
     * This shared preference tracks this.
     */
    boolean userLearnedDrawer;
    ActionBarDrawerToggle drawerToggle;
    /**
     * True when recreated from saved state; setUp then skips opening the drawer automatically.
     */
    private boolean fromSavedState;
    private View drawerView;
    private DrawerLayout drawerLayout;
    private ListView listView;
    /**
     * Restored in onCreate and saved in onSaveInstanceState under
     * "selected_navigation_drawer_position".
     */
    private int selectedPosition = 0;
    private PageSelectionListener callbacks;
    private ContentsAdapter adapter;

    /**
     * Stores the position first so it survives recreation; list, drawer and callbacks may each
     * still be null, so each is checked.
     */
    final void selectItem( int position ) {
        selectedPosition = position;
        if ( this.listView != null )
            this.listView.setItemChecked( position, true );
        if ( this.drawerLayout != null )
            this.drawerLayout.closeDrawer( drawerView );
        if ( callbacks != null )
            callbacks.onPageSelected( position, "" );
    }

    private void configureActionBar() {
        final ActionBar actionBar = getActionBar2();

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD );
        actionBar.setTitle( "Contents" );
    }
    private ActionBar getActionBar2() {
        return getActivity().getActionBar();
    }
    /**
     * Users of this fragment must call this method to set up the
     * navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, ContentsAdapter adapter) {
        // Must be called after onCreateView, because listView is used directly below.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.adapter = adapter;

        // Replaces the adapter set in onCreateView, which may have been null then.
        listView.setAdapter(this.adapter);

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START );

        // set up the drawer's toggle. ActionBarDrawerToggle facilitates
        // the linkage between the sliding drawer and the action bar app icon
        final ActionBar actionBar = getActionBar2();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The toggle exists only after setUp; onConfigurationChanged and onOptionsItemSelected
        // rely on it.
        drawerToggle = new BookContentsDrawerToggle(
                this,                    /* host Fragment */
                getActivity(),           /* host Activity */
                this.drawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer icon to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description */
                R.string.navigation_drawer_close  /* "close drawer" description */
        );

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!userLearnedDrawer && !fromSavedState)
            this.drawerLayout.openDrawer(drawerView);

        // Posted to the drawer's message queue, so the updater runs later on the UI thread, not
        // inside setUp.
        this.drawerLayout.post(new BookContentsUpdater(this));

        // The toggle is registered last, after the drawer's initial state is set.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public boolean isDrawerOpen() {
        // Reports false until setUp has supplied a drawer layout.
        return ( drawerLayout != null && drawerLayout.isDrawerOpen( drawerView ));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // indicate that this fragment would like to influence the set of actions in the action bar
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement PageSelectionListener; otherwise attaching fails
            // with ClassCastException.
            callbacks = (PageSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // forward the new configuration the drawer toggle component
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false, so without the stored flag the drawer opens on launch.
        userLearnedDrawer = sp.getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedState = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // while the drawer is open, show the contents menu and title in the action bar
        if ( drawerLayout != null && isDrawerOpen() ) {
            inflater.inflate( R.menu.book_contents, menu );
            configureActionBar();
        }
        super.onCreateOptionsMenu( menu, inflater );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.book_fragment_contents, container, false);
        listView.setOnItemClickListener(new ContentsItemClickListener(this));
        // adapter may still be null here; setUp sets it again once the contents are known.
        listView.setAdapter(adapter);
        // Restores the checked row from selectedPosition after recreation.
        listView.setItemChecked(selectedPosition, true);
        return listView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem no longer calls into a detached activity.
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the item first; only unhandled items reach the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt( "selected_navigation_drawer_position", selectedPosition );
    }
}
