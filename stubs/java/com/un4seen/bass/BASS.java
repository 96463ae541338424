/*
 * Stand-in for the native BASS audio library (un4seen), which no registry serves. It holds only
 * the members this app calls. Its network side is real: a URL stream is opened over HTTP and a
 * thread hands each downloaded block to the DOWNLOADPROC until the stream is freed or the
 * download ends. Sound output is a device, so play, pause and volume only keep state.
 */
package com.un4seen.bass;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BASS {

	public static final int BASS_OK = 0;
	public static final int BASS_ERROR_FILEOPEN = 2;
	public static final int BASS_ERROR_HANDLE = 5;
	public static final int BASS_ERROR_INIT = 8;
	public static final int BASS_ERROR_ALREADY = 14;
	public static final int BASS_ERROR_NOPLAY = 24;

	public static final int BASS_ACTIVE_STOPPED = 0;
	public static final int BASS_ACTIVE_PLAYING = 1;
	public static final int BASS_ACTIVE_PAUSED = 3;

	public static final int BASS_ATTRIB_VOL = 2;

	/** Receives each downloaded block; buffer is null once the download has ended. */
	public interface DOWNLOADPROC {
		void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
	}

	private static boolean initialized;
	private static int nextHandle = 1;
	private static final Map<Integer, Stream> streams = new ConcurrentHashMap<Integer, Stream>();
	private static final ThreadLocal<Integer> error = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return BASS_OK;
		}
	};

	private static class Stream extends Thread {
		final InputStream in;
		final DOWNLOADPROC proc;
		final Object user;
		volatile int state = BASS_ACTIVE_STOPPED;
		volatile boolean freed;
		float volume = 1f;

		Stream(InputStream in, DOWNLOADPROC proc, Object user) {
			this.in = in;
			this.proc = proc;
			this.user = user;
			setDaemon(true);
		}

		@Override
		public void run() {
			byte[] block = new byte[4096];
			try {
				int n;
				while (!freed && (n = in.read(block)) > 0) {
					if (proc != null && !freed)
						proc.DOWNLOADPROC(ByteBuffer.wrap(block, 0, n).slice(), n, user);
				}
			} catch (IOException e) {
				// the connection dropped or was closed by BASS_StreamFree
			}
			state = BASS_ACTIVE_STOPPED;
			if (proc != null)
				proc.DOWNLOADPROC(null, 0, user);
		}

		void free() {
			freed = true;
			state = BASS_ACTIVE_STOPPED;
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private static boolean fail(int code) {
		error.set(code);
		return false;
	}

	private static boolean ok() {
		error.set(BASS_OK);
		return true;
	}

	public static int BASS_ErrorGetCode() {
		return error.get();
	}

	public static synchronized boolean BASS_Init(int device, int freq, int flags) {
		if (initialized)
			return fail(BASS_ERROR_ALREADY);
		initialized = true;
		return ok();
	}

	/** Frees every stream and the output. */
	public static synchronized boolean BASS_Free() {
		if (!initialized)
			return fail(BASS_ERROR_INIT);
		for (Stream s : streams.values())
			s.free();
		streams.clear();
		initialized = false;
		return ok();
	}

	/** Restarts the output; true only between BASS_Init and BASS_Free. */
	public static synchronized boolean BASS_Start() {
		return initialized ? ok() : fail(BASS_ERROR_INIT);
	}

	/** Connects to the URL (blocking) and returns a stream handle, or 0 with the error code set. */
	public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
		if (!BASS_Start())
			return 0;
		InputStream in;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			if (offset > 0)
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			in = connection.getInputStream();
		} catch (IOException | ClassCastException | IllegalArgumentException e) {
			fail(BASS_ERROR_FILEOPEN);
			return 0;
		}
		Stream stream = new Stream(in, proc, user);
		int handle;
		synchronized (BASS.class) {
			if (!initialized) {
				stream.free();
				fail(BASS_ERROR_INIT);
				return 0;
			}
			handle = nextHandle++;
			streams.put(handle, stream);
		}
		stream.start();
		ok();
		return handle;
	}

	public static boolean BASS_StreamFree(int handle) {
		Stream s = streams.remove(handle);
		if (s == null)
			return fail(BASS_ERROR_HANDLE);
		s.free();
		return ok();
	}

	public static boolean BASS_ChannelPlay(int handle, boolean restart) {
		Stream s = streams.get(handle);
		if (s == null)
			return fail(BASS_ERROR_HANDLE);
		s.state = BASS_ACTIVE_PLAYING;
		return ok();
	}

	public static boolean BASS_ChannelPause(int handle) {
		Stream s = streams.get(handle);
		if (s == null)
			return fail(BASS_ERROR_HANDLE);
		if (s.state != BASS_ACTIVE_PLAYING)
			return fail(BASS_ERROR_NOPLAY);
		s.state = BASS_ACTIVE_PAUSED;
		return ok();
	}

	public static int BASS_ChannelIsActive(int handle) {
		Stream s = streams.get(handle);
		return s == null ? BASS_ACTIVE_STOPPED : s.state;
	}

	public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
		Stream s = streams.get(handle);
		if (s == null)
			return fail(BASS_ERROR_HANDLE);
		if (attrib == BASS_ATTRIB_VOL)
			s.volume = value;
		return ok();
	}
}
