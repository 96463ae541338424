/*
 * An Android screen that plays a radio station chosen on an earlier screen and lets the user step
 * through a station list, pause, record and mark favorites. onCreate takes four index-aligned
 * lists (stream URLs, picture URLs, names, ids) from the intent, wires the buttons, and sends
 * intents with a URL or PLAY action to PlayStationService to start or toggle playback. The static
 * flags isRadioPlaying and isRecording are read here; next, previous and pause are refused while
 * recording is on. Stopping a recording copies a fixed mp3 from external storage into a TuneinUS
 * folder named by date, and favorites are saved by an AsyncTask that then sends broadcasts.
 */
package com.fenlevio.tuneinus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PlayStation extends SherlockActivity
{
	/**
	 * Static fields are shared by all instances, so each onCreate replaces them with the views of
	 * the newest layout.
	 */
	static TextView status1, status2, status3;
	ImageButton play_pause, next, previous;

	static boolean isRecording = false;
	static boolean isRadioPlaying = false;
	static boolean isPlaying = false;
	
	ActionBar bar;

	/**
	 * counter is the list index of the station now playing; every next and previous handler moves
	 * it and copies it into position.
	 */
	int counter = 0, clicked_station_position;
	String clicked_station_url;

	static int position;

	private ProgressDialog pDialog;

	/**
	 * Both are refreshed whenever a station is started or changed, so they always describe the
	 * station at position.
	 */
	static String station_image_url;
	static String station_name;

	/**
	 * These lists are parallel: one index means the same station in each. Next and previous bound
	 * the index by stationUrl.size() and use it on the other lists too, so all must be at least
	 * that long.
	 */
	List<String> stationUrl;
	List<String> stationPicUrl;
	List<String> stationName;
	List<String> Station_Id;
	List<String> isfavorite;

	DatabaseHandler db;
	AQuery aq;

	boolean blinking = false;

	TextView blinkingText;

	ImageView stationBanner;

	String sourceDir;
	Context context = this;

	static Typeface tf_regular, tf_light;
	
	private InterstitialAd interstitial;
	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playstation);
		loadMmediaAds();
		
		// When AllRadio.containorboolean is false, any running BASS stream is freed before a new
		// one starts; when true, playback is kept and the flag is reset further down.
		if (AllRadio.containorboolean)
		{
		}
		else
		{
			BASS.BASS_Free();
		}

		// Font path
		String fontPath_black = "RobotoCondensed-Regular.ttf";
		String fontPath_light = "RobotoCondensed-Light.ttf";

		// Loading Font Face
		tf_regular = Typeface.createFromAsset(this.getAssets(), fontPath_black);
		tf_light = Typeface.createFromAsset(this.getAssets(), fontPath_light);

		blinkingText = (TextView) findViewById(R.id.recordingText);
		blinkingText.setVisibility(View.INVISIBLE);

		try
		{
			loadMmediaAds();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

			// Progress dialog
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Wait...");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);

		aq = new AQuery(this);

		// Getting values from last activity through intent

		try
		{
			// On a new instance these fields are still null, so clear() throws and the empty catch
			// absorbs it; the lists are then replaced from the intent just below.
			stationUrl.clear();
			stationPicUrl.clear();
			stationName.clear();
			Station_Id.clear();
		}
		catch (Exception e)
		{
		}

		clicked_station_url = getIntent().getStringExtra("play_url");
		// Falls back to index 0 if the caller passed no position.
		clicked_station_position = getIntent().getIntExtra("clicked_position", 0);

		stationUrl = getIntent().getStringArrayListExtra("url_array");
		stationPicUrl = getIntent().getStringArrayListExtra("station_pic_url");
		stationName = getIntent().getStringArrayListExtra("station_name");
		Station_Id = getIntent().getStringArrayListExtra("station_id_array");

		// The counter drives next and previous. The static position is also read by MakeFavorite
		// to store the station shown.
		counter = clicked_station_position;
		position = clicked_station_position;

		isfavorite = new ArrayList<String>();

		// Get all Starting Stuff Down Here

		play_pause = (ImageButton) findViewById(R.id.button_play);
		next = (ImageButton) findViewById(R.id.btn_next);
		previous = (ImageButton) findViewById(R.id.btn_previous);

		stationBanner = (ImageView) findViewById(R.id.image_below);
		status1 = (TextView) findViewById(R.id.status1);
		status1.setTypeface(tf_light);

		status2 = (TextView) findViewById(R.id.status2);
		status2.setTypeface(tf_light);

		status3 = (TextView) findViewById(R.id.status3);
		status3.setTypeface(tf_light);

		// Get all Starting Stuff Stops Here

		// Setting Custom Action Bar
		bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);

		// ActionBar
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

		TextView title = (TextView) findViewById(titleId);

		if (titleId > 0 && title != null)
		{

			title.setTextColor(Color.WHITE);
			title.setTextSize(20);
			title.setTypeface(tf_regular);
		}

		// stationName must hold an entry at position, otherwise onCreate throws here.
		bar.setTitle(stationName.get(position));
		bar.show();

		// To manage play and pause on button click
		play_pause.setBackgroundResource(R.drawable.pause);

		play_pause.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isRecording)
				{
					Toast.makeText(PlayStation.this, "Please Stop Recording to pause this station.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					try
					{
						// The icon is picked from isRadioPlaying before the intent goes out; the
						// same PLAY action is sent either way, so the service decides what that
						// request does.
						if (isRadioPlaying)
						{
							play_pause.setBackgroundResource(R.drawable.play);
							v.refreshDrawableState();
						}
						else
						{
							play_pause.setBackgroundResource(R.drawable.pause);
							v.refreshDrawableState();
						}

						Intent i = new Intent(PlayStation.this, PlayStationService.class);
						i.setAction("com.fenlevio.tuneinus.action.PLAY");
						startService(i);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});

		// To manage next functionality

		next.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isRecording)
				{
					Toast.makeText(PlayStation.this, "Please Stop Recording to go next.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Wraps to the first station after the last: with 5 stations and counter 4,
					// counter becomes 0 and index 0 is played. On the normal path counter is
					// advanced after the try, even if starting the service failed.
					if (counter < stationUrl.size() - 1)
					{
						// Freeing BASS and stopping the service before the new start request keeps
						// a single stream running.
						BASS.BASS_Free();

						stopService(new Intent(PlayStation.this, PlayStationService.class));

						try
						{
							Intent i = new Intent(PlayStation.this, PlayStationService.class);
							Uri data = Uri.parse(stationUrl.get(counter + 1));
							i.setData(data);
							i.setAction("com.fenlevio.tuneinus.action.URL");

							startService(i);

							System.out.println("Service Started Successfully .");

							aq.id(stationBanner).image(stationPicUrl.get(counter + 1));

							position = counter + 1;

							station_image_url = stationPicUrl.get(position);
							station_name = stationName.get(position);

							bar.setTitle(stationName.get(position));
						}
						catch (Exception e)
						{
							System.out.println("Service does not Started Successfully .");
							e.printStackTrace();
						}
						counter++;
					}
					else
					{
						counter = 0;

						BASS.BASS_Free();

						stopService(new Intent(PlayStation.this, PlayStationService.class));

						try
						{
							Intent i = new Intent(PlayStation.this, PlayStationService.class);
							Uri data = Uri.parse(stationUrl.get(counter));
							i.setData(data);
							i.setAction("com.fenlevio.tuneinus.action.URL");

							startService(i);

							System.out.println("Service Started Successfully .");

							aq.id(stationBanner).image(stationPicUrl.get(counter));

							position = counter;

							station_image_url = stationPicUrl.get(position);
							station_name = stationName.get(position);

							bar.setTitle(stationName.get(position));

						}
						catch (Exception e)
						{
							System.out.println("Service does not Started Successfully .");
							e.printStackTrace();
						}
					}
				}
			}
		});

		// To manage previous functionality
		previous.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isRecording)
				{
					Toast.makeText(PlayStation.this, "Please Stop Recording to go previous", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Wraps backwards: with 5 stations and counter 0, counter becomes 4. Unlike
					// next, these calls are not in a try, so an error here reaches the caller.
					if (counter > 0)
					{
						BASS.BASS_Free();

						stopService(new Intent(PlayStation.this, PlayStationService.class));

						/*
						 * for play station image from previous station url
						 */
						aq.id(stationBanner).image(stationPicUrl.get(counter - 1));

						/*
						 * for play station from previous url
						 */

						System.out.println("Next Station Url : " + stationUrl.get(counter - 1));

						Intent i = new Intent(PlayStation.this, PlayStationService.class);
						Uri data = Uri.parse(stationUrl.get(counter - 1));
						i.setData(data);
						i.setAction("com.fenlevio.tuneinus.action.URL");
						startService(i);

						position = counter - 1;

						System.out.println("Service Started Successfully .");

						station_image_url = stationPicUrl.get(position);
						station_name = stationName.get(position);

						bar.setTitle(stationName.get(position));

						counter--;
					}
					else
					{
						counter = stationUrl.size() - 1;

						BASS.BASS_Free();

						stopService(new Intent(PlayStation.this, PlayStationService.class));

						/*
						 * for play station image from previous station url
						 */
						aq.id(stationBanner).image(stationPicUrl.get(counter));

						/*
						 * for play station from previous url
						 */

						System.out.println("Next Station Url : " + stationUrl.get(counter));

						Intent i = new Intent(PlayStation.this, PlayStationService.class);
						Uri data = Uri.parse(stationUrl.get(counter));
						i.setData(data);
						i.setAction("com.fenlevio.tuneinus.action.URL");
						startService(i);

						position = counter;
						System.out.println("Service Started Successfully .");
						station_image_url = stationPicUrl.get(position);
						station_name = stationName.get(position);
						bar.setTitle(stationName.get(position));
					}
				}
			}
		});

		// When the flag is set, playback already running is left alone and the flag is cleared, so
		// the next creation starts the clicked station.
		if (AllRadio.containorboolean)
		{
			AllRadio.containorboolean = false;
		}
		else
		{
			/**
			 * Start Service for playing the selected station.
			 */

			try
			{
				Intent i = new Intent(PlayStation.this, PlayStationService.class);
				Uri data = Uri.parse(clicked_station_url);
				i.setData(data);
				i.setAction("com.fenlevio.tuneinus.action.URL");

				startService(i);

				System.out.println("Service Started Successfully .");

				station_image_url = stationPicUrl.get(position);
				station_name = stationName.get(position);

				MyRecording mr = new MyRecording(context);
				mr.PauseMediaPlayer();
			}
			catch (Exception e)
			{
				System.out.println("Service does not Started Successfully .");
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Builds a fresh interstitial on each call and begins loading it; showIntertialAds is called
	 * straight after.
	 */
	private void createIntertialAds() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);		
		
	}

	
	private void loadMmediaAds() {
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.favorite_actionbar, menu);

		try
		{
			db = new DatabaseHandler(this);

			// Uses the position the screen was opened with, not the current one, so the check
			// reflects the first station even after next or previous. The favorite item is removed
			// when that station is already stored; any error is logged and the menu is still
			// shown.
			String stationid = Station_Id.get(clicked_station_position);

			boolean fav = db.isFavorite(stationid);

			if (fav)
			{

				menu.removeItem(R.id.fav_actionbar);
			}

			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{

		switch (item.getItemId())
		{
			case R.id.fav_actionbar:
				// The item is hidden and disabled at once, so a second tap cannot queue another
				// insert while the task runs.
				item.setEnabled(false);
				item.setVisible(false);
				dofavorite();
				break;
			case R.id.recording_actionbar:
				Recording(item);
				break;
			// Up in the action bar closes the screen.
			case android.R.id.home:
				finish();
			default:
				break;
		}

		return true;
	}

	/*
	 * For favorite Task
	 */

	private void dofavorite()
	{
		new MakeFavorite().execute();
	}

	/*
	 * Class for making station favorite
	 */

	public class MakeFavorite extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				pDialog.show();
			}
			catch (Exception e)
			{
				System.out.println("Error : Showing Dialog while making favorite");
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs off the UI thread and stores the station at the static position as it is when
			// the task runs, with the favorite value "true".
			DatabaseHandler db = new DatabaseHandler(PlayStation.this);
			Log.d("Insert: ", "Inserting ..");
			db.addStation(new StationGetterSetter(stationName.get(position), stationUrl.get(position),
					stationPicUrl.get(position), Station_Id.get(position), "true"));

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The dialog is dismissed before the two broadcasts that tell other screens the
			// favorites changed.
			pDialog.dismiss();

			Intent broadcastIntent = new Intent("com.fenlevio.tuneinus.action.RadioStationAdded");
			sendBroadcast(broadcastIntent);

			Toast.makeText(PlayStation.this, "Successfully added in Favorite List", Toast.LENGTH_SHORT).show();

			Intent broadcast = new Intent("com.fenlevio.tuneinus.action.RadioStationListRefreshed");
			sendBroadcast(broadcast);
		}
	}

	/*
	 * For Recording
	 */

	private void Recording(com.actionbarsherlock.view.MenuItem item)
	{
		// Recording is allowed only while isRadioPlaying is true. The first tap turns the flag on
		// and starts the blinking label; the next tap turns it off and moves the recorded file.
		if (isRadioPlaying)
		{
			if (isRecording == false)
			{

				isRecording = true;

				item.setIcon(R.drawable.recording);

				blinkingText.setVisibility(View.VISIBLE);
				blinking = true;

				blinkRecordingText();

			}
			else
			{
				/*
				 * Run intertial ads
				 */
				createIntertialAds();
				showIntertialAds();
				isRecording = false;
				blinking = false;
				blinkingText.setVisibility(View.INVISIBLE);

				item.setIcon(R.drawable.rcrd_deactive);

				// The source is a fixed file in external storage; the destination name comes from
				// Commons.getTodaysDate, inside a TuneinUS folder.
				sourceDir = Environment.getExternalStorageDirectory() + File.separator + "tuneinmexican.mp3";
				String destinationDir = Environment.getExternalStorageDirectory() + File.separator + "TuneinUS" + File.separator
						+ Commons.getTodaysDate() + ".mp3";

				// copied from source to destination
				File sourcefile = new File(sourceDir);
				File destination = new File(destinationDir);

				try
				{
					// Creates the TuneinUS folder if it does not exist, so the copy can open its
					// output file.
					destination.getParentFile().mkdirs();
					copyDirectory(sourcefile, destination);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					System.out.println("Error : error on moving recorded file");
					Toast.makeText(PlayStation.this, "Recording could not be saved to TuneinUS", Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			Toast.makeText(PlayStation.this, "Please Play any Station to Record.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void showIntertialAds() {
		// If the ad finishes loading later, the listener shows it; if it is already loaded, it is
		// shown at once.
		interstitial.setAdListener(new  AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitial.show();
			}
		});
		
		if(interstitial.isLoaded())
			interstitial.show();
		
	}

	/*
	 * For Blinking Recording Text
	 */

	private void blinkRecordingText()
	{
		// The Handler is created on the calling thread, here the UI thread, so the posted toggle
		// changes the view there. Each cycle starts a new thread that sleeps one second, flips
		// visibility once, and starts the next cycle while blinking is true; when blinking is
		// false the chain ends with the label hidden.
		final Handler handler = new Handler();

		Thread t = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				int timeToBlink = 1000;

				try
				{
					Thread.sleep(timeToBlink);
				}
				catch (Exception e)
				{
				}

				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						if (blinkingText.getVisibility() == View.VISIBLE)
						{
							blinkingText.setVisibility(View.INVISIBLE);
						}
						else
						{
							blinkingText.setVisibility(View.VISIBLE);
						}

						if (blinking)
						{
							blinkRecordingText();
						}
						else
						{
							blinkingText.setVisibility(View.INVISIBLE);
						}
					}
				});

			}
		});

		t.start();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// ends the blinking thread chain, which holds this activity
		blinking = false;
	}

	/*
	 * For Copying a recorded file or directory to the target location
	 * 
	 * @params SourceLocation, Targetlocation
	 */

	public void copyDirectory(File sourceLocation, File targetLocation) throws IOException
	{

		// Directories are mirrored recursively, creating each missing target folder; files are
		// copied in 1024-byte chunks until read returns no more bytes.
		if (sourceLocation.isDirectory())
		{
			if (!targetLocation.exists())
			{
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++)
			{
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		}
		else
		{

			// Both streams are closed however the copy ends.
			try (InputStream in = new FileInputStream(sourceLocation);
					OutputStream out = new FileOutputStream(targetLocation))
			{
				// Copy the bits from input stream to output stream
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
			}

			/*
			 * For Deleting the recording file after copying stops
			 */

			File f = new File(sourceDir);
			f.delete();

			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetLocation)));

			Toast.makeText(PlayStation.this, "Successfully Saved to TuneinUS", Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * To kill this activity on back pressed.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// finish() is called after the default back handling as well.
		finish();
	}
}
