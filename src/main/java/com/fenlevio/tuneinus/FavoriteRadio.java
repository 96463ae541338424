/*
 * Shows the saved favorite stations and a small playback bar. onCreateView inflates the layout,
 * opens the database, sets up the bar and loads the stations. onActivityCreated or drawListView
 * then copies each station's name, picture URL, stream URL and id into four parallel lists, which
 * the inner adapter reads by position. The list, database, bar views and typefaces are static, so
 * a new instance such as the one MyReceiver builds works on the views from the last onCreateView
 * through RefreshActivity and showContainorView. The bar's play/pause button pauses MyRecording
 * playback and sends a PLAY action to PlayStationService.
 */
package com.fenlevio.tuneinus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.androidquery.AQuery;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.un4seen.bass.BASS;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ValidFragment", "NewApi" })
public class FavoriteRadio extends SherlockFragment {
	
	// Set to true by MyReceiver when a station-added broadcast arrives.
	static boolean listrefreshbraoadcast = false ;
	static ListView lv;
	View v ;
	MyFavoriteStation adapter;
	AQuery aq;
	// Static so that instances created outside the fragment lifecycle still reach the handler
	// opened in onCreateView.
	static DatabaseHandler db;
	List<String> stationName;
	List<String> stationPicUrl;
	List<String> stationUrl;
	List<String> stationId;
	List<StationGetterSetter> station ;
	// Root of the last inflated view; RefreshActivity reuses it to find the no-favorite layout.
	static View layoutview;
	static MyFavoriteStation adapter_new ;
	static Typeface tf_regular;
	static Typeface tf_light;
	RelativeLayout nofavorite;
	static RelativeLayout fav_containor_play;
	static ImageButton fav_containor_play_pause ;
	static Button containor_seperator;
	static TextView fav_containor_textview;
	
	Context context;
	AlphaInAnimationAdapter alphaInAnimationAdapter;

	public FavoriteRadio(Context mTx){
		context = mTx;
	}
	
