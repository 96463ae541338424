/*
 * Displays a searchable list of radio stations fetched as JSON, marks each one as favourite or not
 * from the local database, and shows a small now-playing bar above the list. onActivityCreated
 * runs four setup steps in a fixed order: the query helper and list view, then the bar views, then
 * fresh parallel lists, then the download that fills them. The static radioList is shared by the
 * download callback, the adapter's filter, row clicks and the favourite tasks, so it always holds
 * whatever is on screen. Row and bar clicks open PlayStation with the full station lists, and the
 * play/pause icon sends actions to PlayStationService.
 */
package com.fenlevio.tuneinus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.un4seen.bass.BASS;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AllRadio extends SherlockFragment {

	/**
	 * Caches a row's two child views so getView can skip findViewById when ListView hands back a
	 * recycled row.
	 */
	static class ViewHolder {
		TextView radioText;
		ImageView favorite;
	}

	/**
	 * Views of the now-playing bar, bound in initializeContainor; they are static, so every
	 * instance of this fragment points at the views bound last.
	 */
	static RelativeLayout play_containor;
	static Button play_containor_seperator;
	static TextView play_containor_textview;
	static ImageView play_containor_play_pause;
	static ImageView play_containor_imageview;

	/**
	 * Rows currently on screen: filled by the download callback, then rebuilt by the adapter's
	 * filter on each search change.
	 */
	static ArrayList<StationGetterSetter> radioList = new ArrayList<StationGetterSetter>();
	/**
	 * Shared by MakeFavorite and MakeUnFavorite; each task overwrites it in onPreExecute and
	 * dismisses it in onPostExecute.
	 */
	private ProgressDialog pDialog;

	DatabaseHandler db;
	ListView lv;
	AllRadioStationAdapter adapter;
	static AQuery aq;
	static View containorView;

	String url = null;
	boolean isFav = false;
	/**
	 * Row position of the last favourite tap, set just before a favourite task starts; the task
	 * reads radioList at this index on its background thread.
	 */
	int favpos;
	/**
	 * Read only by intializeVariable to choose whether the bar is shown or hidden.
	 */
	static boolean containor = false;
	static boolean containorboolean = false;

	EditText editsearch;
	MenuItem editsearchItem;

	/**
	 * Parallel lists filled by the same loop, so index i in each one refers to the same station;
	 * they are passed whole to PlayStation.
	 */
	List<String> Station_Id;
	List<String> Station_Name;
	List<String> Station_Url;
	List<String> Station_Photo;
	List<String> isfavorite;
	/**
	 * Maps a station URL to its index in the full downloaded list, so a position in the filtered
	 * radioList can be turned back into a full-list index.
	 */
	HashMap<String, Integer> map;

	static Typeface tf_regular;
	static Typeface tf_light;

	SharedPreferences pref;
	SharedPreferences.Editor editor;

	/**
	 * The context argument is not stored; setup waits for onActivityCreated, when getActivity() is
	 * available.
	 */
	public AllRadio(Context mTx) {
	}

	/**
	 * Refreshes the bar each time the fragment comes back, since playback may have changed while
	 * it was hidden.
	 */
	public void onResume() {
		super.onResume();
		showSmallPlayerView();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.topradio, container, false);
		return v;
	}

	/**
	 * aq and lv must exist before drawlistView, and the bar views must exist before
	 * intializeVariable sets their visibility, so these calls cannot be reordered.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		initializeLv(getActivity());
		initializeContainor(getView());
		intializeVariable(getActivity());
		drawlistView(getActivity());

	}

	/**
	 * Looks the list view up in the activity's layout, so it must run only after onCreateView's
	 * layout is attached.
	 */
	private void initializeLv(Context context) {
		Activity radio = (Activity) context;
		aq = new AQuery(radio);
		db = new DatabaseHandler(radio);
		lv = (ListView) radio.findViewById(R.id.radiolistview);
		pref = getActivity().getSharedPreferences("SHUFFEL", Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	/**
	 * Wraps the station adapter so rows fade in; it is created only once, in the same step as the
	 * adapter.
	 */
	AlphaInAnimationAdapter alphaInAnimationAdapter;

	/**
	 * The search box is set up only on API 11 and later; below that editsearch stays null.
	 * Collapsing the search clears its text, which makes the text watcher restore the full list.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		showSmallPlayerView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			inflater.inflate(R.menu.all_radio_search, menu);
			editsearchItem = menu.findItem(R.id.menu_search);
			editsearch = (EditText) menu.findItem(R.id.menu_search)
					.getActionView();
			editsearch.setHint(" "+getResources().getString(R.string.searchStation));
			editsearch.addTextChangedListener(textWatcher);
			editsearchItem
					.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							editsearch.setText("");
							editsearch.clearFocus();
							return true;
						}

						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							editsearch.requestFocus();
							InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInput(
									InputMethodManager.SHOW_FORCED, 0);
							return true;
						}
					});
			setCursorDrawableColor(editsearch, Color.WHITE);

		}
	}
	
	/**
	 * Reaches TextView's private cursor fields by reflection and gives the editor a two-element
	 * array of the cursor drawable, each tinted with SRC_IN so its shape keeps the given color. If
	 * any field is missing on this platform build, the Throwable is swallowed and the default
	 * cursor stays.
	 */
	public static void setCursorDrawableColor(EditText editText, int color) {
	    try {
	        Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
	        fCursorDrawableRes.setAccessible(true);
	            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
	        Field fEditor = TextView.class.getDeclaredField("mEditor");
	        fEditor.setAccessible(true);
	            Object editor = fEditor.get(editText);
	        Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
	        fCursorDrawable.setAccessible(true);
	        Drawable[] drawables = new Drawable[2];
	            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
	            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
	            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
	            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
	            fCursorDrawable.set(editor, drawables);
	    } catch (Throwable ignored) {
	    }
	}
	
	/**
	 * Updates the bar only when BASS_Start returns true; the bar text takes
	 * PlayStation.station_name, and the icon shows play when TabRadio.radioPlaying is set and
	 * pause when it is not.
	 */
	public void showSmallPlayerView() {
		try {
			// Restart output device to continue playback.
			if (BASS.BASS_Start()) {
				try {
					System.out.println("Clicked position : "
							+ PlayStation.position);
					System.out.println("Picture Url : "
							+ PlayStation.station_image_url);
					aq.id(play_containor_textview).text(
							PlayStation.station_name);
					if(TabRadio.radioPlaying){
						play_containor_play_pause
						.setBackgroundResource(R.drawable.play);
					}else{
						play_containor_play_pause
						.setBackgroundResource(R.drawable.pause);
					}
					System.out
					.println("Clicked position inside if block : "
							+ PlayStation.position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any menu item on API 11 and later focuses the search box, forces the soft keyboard open, and
	 * reports the event as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			editsearch.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					0);
			return true;
		}
		return false;

	}

	/**
	 * True only when an active network exists and reports itself connected; a null NetworkInfo
	 * counts as offline.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Makes new lists and downloads again; the adapter, if one exists, is kept and told its data
	 * changed.
	 */
	public void refreshListView(Context context) {
		intializeVariable(context);
		drawlistView(context);
	}

	/**
	 * Each step has its own try block, so a failure in one, such as unbound views, does not stop
	 * the steps after it.
	 */
	public void showContainor(Context context) {

		try {
			play_containor_seperator.setVisibility(View.VISIBLE);
			play_containor.setVisibility(View.VISIBLE);
			play_containor_play_pause.setVisibility(View.VISIBLE);
			play_containor_textview.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (PlayStation.isRadioPlaying)
				play_containor_play_pause
						.setBackgroundResource(R.drawable.pause);
			else
				play_containor_play_pause
						.setBackgroundResource(R.drawable.play);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (PlayStation.isRadioPlaying) {

				aq.id(play_containor_textview).text(
						PlayStation.station_name);
				System.out
						.println("Clicked position inside if block : "
								+ PlayStation.position);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Binds the bar views from the fragment's own view and loads the two condensed fonts from
	 * assets; tf_regular is later applied to each row's name.
	 */
	public void initializeContainor(View v) {

		play_containor_seperator = (Button) v.findViewById(R.id.player_seperator);
		play_containor = (RelativeLayout) v.findViewById(R.id.play_containor);
		play_containor_textview = (TextView) v
				.findViewById(R.id.play_containor_station_name);
		play_containor_play_pause = (ImageView) v
				.findViewById(R.id.play_containor_play_pause_button);

		String fontPath_black = "RobotoCondensed-Regular.ttf";
		String fontPath_light = "RobotoCondensed-Light.ttf";
		tf_regular = Typeface.createFromAsset(v.getContext().getAssets(),
				fontPath_black);
		tf_light = Typeface.createFromAsset(v.getContext().getAssets(),
				fontPath_light);

		// Clearing the search text runs the text watcher right away, which refills radioList from
		// the adapter's full copy before PlayStation.position is used as an index into it.
		play_containor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editsearch.setText("");
				editsearchItem.collapseActionView();
				containorboolean = true;

				if (radioList != null && radioList.size() > 0) {
					Intent intent = new Intent(getActivity(),
							PlayStation.class);
					
					// The clicked position is looked up through map by URL, so it is an index into
					// the full lists sent alongside it.
					intent.putExtra("play_url", radioList.get(PlayStation.position)
							.getStationUrl());
					intent.putExtra("clicked_position", map.get(radioList.get(PlayStation.position)
							.getStationUrl()));
					intent.putStringArrayListExtra("url_array",
							(ArrayList<String>) Station_Url);
					intent.putStringArrayListExtra("station_id_array",
							(ArrayList<String>) Station_Id);
					intent.putStringArrayListExtra("station_pic_url",
							(ArrayList<String>) Station_Photo);
					intent.putStringArrayListExtra("station_name",
							(ArrayList<String>) Station_Name);
					getActivity().startActivity(intent);

				}
			}
		});

		// Pauses recorded playback first so it does not overlap radio playback, then flips the
		// icon and TabRadio.radioPlaying from PlayStation.isRadioPlaying; both branches send the
		// same PLAY action to the service.
		play_containor_play_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					if (MyRecording.mediaPlayer!= null && MyRecording.mediaPlayer.isPlaying())
						MyRecording.mediaPlayer.pause();
					if (PlayStation.isRadioPlaying) {
						TabRadio.radioPlaying = true;
						play_containor_play_pause
								.setBackgroundResource(R.drawable.play);
						System.out.println("player pause");
						Intent i = new Intent(getActivity(), PlayStationService.class);
						i.setAction("com.fenlevio.tuneinus.action.PLAY");
						getActivity().startService(i);
					} else {
						TabRadio.radioPlaying = false;
						play_containor_play_pause
								.setBackgroundResource(R.drawable.pause);
						System.out.println("player play");
						Intent i = new Intent(getActivity(), PlayStationService.class);
						i.setAction("com.fenlevio.tuneinus.action.PLAY");
						getActivity().startService(i);

					}

				} catch (Exception e) {
					System.out
							.println("Error : Error on play pause icon change on show containor.");
				}

			}
		});

	}

	/**
	 * Sets the bar's visibility from the static containor flag, then replaces the parallel lists
	 * and map with new empty ones so drawlistView can fill them.
	 */
	public void intializeVariable(Context context) {
		if (containor) {
			play_containor_seperator.setVisibility(View.VISIBLE);
			play_containor.setVisibility(View.VISIBLE);
			play_containor_play_pause.setVisibility(View.VISIBLE);
			play_containor_textview.setVisibility(View.VISIBLE);
		} else {

			try {
				play_containor_seperator.setVisibility(View.GONE);
				play_containor.setVisibility(View.GONE);
				play_containor_play_pause.setVisibility(View.GONE);
				play_containor_textview.setVisibility(View.GONE);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		Station_Id = new ArrayList<String>();
		Station_Name = new ArrayList<String>();
		Station_Url = new ArrayList<String>();
		Station_Photo = new ArrayList<String>();
		isfavorite = new ArrayList<String>();
		map = new HashMap<String, Integer>();

		db = new DatabaseHandler(context);

	}

	/**
	 * With no connection it shows a toast and leaves the lists and adapter as they were. Otherwise
	 * it empties the parallel lists and starts an asynchronous fetch whose callback fills them and
	 * radioList, with the progress bar shown while the request runs.
	 */
	public void drawlistView(Context context) {
		if (this.isNetworkAvailable(context)) {

			try {
				Station_Id.clear();
				Station_Name.clear();
				Station_Url.clear();
				Station_Photo.clear();
				isfavorite.clear();
				map.clear();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			url = "http://radio-lists.example/json/music/usradio_radiolist.json";
			aq.progress(R.id.progressBar1).ajax(url, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							super.callback(url, object, status);
							// A null object means the request failed, and the else branch toasts
							// the status code and message. Malformed JSON throws JSONException,
							// which is printed and leaves whatever rows were added before the
							// failure.
							if (object != null) {
								try {
									JSONArray jarray;
									if (object != null) {
										// radioList is shared with the list on screen, so it is
										// emptied only here, just before it is filled again.
										radioList.clear();
										// Expects an object "radio" holding an array "radiolist",
										// each entry having id, stationname, radiourl and photo; a
										// missing key throws JSONException.
										jarray = object.getJSONObject(
												"radio").getJSONArray(
												"radiolist");
										for (int i = 0; i < jarray.length(); i++) {
											JSONObject c = jarray
													.getJSONObject(i);
											String id = c.getString("id");
											Station_Id.add(id);
											System.out.println("Radio id : "
													+ id);
											String station_name = c.getString("stationname");
											Station_Name.add(station_name);
											System.out.println("Radio Station Name : "
													+ station_name);
											String radio_url = c.getString("radiourl");
											Station_Url.add(radio_url);
											System.out.println("Radio Url : "
													+ radio_url);
											String station_photo = c.getString("photo");
											Station_Photo.add(station_photo);
											System.out.println("Station pic url : " + station_photo);
											// One database lookup per station; the flag is stored
											// as the string "true" or "false", which getView and
											// the favourite click compare against.
											if (db.isFavorite(Station_Id.get(i))) {
												isfavorite.add("true");
												System.out.println("Value comming is true");
											} else {
												isfavorite.add("false");
												System.out.println("Value comming is false");
											}

											StationGetterSetter rSetterGetter = new StationGetterSetter(
													Station_Name.get(i),
													Station_Url.get(i),
													Station_Photo.get(i),
													Station_Id.get(i),
													isfavorite.get(i));
											radioList.add(rSetterGetter);
											// For example, the third station, at index 2, stores
											// its URL mapped to 2; if two entries share a URL, the
											// later index replaces the earlier one.
											map.put(Station_Url.get(i), i);

										}
									}
									// The adapter is built only on the first successful load;
									// later loads reuse it and only ask it to redraw.
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									} else {
										adapter = new AllRadioStationAdapter(
												context);
										alphaInAnimationAdapter = new AlphaInAnimationAdapter(
												adapter);
										alphaInAnimationAdapter
												.setAbsListView(lv);
										// Reads the first visible row before the adapter is set
										// and restores it afterwards, so the list keeps its scroll
										// position.
										int currentPosition = lv
												.getFirstVisiblePosition();
										lv.setAdapter(alphaInAnimationAdapter);
										lv.setSelectionFromTop(currentPosition, 0);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								Toast.makeText(
										aq.getContext(),
										"Error:" + status.getCode()
												+ status.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					});

		} else {
			// getString reads the localized text from resources, so the fragment must be attached
			// when this runs.
			Toast.makeText(getActivity(),
					getString(R.string.no_internet), Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * Adapts the static radioList for the list view and keeps a private copy of the full list for
	 * search.
	 */
	public class AllRadioStationAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context context;
		String searchtext;
		/**
		 * Copy of radioList taken in the constructor; filter rebuilds radioList from it, so
		 * matches are always searched in the full set.
		 */
		private ArrayList<StationGetterSetter> arraylist;

		public AllRadioStationAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;

			this.arraylist = new ArrayList<StationGetterSetter>();
			this.arraylist.addAll(radioList);
		}

		/**
		 * The number of items in the list is determined by the number of items
		 * in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// Counts the shared radioList, so the row count follows each filter result.
			return radioList.size();
		}

		/**
		 * Rows are read straight from radioList in getView, so no item or id is supplied here.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Empties radioList and adds back every stored station whose lowercased name contains the
		 * text. With stored names "Jazz One" and "Rock Two", the text "ro" leaves only "Rock Two";
		 * an empty text restores both.
		 */
		public void filter(String searchtext) {
			this.searchtext = searchtext.toLowerCase(Locale.getDefault());
			radioList.clear();

			// The text passed in is already lowercased by the text watcher, which is why it is
			// used directly in contains.
			if (searchtext.length() == 0 || searchtext == null) {
				radioList.addAll(this.arraylist);
			} else {
				for (StationGetterSetter wp : this.arraylist) {
					if (wp.getStationName()
							.toLowerCase(Locale.getDefault()).contains(searchtext)) {
						radioList.add(wp);
					}
				}
			}
			// Tells the list to redraw at once so getCount and getView see the rebuilt radioList.
			notifyDataSetChanged();
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no
			// need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.radio_row, parent,
						false);

				// Creates a ViewHolder and store references to the two children
				// views.
				holder = new ViewHolder();
				holder.radioText = (TextView) convertView.findViewById(R.id.stationName);
				holder.radioText.setTypeface(tf_regular);
				holder.favorite = (ImageView) convertView.findViewById(R.id.favorite_icon);
				convertView.setTag(holder);
				
			} else {

				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();

			}
				// Each row's name and favourite state come from radioList at this position, which
				// after filtering is a position in the filtered list.
				String station_name = radioList.get(position).getStationName();
				System.out
						.println("Station Name inside Ajax Callback : " + station_name);
				aq.id(holder.radioText).text(station_name);
				new AQuery(convertView);
				String stationPic = radioList.get(position).getStationPictureUrl();
				System.out.println("Station Pic Url inside Ajax Callback : "
						+ stationPic);

				// Large screen layouts use the large icon drawables; every other size uses the
				// normal ones.
				if (radioList.get(position).getisfav() == "false") {
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
						holder.favorite.setImageResource(R.drawable.favorite_large_default);
					} else {
						holder.favorite.setImageResource(R.drawable.unfavorite);
					}
				} else {
					if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
						holder.favorite.setImageResource(R.drawable.favorite_large);
					} else {
						holder.favorite.setImageResource(R.drawable.favorite);
					}
				}

				// Flips the flag on the row's entry and swaps the icon at once, then persists the
				// change in a background task using favpos.
				holder.favorite.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (radioList.get(position).getisfav() == "false") {
							RelativeLayout rl = (RelativeLayout) v.getParent();
							ImageView b = (ImageView) rl
									.findViewById(R.id.favorite_icon);
							// favpos is a field, not a task argument, so a second tap before the
							// first task reads it would change which station that task stores.
							favpos = position;
							radioList.get(position).setisfav("true");
							if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
								b.setImageResource(R.drawable.favorite_large);
							} else {
								b.setImageResource(R.drawable.favorite);
							}
							new MakeFavorite().execute();
						} else {
							RelativeLayout rl = (RelativeLayout) v.getParent();
							ImageView b = (ImageView) rl
									.findViewById(R.id.favorite_icon);
							favpos = position;
							radioList.get(position).setisfav("false");
							if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
								b.setImageResource(R.drawable.favorite_large_default);
							} else {
								b.setImageResource(R.drawable.unfavorite);
							}
							new MakeUnFavorite().execute();
						}
					}
				});

			// Opens the player for the tapped row, sending the station URL, its full-list index
			// and all four full lists.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent playintent = new Intent(getActivity(),
							PlayStation.class);
					playintent.putExtra("play_url", radioList
							.get(position).getStationUrl());
					// map turns the row's URL into its index in the full list; for example, if the
					// search shows only the full list's third station, row 0 sends 2.
					playintent.putExtra("clicked_position", map.get(radioList.get(position)
							.getStationUrl()));
					playintent.putStringArrayListExtra("url_array",
							(ArrayList<String>) Station_Url);
					playintent.putStringArrayListExtra("station_id_array",
							(ArrayList<String>) Station_Id);
					playintent.putStringArrayListExtra("station_pic_url",
							(ArrayList<String>) Station_Photo);
					playintent.putStringArrayListExtra("station_name",
							(ArrayList<String>) Station_Name);
					startActivity(playintent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Stores radioList.get(favpos) in the favourites table off the main thread, with a progress
	 * dialog that cannot be cancelled shown until the insert ends.
	 */
	public class MakeFavorite extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Wait...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Opens a separate database handler on the background thread instead of using the
			// fragment's db field.
			DatabaseHandler db = new DatabaseHandler(getActivity());
			Log.d("Insert: ", "Inserting ..");
			db.addStation(radioList.get(favpos));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Broadcasts that the favourite list changed, so other screens that listen for this
			// action can reload.
			Intent broadcastIntent = new Intent(
					"com.fenlevio.tuneinus.action.RadioStationAdded");
			getActivity().sendBroadcast(broadcastIntent);
			Toast.makeText(getActivity(), "Successfully added in Favorite List",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Removes radioList.get(favpos) from the favourites table off the main thread, with the same
	 * blocking dialog as MakeFavorite.
	 */
	final class MakeUnFavorite extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Wait...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			DatabaseHandler db = new DatabaseHandler(getActivity());
			Log.d("Insert: ", "Inserting ..");
			db.deleteStationId(radioList.get(favpos));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Sends the same action as MakeFavorite, so listeners reload after a removal as well.
			Intent broadcastIntent = new Intent("com.fenlevio.tuneinus.action.RadioStationAdded");
			getActivity().sendBroadcast(broadcastIntent);
			Toast.makeText(getActivity(),
					"Successfully deleted from Favorite List",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs the adapter's filter after every change to the search text, including the clear on
	 * collapse; before the first download has made the adapter it does nothing.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
				int arg2, int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field editsearch rather than the Editable, and lowercases it with the
			// default locale, the same locale filter uses on station names.
			String text = editsearch.getText().toString()
					.toLowerCase(Locale.getDefault());
			try {
				if (adapter != null) {
					adapter.filter(text);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}
