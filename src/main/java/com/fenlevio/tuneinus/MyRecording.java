/*
 * Lists the audio files in the TuneinUS folder on external storage, newest first, each with its
 * length, and plays one at a time through a single shared MediaPlayer. onCreateView must run
 * before displayListView, because it creates the ListView, the lists and the player that
 * displayListView fills and wraps. displayListView rebuilds parallel lists and searchArray, then
 * stacks MyRecordingAdapter under a fade-in adapter and a swipe-to-delete undo adapter. Tapping a
 * row's button toggles that row's playing flag, resets the icon of the row tapped before it using
 * clicked_pos and counter, and starts or stops the player. A finished swipe calls deleteItem,
 * which removes the file and keeps list, searchArray, pos and clicked_pos aligned.
 */
package com.fenlevio.tuneinus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "ValidFragment", "NewApi" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class MyRecording extends SherlockFragment implements
		ContextualUndoAdapter.DeleteItemCallback {

	// Static, so one player is shared by every instance of the class; it is null after a release
	// until startPlaying creates the next.
	static MediaPlayer mediaPlayer;
	// Files in display order; index i is the same recording as adapter row i and searchArray entry
	// i, which startPlaying relies on.
	File[] list;
	AQuery aq;
	static ListView lv;
	// A position is appended on every tap and never cleared here, so the list grows for the
	// fragment's lifetime.
	List<Integer> clicked_pos;
	List<Integer> album_art;
	List<String> recordinName;
	List<String> filelength;
	List<Boolean> recordplay;
	MyRecordingAdapter adapter;
	// pos is the swiped row, set in onViewSwiped and read by MyCountDown while the undo bar counts
	// down.
	int clickedPosition, pos;
	// Stays -1 until the first tap sets it to 0; after n taps it is n-1, so
	// clicked_pos.get(counter - 1) is the tap before the latest.
	int counter = -1;
	boolean isPlaying = false;
	ArrayList<DownloadSetterGetter> searchArray = new ArrayList<DownloadSetterGetter>();
	AlphaInAnimationAdapter alphaInAnimationAdapter;
	static Typeface tf_regular;
	static Typeface tf_light;
	TextView swipe_message;
	boolean mStartPlaying = true;
	// A value of 1 means no tap has happened yet.
	int turn = 1;

	public MyRecording(Context mTx) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onActivityCreated, so on first display the list is built
		// twice; any exception is only printed.
		try {
			displayListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("OnResume on Recording class executed.");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.my_recording, null);
		String fontPath_black = "RobotoCondensed-Regular.ttf";
		String fontPath_light = "RobotoCondensed-Light.ttf";
		// Static so the adapter's rows can apply the fonts without holding the view.
		tf_regular = Typeface.createFromAsset(v.getContext().getAssets(),
				fontPath_black);
		tf_light = Typeface.createFromAsset(v.getContext().getAssets(),
				fontPath_light);
		lv = (ListView) v.findViewById(R.id.listview_recording);

		View view = inflater.inflate(R.layout.delete_row_text, null);
		swipe_message = (TextView) view.findViewById(R.id.swipe_message);
		swipe_message.setTypeface(tf_light);
		// The footer is added before any setAdapter call, which older list views require.
		lv.addFooterView(view);

		aq = new AQuery(getActivity());
		recordinName = new ArrayList<String>();
		recordplay = new ArrayList<Boolean>();
		clicked_pos = new ArrayList<Integer>();
		filelength = new ArrayList<String>();
		album_art = new ArrayList<Integer>();
		// The first player holds no data, so isPlaying is false and PauseMediaPlayer does nothing
		// until startPlaying has run.
		mediaPlayer = new MediaPlayer();

		return v;
	}

	// Releases the player only while it plays, then, if more than one tap is recorded, resets the
	// icon and flag of the latest tapped row. A row scrolled off screen gives a null child and the
	// error is caught; with a single recorded tap the row is left unchanged.
	public void PauseMediaPlayer() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.release();
					mediaPlayer = null;
					if (clicked_pos.size() > 1) {
						int firstPosition = lv.getFirstVisiblePosition();
						final View v = lv.getChildAt(clicked_pos.get(counter)
								- firstPosition);
						try {
							ImageView someImageView = (ImageView) v
									.findViewById(R.id.recording_play_pause);
							someImageView.setImageResource(R.drawable.play);
							notifyAll();
						} catch (Exception e) {
							e.printStackTrace();
						}
						searchArray.get(clicked_pos.get(counter)).setPlaying(
								false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		displayListView();
	}

	public void displayListView() {
		String RootDir = Environment.getExternalStorageDirectory()
				+ File.separator + "TuneinUS";
		File record = new File(RootDir);

		// listFiles returns null when the folder is missing or is not a directory, which skips the
		// whole rebuild.
		if (record.listFiles() != null) {
			list = record.listFiles();
			// newest recordings first
			Arrays.sort(list, new Comparator<File>() {
				public int compare(File o1, File o2) {

					// Equal timestamps return 0, and Arrays.sort on objects is stable, so such
					// files keep the order listFiles gave them.
					if (o1.lastModified() > o2.lastModified()) {
						return -1;
					} else if (o1.lastModified() < o2.lastModified()) {
						return 1;
					} else {
						return 0;
					}
				}

			});

			// Clearing first keeps repeated calls from appending duplicate rows.
			recordinName.clear();
			recordplay.clear();
			filelength.clear();
			album_art.clear();
			searchArray.clear();
			for (int i = 0; i < list.length; i++) {
				recordinName.add(list[i].getName());
				filelength.add(getFileDuration(list[i]));
				recordplay.add(false);
				album_art.add(R.drawable.rcrd_active);
				// The entry is built from the values just added at index i, so every parallel list
				// stays index-aligned with list.
				DownloadSetterGetter recording = new DownloadSetterGetter(
						recordinName.get(i), filelength.get(i),
						recordplay.get(i), album_art.get(i));
				searchArray.add(recording);
			}

			// The field is replaced on every refresh; onCompletion and deleteItem use whichever
			// adapter is current.
			adapter = new MyRecordingAdapter(getActivity());
			alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
			alphaInAnimationAdapter.setAbsListView(lv);
			// setAdapter resets the scroll. The first visible row is read before it and restored
			// after each setAdapter, so a refresh from onResume keeps the user's place.
			int currentPosition = lv.getFirstVisiblePosition();
			lv.setAdapter(alphaInAnimationAdapter);
			lv.setSelectionFromTop(currentPosition, 0);
			// Swiped rows show an undo bar for 3000 ms; this fragment receives deleteItem when it
			// expires, and MyCountDown supplies the bar's text.
			final ContextualUndoAdapter cadapter = new ContextualUndoAdapter(
					alphaInAnimationAdapter, R.layout.undo_row,
					R.id.undo, 3000, R.id.text, this, new MyCountDown()) {
				@Override
				public void onViewSwiped(long dismissViewItemId, int dismissPosition) {
					// The undo bar names the swiped row; deleteItem keeps pos on it.
					pos = dismissPosition;
					super.onViewSwiped(dismissViewItemId, dismissPosition);
				}
			};
			cadapter.setAbsListView(lv);
			lv.setAdapter(cadapter);
			lv.setSelectionFromTop(currentPosition, 0);

		} else
			System.out.println("Error : No such directory exists");
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private String getFileDuration(File file) {
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		String time = "-:-";
		try {
			// An empty header map is passed because the path is a local file.
			metaRetriever.setDataSource(file.getAbsolutePath(),
					new HashMap<String, String>());
		} catch (Exception e) {
			try {
				metaRetriever.release();
			} catch (IOException e1) {
			}
			return time;
		}
		String duration = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		if (duration == null) {
			// So does a file whose metadata has no duration.
			try {
				metaRetriever.release();
			} catch (IOException e) {
			}
			return time;
		}
		Log.v("time", duration);
		long dur = Long.parseLong(duration);
		// The remainder after whole minutes, in whole seconds; milliseconds are dropped, not
		// rounded.
		String seconds = String.valueOf((dur % 60000) / 1000);
		Log.v("seconds", seconds);
		String minutes = String.valueOf(dur / 60000);
		if (minutes.length() == 1)
			minutes = "0" + minutes;
		time = minutes + ":" + seconds;
		if (seconds.length() == 1) {
			time = minutes + ":" + "0" + seconds;
		} else {
			time = minutes + ":" + seconds;
		}
		Log.v("minutes", minutes);

		try {
			metaRetriever.release();
		} catch (IOException e) {
		}
		return time;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Rows are drawn straight from searchArray, and each row's id is its position.
	public class MyRecordingAdapter extends BaseAdapter {
		LayoutInflater minflator;
		Context context;

		public MyRecordingAdapter(Context context) {
			minflator = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return searchArray.size();
		}

		@Override
		public Object getItem(int position) {
			return searchArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			clickedPosition = position;
			ViewHolder holder;
			// New rows inflate the layout and cache their views in a ViewHolder; recycled rows
			// reuse the cached ones.
			if (convertView == null) {
				convertView = minflator.inflate(R.layout.recording_row, null);
				holder = new ViewHolder();
				holder.recording_name = (TextView) convertView
						.findViewById(R.id.recording_name);
				holder.recording_name.setTypeface(tf_regular);
				holder.recording_size = (TextView) convertView
						.findViewById(R.id.recording_size);
				holder.recording_size.setTypeface(tf_light);
				holder.play_pause = (ImageView) convertView
						.findViewById(R.id.recording_play_pause);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon is set from the row's flag every time, so a recycled view never keeps
			// another row's icon.
			if (searchArray.get(position).getPlaying())
				aq.id(holder.play_pause).image(R.drawable.pause);
			else
				aq.id(holder.play_pause).image(R.drawable.play);

			aq.id(holder.recording_size).text(
					searchArray.get(position).getDuration());

			aq.id(holder.recording_name).text(
					searchArray.get(position).getSongName());

			final ViewHolder holder1 = holder;
			// Each getView attaches a new listener bound to this row's position.
			holder.play_pause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					System.out.println("is playing status : "
							+ PlayStationService.playpause);

					// The first tap starts counter at 0; each later tap increments it, keeping it
					// at clicked_pos.size() - 1.
					if (turn == 1) {
						turn++;
						counter = 0;

					} else {
						counter++;

					}
					System.out.println("counter was : " + counter);

					clicked_pos.add(position);
					System.out.println("value stored in clicked pos array : "
							+ clicked_pos);
					// While the radio plays, the PLAY action is sent to PlayStationService and
					// TabRadio.radioPlaying is cleared before the recording is handled.
					if (PlayStation.isRadioPlaying) {
						Intent i = new Intent(getActivity(),
								PlayStationService.class);
						i.setAction("com.fenlevio.tuneinus.action.PLAY");
						TabRadio.radioPlaying = false;
						context.startService(i);

					}
					// The row was playing: the previous tapped row is reset, then this row is set
					// to stop.
					if (searchArray.get(position).getPlaying()) {
						if (clicked_pos.size() > 1) {
							int firstPosition = lv.getFirstVisiblePosition();
							// Child views are indexed from the first visible row, so a position
							// off screen gives null and the error is caught.
							View v1 = lv.getChildAt(clicked_pos
									.get(counter - 1) - firstPosition);
							try {
								ImageView someImageView = (ImageView) v1
										.findViewById(R.id.recording_play_pause);
								someImageView
										.setImageResource(R.drawable.play);
								imageview = someImageView;
							} catch (Exception e) {
								e.printStackTrace();

							}
							searchArray.get(clicked_pos.get(counter - 1))
									.setPlaying(false);

						}
						searchArray.get(position).setPlaying(false);
						aq.id(holder1.play_pause).image(R.drawable.play);
						// The flag is now false, so onPlay calls stopPlaying.
						onPlay(searchArray.get(position).getPlaying(),
								holder1.play_pause, position);
					} else {
						if (clicked_pos.size() > 1) {
							int firstPosition = lv.getFirstVisiblePosition();
							final View v1 = lv.getChildAt(clicked_pos
									.get(counter - 1) - firstPosition);
							try {
								((ImageView) v1
										.findViewById(R.id.recording_play_pause))
										.setImageResource(R.drawable.play);
							} catch (Exception e) {
								e.printStackTrace();
							}
							searchArray.get(clicked_pos.get(counter - 1))
									.setPlaying(false);
						}
						// The row was idle: the previous tapped row is reset, then this row is
						// marked playing and started.
						searchArray.get(position).setPlaying(true);
						aq.id(holder1.play_pause).image(R.drawable.pause);
						onPlay(searchArray.get(position).getPlaying(),
								holder1.play_pause, position);
					}
				}

				private void onPlay(boolean start, ImageView play_pause,
						int position) {
					if (start) {
						startPlaying(play_pause, position);
					} else {
						stopPlaying();
					}

				}

				// Releases only a playing player; a player that has finished or holds no data
				// stays as it is.
				private void stopPlaying() {
					try {
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// prepare() is synchronous, so start() can follow it directly.
				private void startPlaying(final ImageView play_pause,
						final int position) {
					try {
						// Any earlier player is released here. A new player is always created
						// before setDataSource.
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(list[position]
								.getAbsolutePath());

						mediaPlayer.prepare();
						mediaPlayer.start();
						// The listener is attached after start(); on completion only the flag
						// changes, and the row redraws through notifyDataSetChanged.
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										searchArray.get(position).setPlaying(
												false);
										// The row is redrawn from its flag, wherever it is now.
										adapter.notifyDataSetChanged();
									}
								});

					} catch (IOException e) {
						Log.e("My Recording : ", "prepare() failed");
						// Nothing plays: the player is freed and the row shows play again.
						mediaPlayer.release();
						mediaPlayer = null;
						searchArray.get(position).setPlaying(false);
						play_pause.setImageResource(R.drawable.play);
					}
				}

			});

			return convertView;
		}

		/**
		 * Only searchArray shrinks here; deleteItem shrinks list to match.
		 */
		public void remove(int position) {
			searchArray.remove(position);
			notifyDataSetChanged();
		}

	}

	// Caches a row's views so a recycled row needs no findViewById calls.
	static class ViewHolder {
		TextView recording_name;
		ImageView play_pause;
		TextView recording_size;
	};

	// Shows the swiped row's name while time is left. Math.ceil makes 2500 ms show as 3 and 1 ms
	// as 1, so the name stays until exactly 0.
	public class MyCountDown implements ContextualUndoAdapter.CountDownFormatter {

		@Override
		public String getCountDownString(long millisLeft) {
			int seconds = (int) Math.ceil(millisLeft / 1000.0);
			return (seconds > 0 ? searchArray.get(pos).getSongName()
					: "Deleted Successfully.");
		}
	}

	// Holds the last icon reset in the playing branch of the row click.
	static ImageView imageview;

	// Runs when a swipe's undo time expires. pos and clicked_pos are adjusted before list shrinks,
	// because the check uses the old list.length. Example: with 5 files, deleting row 1 turns a
	// stored 2 into 1, and deleting row 4 turns a stored 4 into 3.
	@Override
	public void deleteItem(int position) {
		// getCountDownString reads pos to show the name of the row in the undo bar. A row deleted
		// above it moves it up by one.
		if (position < pos)
			pos--;
		// Stored clicks below the deleted row move up with their rows, and one on a deleted last
		// row moves to the new last row.
		for (int i = 0; i < clicked_pos.size(); i++)
			if (clicked_pos.get(i) > position || clicked_pos.get(i) == list.length - 1)
				clicked_pos.set(i, clicked_pos.get(i) - 1);
		// The file on disk is deleted before its entry leaves the array.
		File recording = new File(list[position].getAbsolutePath());
		recording.delete();
		// keep the file array aligned with the adapter rows
		List<File> remaining = new ArrayList<File>(Arrays.asList(list));
		remaining.remove(position);
		list = remaining.toArray(new File[remaining.size()]);
		// Drops the searchArray entry and notifies the list, so the rows match the new list array.
		adapter.remove(position);

	}

}
