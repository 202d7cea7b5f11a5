// Stand-in for the servers Radio Napoli 24 reads: the station's web server (XML feeds, contact form,
// images and clips), its Shoutcast server (/radio and /radio/7.html) and Apple's iTunes search (/search).
// Serves the data files of stubs/station/www on 127.0.0.1; run from the project's root:
//   java stubs/station/StationServer.java [port]      (port 80 by default)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StationServer {
	static final Path WWW = Paths.get("stubs/station/www");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StationServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.out.println("station on http://127.0.0.1:" + port + "/");
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			// For /radio/7.html, this stub answers with fixed figures before the song title,
			// whereas a Shoutcast server fills that line with its live listener counts, status and
			// bitrate.
			if (path.equals("/palinsesto"))
				file(ex, "palinsesto-" + Integer.parseInt(query.get("id")) + ".xml");
			else if (path.equals("/contact"))
				contact(ex);
			else if (path.equals("/radio"))
				stream(ex);
			else if (path.equals("/radio/7.html"))
				send(ex, 200, "text/html", "<html><body>3,1,12,100,3,128," + nowPlaying() + "</body></html>");
			else if (path.equals("/search"))
				send(ex, 200, "text/javascript", search(query.getOrDefault("term", ""), ex.getRequestHeaders().getFirst("Host")));
			else
				file(ex, path.substring(1));
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", "Bad request: " + e);
		} finally {
			ex.close();
		}
	}

	static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return m;
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1);
		switch (ext) {
		case "xml": return "text/xml";
		case "png": return "image/png";
		case "mp3": return "audio/mpeg";
		case "mp4": return "video/mp4";
		default: return "text/plain";
		}
	}

	static void file(HttpExchange ex, String name) throws IOException {
		Path p = WWW.resolve(name).normalize();
		if (!p.startsWith(WWW) || !Files.isRegularFile(p)) {
			send(ex, 404, "text/plain", "Not found: " + name);
			return;
		}
		byte[] b = Files.readAllBytes(p);
		ex.getResponseHeaders().set("Content-Type", type(name));
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	// the contact form: nome and messaggio are required
	static void contact(HttpExchange ex) throws IOException {
		Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		System.out.println("contact: " + f);
		List<String> missing = new ArrayList<>();
		for (String k : new String[] { "nome", "messaggio" })
			if (f.getOrDefault(k, "").trim().isEmpty())
				missing.add(k);
		send(ex, 200, "text/html", missing.isEmpty() ? "Il tuo messaggio e' stato inviato con successo"
				: "Messaggio non inviato: manca " + String.join(", ", missing));
	}

	// the live channel: the audio file looped without end, at about 128 kbit/s
	static void stream(HttpExchange ex) throws IOException {
		byte[] audio = Files.readAllBytes(WWW.resolve("media/clip.mp3"));
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		try {
			for (int i = 0;; i = (i + 4000) % audio.length) {
				out.write(audio, i, Math.min(4000, audio.length - i));
				out.flush();
				Thread.sleep(250);
			}
		} catch (IOException | InterruptedException closed) {
			// the listener went away
		}
	}

	// the playlist's line for now: one song every three minutes
	static String nowPlaying() throws IOException {
		List<String> songs = Files.readAllLines(WWW.resolve("playlist.txt"), StandardCharsets.UTF_8);
		return songs.get((int) (System.currentTimeMillis() / 180000 % songs.size()));
	}

	// iTunes search: catalogue lines (artist|track|genre|year|artwork) holding every word of the term
	static String search(String term, String host) throws IOException {
		List<String> results = new ArrayList<>();
		for (String line : Files.readAllLines(WWW.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
			String[] e = line.split("\\|");
			String text = (e[0] + " " + e[1]).toLowerCase();
			boolean all = true;
			for (String w : term.toLowerCase().split("[^\\p{L}\\p{N}']+"))
				all &= text.contains(w);
			// The release date here is always the first of January of the catalogue year, whereas
			// iTunes search gives each track's own date.
			if (all)
				results.add(String.format("{\"artistName\":\"%s\",\"trackName\":\"%s\",\"primaryGenreName\":\"%s\","
						+ "\"releaseDate\":\"%s-01-01T00:00:00Z\",\"artworkUrl100\":\"http://%s/covers/%s\"}",
						e[0], e[1], e[2], e[3], host, e[4]));
		}
		return "{\"resultCount\":" + results.size() + ",\"results\":[" + String.join(",", results) + "]}";
	}
}