	@Override public void onResume() {
		super.onResume();
		try {
			// The icon follows TabRadio.radioPlaying: pause while the radio plays, play otherwise.
			// Any exception is swallowed and leaves the bar as it was.
			if(TabRadio.radioPlaying){
				fav_containor_play_pause.setBackgroundResource(R.drawable.pause);
				
			}else{
		fav_containor_play_pause.setBackgroundResource(R.drawable.play);
			}
			// The bar is revealed only when BASS_Start succeeds.
			if(BASS.BASS_Start()){
				showContainorView();
			}
		} catch (Exception e) {
		}
	       
	    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		try {
			
				System.out.println("TabRadio.radioPlaying : " +TabRadio.radioPlaying );
				if(TabRadio.radioPlaying){
					fav_containor_play_pause.setBackgroundResource(R.drawable.play);
				}else{
			fav_containor_play_pause.setBackgroundResource(R.drawable.pause);
				}
				if(BASS.BASS_Start()){
					showContainorView();
				}
		} catch (Exception e) {
		}
	       
	    }
	// Reloads stations into new, empty lists and then redraws them. The two steps are guarded
	// separately, so a failed reload still lets drawListView run on whatever lists exist.
	public void RefreshActivity(){
		try {
			initializeVariables(layoutview, getActivity());
			
		} catch (Exception e) {
			System.out.println("Error : variable was not intialized");
			e.printStackTrace();
		}
		try {
			// Uses the context given to the constructor, not getActivity, so the adapter and its
			// click intents are built from that context.
			drawListView(context);
		} catch (Exception e) {
			System.out.println("Error : database or list adapter error");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placeholder only; initializeVariables in onCreateView replaces it with the database
		// contents.
		station = new ArrayList<StationGetterSetter>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.myfavorite, container, false);
		lv = (ListView)v.findViewById(R.id.radiofavoritelist);
		db  = new DatabaseHandler(getActivity());
		// Must run before initializeVariables, which sets visibility on the static bar views that
		// this call looks up.
		intializeContainor(v);
		initializeVariables(v, getActivity());
		layoutview = v;
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		try {
			// With no favorites, the list gets no adapter here and the no-favorite layout keeps
			// its state from the layout file.
			if(station.size()!=0){
				nofavorite.setVisibility(View.INVISIBLE);
				for (int i = 0; i < station.size(); i++) {
					stationName.add(station.get(i).getStationName());
					stationPicUrl.add(station.get(i).getStationPictureUrl());
					stationUrl.add(station.get(i).getStationUrl());
					stationId.add(station.get(i).getStationID());
				}
				adapter = new MyFavoriteStation(getActivity());
				// Kept in a static field.
				adapter_new = adapter;
				
				 alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
				 alphaInAnimationAdapter.setAbsListView(lv);
					// The first visible position is read before the adapter is swapped and
					// restored after, so a rebuilt list keeps its scroll place.
					int currentPosition = lv.getFirstVisiblePosition();
					lv.setAdapter(alphaInAnimationAdapter);
					
					lv.setSelectionFromTop(currentPosition, 0);
				}
		} catch (Exception e) {
			System.out.println("Draw list view not called successfully");
			e.printStackTrace();
		}		
	}
	// Reveals all four bar views and shows PlayStation.station_name; failures are only printed.
	public void showContainorView(){
		try {
			containor_seperator.setVisibility(View.VISIBLE);
	 		fav_containor_play.setVisibility(View.VISIBLE);
	 		fav_containor_textview.setVisibility(View.VISIBLE);
	 		fav_containor_play_pause.setVisibility(View.VISIBLE);
	 		AQuery aq = new AQuery(getActivity());
	 		aq.id(fav_containor_textview).text(PlayStation.station_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
 		
	}
	
	public void intializeContainor(View v){
		containor_seperator = (Button)v.findViewById(R.id.player_seperator);
 		fav_containor_play = (RelativeLayout)v.findViewById(R.id.favorite_play_containor);
 		fav_containor_textview = (TextView)v.findViewById(R.id.favorite_play_containor_station_name);
 		fav_containor_play_pause = (ImageButton)v.findViewById(R.id.favorite_play_containor_paly_pause_button);
 		// Both typefaces load from the app's assets into static fields, which the adapter uses to
 		// style its rows.
 		String fontPath_black = "RobotoCondensed-Regular.ttf";
 		String fontPath_light = "RobotoCondensed-Light.ttf";
 		tf_regular = Typeface.createFromAsset(v.getContext().getAssets(), fontPath_black);
 		tf_light = Typeface.createFromAsset(v.getContext().getAssets(), fontPath_light);
 		// AllRadio.containor decides whether the bar starts visible or gone.
 		if(AllRadio.containor){
 			containor_seperator.setVisibility(View.VISIBLE);
 			fav_containor_play.setVisibility(View.VISIBLE);
 			fav_containor_textview.setVisibility(View.VISIBLE);
 			fav_containor_play_pause.setVisibility(View.VISIBLE);
 		}else{
 			try {
 				containor_seperator.setVisibility(View.GONE);
 				fav_containor_play.setVisibility(View.GONE);
 				fav_containor_textview.setVisibility(View.GONE);
 				fav_containor_play_pause.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
 			
 		}
 		fav_containor_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
			}

 		});
 		
 		fav_containor_play_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Any MyRecording playback is paused before the radio action is handled.
					if(MyRecording.mediaPlayer != null){
						if(MyRecording.mediaPlayer.isPlaying()){
						MyRecording.mediaPlayer.pause();
					}		
					}
					if(BASS.BASS_Start()){
						// Copies PlayStation.isRadioPlaying into TabRadio.radioPlaying and shows
						// the play icon when it is true and the pause icon otherwise. It then asks
						// PlayStationService to run its PLAY action.
						if(PlayStation.isRadioPlaying){
							TabRadio.radioPlaying = true;
							fav_containor_play_pause.setBackgroundResource(R.drawable.play);
							}else{
							TabRadio.radioPlaying = false;
							fav_containor_play_pause.setBackgroundResource(R.drawable.pause);
							}
						Intent i = new Intent(getActivity(), PlayStationService.class);
						 i.setAction("com.fenlevio.tuneinus.action.PLAY"); 
						 getActivity().startService(i);
					}
							
				} catch (Exception e) {
				}
				
			}

 		});
 		

	}

	// Replaces all five lists with new ArrayLists before reading the database. drawListView
	// appends to them, so reusing old lists would repeat every entry.
	public void initializeVariables(View v,FragmentActivity fragmentActivity){
		if(AllRadio.containor){
 			containor_seperator.setVisibility(View.VISIBLE);
 			fav_containor_play.setVisibility(View.VISIBLE);
 		}else{
 			containor_seperator.setVisibility(View.GONE);
 			fav_containor_play.setVisibility(View.GONE);
 		}
		aq = new AQuery(fragmentActivity);
		stationName = new ArrayList<String>();
		stationPicUrl = new ArrayList<String>();
		stationUrl = new ArrayList<String>();
		stationId = new ArrayList<String>();
		station = new ArrayList<StationGetterSetter>();
		nofavorite = (RelativeLayout)v.findViewById(R.id.no_favorite_list);
	    Log.d("Reading: ", "Reading all Database..");
	    if(station!=null){
	    	 // getAllStations returns a list even after a database error, so station is never left
	    	 // null here.
	    	 station = db.getAllStations();   
	    	
	    }else{
	    	System.out.println("variable station was null ");
	    }
	   
	     
	
	}
	public void drawListView(Context context){
		 // Each station's four fields are appended in the same pass, so index i in every list
		 // refers to the same station. For example, with three favorites getCount is 3, and
		 // tapping row 1 sends stationUrl.get(1) together with the other entries at index 1.
		 if(station.size()!=0){
				lv.setVisibility(View.VISIBLE);
				nofavorite.setVisibility(View.INVISIBLE);
				
				for (int i = 0; i < station.size(); i++) {
					stationName.add(station.get(i).getStationName());
					stationPicUrl.add(station.get(i).getStationPictureUrl());
					stationUrl.add(station.get(i).getStationUrl());
					stationId.add(station.get(i).getStationID());
				}
				// A local adapter built from the constructor's context.
				MyFavoriteStation adapter = new MyFavoriteStation(context);
				System.out.println("Station have some size and its size was : "+station.size());
				
				 alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
				 alphaInAnimationAdapter.setAbsListView(lv);
					int currentPosition = lv.getFirstVisiblePosition();
					lv.setAdapter(alphaInAnimationAdapter);
					lv.setSelectionFromTop(currentPosition, 0);


				}else{
					// With no favorites, the list is hidden and the no-favorite layout is shown.
					System.out.println("Station Size was zero");
					try {
						lv.setVisibility(View.INVISIBLE);
						nofavorite.setVisibility(View.VISIBLE);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
	}
	
	// Reads the outer fragment's lists directly, so its count and rows follow whichever lists the
	// fragment holds when it is asked.
	public class MyFavoriteStation extends BaseAdapter {
		LayoutInflater mInflater;
		Context context;  

		public MyFavoriteStation(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {

			
			return stationName.size();
		}

		/**
		 * Rows are identified only by position: there is no item object, and every id is 0.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The typeface is set only when a row is first inflated; a recycled row keeps it
			// through its cached ViewHolder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myfavorite_row, parent,
						false);
				holder = new ViewHolder();
				holder.radioText = (TextView) convertView.findViewById(R.id.stationName);
				
				holder.radioText.setTypeface(tf_regular);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			aq.id(holder.radioText).text(stationName.get(position));
			// A new listener is attached on every bind and captures the current position, so a
			// recycled row opens the station it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent favplayintent = new Intent(context, PlayStation.class);
					// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, as
					// with a receiver's context.
					favplayintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					favplayintent.putExtra("play_url",stationUrl.get(position));
					favplayintent.putExtra("clicked_position",position);
					// The player gets every favorite's name, URL, picture and id along with the
					// clicked index. The casts hold because initializeVariables creates these
					// lists as ArrayLists.
					favplayintent.putExtra("station_name",(ArrayList<String>)stationName);
					favplayintent.putStringArrayListExtra("url_array",(ArrayList<String>)stationUrl);
					favplayintent.putStringArrayListExtra("station_pic_url",(ArrayList<String>)stationPicUrl);
					favplayintent.putStringArrayListExtra("station_id_array",(ArrayList<String>)stationId);
					
					context.startActivity(favplayintent);
				}
			});
			
			return convertView;
		}

	}

	// Caches the row's TextView so that recycled rows skip findViewById.
	static class ViewHolder {
		ImageView favorite;
		TextView radioText;
		
	}

}
