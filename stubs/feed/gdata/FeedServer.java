package gdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the video feed server that MainActivity queries (the old public feed API no longer
 * answers). It runs on 127.0.0.1 and becomes the JVM's HTTP proxy, so the app's feed URL stays as
 * it is. GET /feeds/api/videos searches catalogue.tsv beside this file (q, orderby, time,
 * max-results, start-index) and answers an Atom feed; GET /vi/ID/N.png serves a generated
 * thumbnail.
 */
public class FeedServer {
	private static class Video {
		String id, title, author;
		int seconds, days;
		long views;
		double rating;
		boolean stream;
	}

	private final List<Video> catalogue = new ArrayList<>();
	private final HttpServer server;

	/** Starts the server on a free port and points the JVM's HTTP proxy at it. */
	public static FeedServer start() throws IOException {
		FeedServer feed = new FeedServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(feed.server.getAddress().getPort()));
		return feed;
	}

	private FeedServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/feed/gdata/catalogue.tsv"))) {
			if (line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			Video v = new Video();
			v.id = f[0];
			v.title = f[1];
			v.author = f[2];
			v.seconds = Integer.parseInt(f[3]);
			v.days = Integer.parseInt(f[4]);
			v.views = Long.parseLong(f[5]);
			v.rating = Double.parseDouble(f[6]);
			v.stream = f[7].equals("1");
			catalogue.add(v);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		byte[] body;
		String type;
		if (path.equals("/feeds/api/videos")) {
			body = feed(query(exchange.getRequestURI().getRawQuery()), host).getBytes(StandardCharsets.UTF_8);
			type = "application/atom+xml; charset=UTF-8";
		} else if (path.startsWith("/vi/")) {
			body = thumbnail(path);
			type = "image/png";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private String feed(Map<String, String> params, String host) {
		// A video matches only when each lowercased query word occurs in its title; the real
		// YouTube feed searched other video metadata too, such as descriptions and keywords.
		String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		int maxDays;
		switch (params.getOrDefault("time", "all_time")) {
		case "today": maxDays = 1; break;
		case "this_week": maxDays = 7; break;
		case "this_month": maxDays = 30; break;
		default: maxDays = Integer.MAX_VALUE;
		}
		List<Video> found = new ArrayList<>();
		for (Video v : catalogue) {
			boolean match = v.days < maxDays;
			for (String word : words)
				match &= v.title.toLowerCase(Locale.ROOT).contains(word);
			if (match)
				found.add(v);
		}
		// Order "relevance", and any unknown order, keeps the catalogue file's order, where the
		// real feed ranked by its own relevance.
		switch (params.getOrDefault("orderby", "relevance")) {
		case "published": found.sort(Comparator.comparingInt(v -> v.days)); break;
		case "viewCount": found.sort(Comparator.comparingLong((Video v) -> v.views).reversed()); break;
		case "rating": found.sort(Comparator.comparingDouble((Video v) -> v.rating).reversed()); break;
		default: // the catalogue is listed by relevance
		}
		int start = Integer.parseInt(params.getOrDefault("start-index", "1")) - 1;
		// Any max-results value is accepted here, while the real feed rejected values above 50.
		int max = Integer.parseInt(params.getOrDefault("max-results", "25"));
		List<Video> page = found.subList(Math.min(start, found.size()), Math.min(start + max, found.size()));

		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
				+ " xmlns:gd='http://schemas.google.com/g/2005' xmlns:yt='http://gdata.youtube.com/schemas/2007'>\n"
				+ "<title type='text'>Videos</title>\n");
		for (Video v : page) {
			String self = "http://" + host + "/feeds/api/videos/" + v.id;
			xml.append("<entry>\n<id>").append(self).append("</id>\n")
				.append("<title type='text'>").append(v.title).append("</title>\n")
				.append("<link rel='self' type='application/atom+xml' href='").append(self).append("'/>\n")
				.append("<author><name>").append(v.author).append("</name></author>\n<media:group>\n");
			if (v.stream)
				xml.append("<media:content url='rtsp://").append(host).append("/").append(v.id)
					.append("/video.3gp' type='video/3gpp' yt:format='6' duration='").append(v.seconds).append("'/>\n");
			for (int n = 0; n < 2; n++)
				xml.append("<media:thumbnail url='http://").append(host).append("/vi/").append(v.id).append("/")
					.append(n).append(".png' width='120' height='90'/>\n");
			xml.append("<yt:duration seconds='").append(v.seconds).append("'/>\n</media:group>\n")
				.append("<gd:rating average='").append(v.rating).append("' max='5' min='1'/>\n")
				.append("<yt:statistics viewCount='").append(v.views).append("'/>\n</entry>\n");
		}
		return xml.append("</feed>\n").toString();
	}

	/** A 120x90 image in a colour of its own for each video. */
	private static byte[] thumbnail(String path) throws IOException {
		// The real feed's thumbnails were JPEG frames from the video; this stub returns a flat PNG
		// whose hue comes from the path's hash.
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
