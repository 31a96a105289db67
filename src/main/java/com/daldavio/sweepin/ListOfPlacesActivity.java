/*
 * Makes the bound toolbar the action bar with an up button, then adds a ListOfPlacesFragment to
 * content_list_of_places.
 */
package com.daldavio.sweepin;

import android.support.v7.widget.Toolbar;

import com.daldavio.sweepin.fragment.ListOfPlacesFragment;

/**
 * Hosts the directory of places opened from the settings.
 */
public class ListOfPlacesActivity extends BaseActivity {

    protected Toolbar toolbar;

    protected void setAfterViews() {
        setSupportActionBar(toolbar);

        // If there is no action bar, the home options are skipped, but the fragment is still
        // added.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Each call to setAfterViews adds a new fragment instance to the same container.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_list_of_places, ListOfPlacesFragment.newInstance())
                .commit();
    }
}
