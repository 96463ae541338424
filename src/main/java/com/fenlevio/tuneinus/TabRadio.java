/*
 * Builds the three action bar tabs on creation and, on each selection, swaps the activity's
 * content for a new fragment chosen by the tab's position; unselecting or reselecting a tab
 * changes nothing.
 */
package com.fenlevio.tuneinus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The start: action bar tabs for all stations, favorites and recordings. radioPlaying is shared
 * with the fragments, which read and write it.
 */
public class TabRadio extends SherlockFragmentActivity implements ActionBar.TabListener {

	static boolean radioPlaying = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added in this order, so positions 0, 1 and 2 line up with the branches in
		// onTabSelected.
		for (String title : new String[] { "All Stations", "Favorites", "My Recordings" })
			bar.addTab(bar.newTab().setText(title).setTabListener(this));
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		Fragment fragment;
		// Any position past 1 falls to the recordings fragment.
		if (tab.getPosition() == 0)
			fragment = new AllRadio(this);
		else if (tab.getPosition() == 1)
			fragment = new FavoriteRadio(this);
		else
			fragment = new MyRecording(this);
		ft.replace(android.R.id.content, fragment);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
