/*
 * Stand-in for the station directory at http://radio-lists.example/ and its station streams, which
 * can't be reached from here. It listens on 127.0.0.1:80 (stubs/hosts maps the host name there)
 * and serves the station list from stubs/usradio_radiolist.json, a small picture for each
 * /photo/<id>.png and, for each /stream/<id>, an endless stream of 8 kHz 8-bit mono WAV audio
 * paced at its playing rate. Any other path answers 404.
 */
package radiolists;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StationServer {

	static final int RATE = 8000;
	static final String STATION_LIST = "stubs/usradio_radiolist.json";

	/** Starts the server in this process; stop it with stop(0). */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", StationServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try (OutputStream out = exchange.getResponseBody()) {
			if (path.equals("/json/music/usradio_radiolist.json")) {
				send(exchange, "application/json", Files.readAllBytes(new File(STATION_LIST).toPath()));
			} else if (path.matches("/photo/\\d+\\.png")) {
				send(exchange, "image/png", picture(Integer.parseInt(path.replaceAll("\\D", ""))));
			} else if (path.matches("/stream/\\d+")) {
				stream(exchange, Integer.parseInt(path.substring(8)));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	/** A solid 32x32 square whose colour follows the station id. */
	static byte[] picture(int id) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id * 0.17f) % 1f, 0.7f, 0.9f);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** A WAV header of the largest size, then a tone whose pitch follows the id, a tenth of a second at a time. */
	static void stream(HttpExchange exchange, int id) throws IOException, InterruptedException {
		exchange.getResponseHeaders().set("Content-Type", "audio/wav");
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(-1).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(-1);
		out.write(header.array());
		double pitch = 200 + 40 * (id % 10);
		byte[] block = new byte[RATE / 10];
		for (long sample = 0;; ) {
			for (int i = 0; i < block.length; i++, sample++)
				block[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * pitch * sample / RATE));
			out.write(block);
			out.flush();
			Thread.sleep(100);
		}
	}
}
