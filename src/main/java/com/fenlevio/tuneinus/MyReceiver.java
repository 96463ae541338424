/*
 * Sends three custom broadcast actions to screen code. A station-added event reloads the favorites
 * list, a list-refreshed event redraws AllRadio's list, and a showcontainor event shows the
 * playback bar on both screens.
 */
package com.fenlevio.tuneinus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		if(intent.getAction().equals("com.fenlevio.tuneinus.action.RadioStationAdded"))
		{      
			FavoriteRadio.listrefreshbraoadcast = true;
			// This new FavoriteRadio reaches the displayed list only through the fragment's static
			// fields.
			FavoriteRadio fav = new FavoriteRadio(context);
			fav.RefreshActivity();
			
			System.out.println("Broadcast Event :  RadioStationAdded ");
		
		}else if(intent.getAction().equals("com.fenlevio.tuneinus.action.RadioStationListRefreshed")){
			
			AllRadio allRadio = new AllRadio(context);
			
			allRadio.refreshListView(context);
			
		}else if(intent.getAction().equals("com.fenlevio.tuneinus.action.showcontainor")){
			
			AllRadio allRadio = new AllRadio(context);
			allRadio.showContainor(context);
			FavoriteRadio favoriteRadio = new FavoriteRadio(context);
			favoriteRadio.showContainorView();
			System.out.println("Broadcast Event :  showContainor called ");
		
		}
	}

}
