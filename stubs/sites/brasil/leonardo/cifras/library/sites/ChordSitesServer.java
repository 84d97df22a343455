// Stand-in for the chord sites (clickgratis.com.br/cifras, cifraclub.com.br, cifras.com.br, pegacifra.com.br,
// lacuerda.net, tusacordes.com, e-chords.com), which cannot be reached here. It serves, on 127.0.0.1 ports 80 and 443,
// only the pages the app fetches, rendered from the songs in stubs/sites/songs/<artist>/<song>.txt
// (line 1 artist, line 2 song name, then the chord text); any other path is a 404.
// The JVM reaches it through -Djdk.net.hosts.file=stubs/sites/hosts; https uses target/sites.p12, made by the build.
package brasil.leonardo.cifras.library.sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChordSitesServer {
	public static final String SONGS_DIR = "stubs/sites/songs";
	public static final String KEYSTORE = "target/sites.p12";
	public static final String KEYSTORE_PASSWORD = "sitespass";

	private static ChordSitesServer running;

	private final List<Song> songs = new ArrayList<>();
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService executor;

	static class Song {
		String artistPath, songPath, artist, name, text;
	}

	public static synchronized ChordSitesServer start() {
		if (running == null) {
			ChordSitesServer server = new ChordSitesServer();
			try {
				server.loadSongs();
				server.executor = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "chord-sites");
					t.setDaemon(true);
					return t;
				});
				server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				server.http.createContext("/", server::handle);
				server.http.setExecutor(server.executor);
				server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				server.https.createContext("/", server::handle);
				server.https.setExecutor(server.executor);
				server.http.start();
				server.https.start();
			} catch (Exception e) {
				server.stop();
				throw new IllegalStateException("chord sites stand-in did not start", e);
			}
			running = server;
		}
		return running;
	}

	public synchronized void stop() {
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		if (executor != null)
			executor.shutdownNow();
		synchronized (ChordSitesServer.class) {
			if (running == this)
				running = null;
		}
	}

	/**
	 * The JDK's TLS server. Under Robolectric the Conscrypt provider comes first, and the JDK's TLS classes fail to
	 * initialise with its EC parameters; so they are initialised here once with Conscrypt set aside, then it is put back.
	 */
	private static SSLContext sslContext() throws Exception {
		Provider[] providers = Security.getProviders();
		int conscrypt = -1;
		for (int i = 0; i < providers.length; i++) {
			if (providers[i].getName().equals("Conscrypt"))
				conscrypt = i;
		}
		if (conscrypt >= 0)
			Security.removeProvider("Conscrypt");
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(KEYSTORE)) {
				keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(kmf.getKeyManagers(), null, null);
			context.createSSLEngine();
			return context;
		} finally {
			if (conscrypt >= 0)
				Security.insertProviderAt(providers[conscrypt], conscrypt + 1);
		}
	}

	private void loadSongs() throws IOException {
		File[] artists = new File(SONGS_DIR).listFiles(File::isDirectory);
		if (artists == null)
			throw new IOException("no " + SONGS_DIR);
		for (File artistDir : artists) {
			File[] files = artistDir.listFiles((d, n) -> n.endsWith(".txt"));
			for (File file : files) {
				String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				String[] lines = content.split("\n", 3);
				Song song = new Song();
				song.artistPath = artistDir.getName();
				song.songPath = file.getName().substring(0, file.getName().length() - 4);
				song.artist = lines[0].trim();
				song.name = lines[1].trim();
				song.text = lines.length > 2 ? lines[2] : "";
				songs.add(song);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null)
			host = "";
		host = host.replaceFirst(":\\d+$", "").toLowerCase();
		String path = exchange.getRequestURI().getPath();
		// Only GET is answered. Any other method gets the 404 page even on a known path. The pages
		// hold just the title, headings and pre text built below, far less markup than the real
		// sites' pages.
		String[] page = "GET".equals(exchange.getRequestMethod()) ? render(host, path) : null;
		byte[] body;
		if (page == null) {
			body = "<html><body><h1>404</h1></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(404, body.length);
		} else {
			body = page[1].getBytes(page[0]);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=" + page[0]);
			exchange.sendResponseHeaders(200, body.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Returns {charset, html} for a known page, or null. */
	String[] render(String host, String path) {
		switch (host) {
			case "www.clickgratis.com.br":
			case "clickgratis.com.br":
				return clickGratis(path);
			case "www.cifraclub.com.br":
				return cifraClub(path);
			case "www.cifras.com.br":
			case "cifras.com.br":
				return cifrasCom(path);
			case "www.pegacifra.com.br":
			case "pegacifra.com.br":
				return pegaCifra(path);
			case "www.lacuerda.net":
			case "lacuerda.net":
				return laCuerda(path);
			case "www.tusacordes.com":
			case "tusacordes.com":
				return tusAcordes(path);
			case "www.e-chords.com":
			case "e-chords.com":
				return eChords(path);
			default:
				return null;
		}
	}

	private Song song(String path, String prefix, String suffix) {
		for (Song song : songs) {
			if (path.equals(prefix + song.artistPath + "/" + song.songPath + suffix))
				return song;
		}
		return null;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><title>" + esc(title) + "</title></head>\n<body>\n" + body + "</body></html>\n";
	}

	// http://www.clickgratis.com.br/cifras/<artist>/ : the artist's songs in "list-items";
	// http://www.clickgratis.com.br/cifras/<artist>/<song>.html : breadcrumbs and pre.
	private String[] clickGratis(String path) {
		StringBuilder list = new StringBuilder();
		String artist = null;
		for (Song song : songs) {
			if (path.equals("/cifras/" + song.artistPath + "/")) {
				artist = song.artist;
				list.append("<li><a href=\"/cifras/").append(song.artistPath).append('/').append(song.songPath)
						.append("\">").append(esc(song.name)).append("</a></li>\n");
			}
		}
		if (artist != null) {
			return new String[]{"UTF-8", page(artist + " - Cifras", "<h1>" + esc(artist) + "</h1>\n<ul class=\"list-items\">\n"
					+ list + "</ul>\n")};
		}
		Song song = song(path, "/cifras/", ".html");
		if (song == null)
			return null;
		return new String[]{"UTF-8", page(song.name + " - " + song.artist, "<ol class=\"breadcrumbs\"><li><a href=\"/\">Início</a></li>"
				+ "<li><a href=\"/cifras/\">Cifras</a></li><li><a href=\"/cifras/" + song.artistPath + "/\">" + esc(song.artist)
				+ "</a></li><li><strong>" + esc(song.name) + "</strong></li></ol>\n<pre>" + esc(song.text) + "</pre>\n")};
	}

	// https://www.cifraclub.com.br/<artist>/<song>/
	private String[] cifraClub(String path) {
		Song song = song(path, "/", "/");
		if (song == null)
			return null;
		return new String[]{"UTF-8", page(song.name + " - " + song.artist, "<h1 class=\"t1\">" + esc(song.name) + "</h1>\n"
				+ "<h2 class=\"t3\"><a href=\"/" + song.artistPath + "/\">" + esc(song.artist) + "</a></h2>\n"
				+ "<div class=\"cifra_cnt g-fix cifra-mono\"><pre>" + esc(song.text) + "</pre></div>\n")};
	}

	// http(s)://www.cifras.com.br/<artist>/<song>
	private String[] cifrasCom(String path) {
		Song song = song(path, "/", "");
		if (song == null)
			return null;
		return new String[]{"ISO-8859-1", page(song.name + " - " + song.artist, "<div class=\"dadosSong\"><h1>" + esc(song.name)
				+ "</h1><h2><a href=\"/" + song.artistPath + "\">" + esc(song.artist) + "</a></h2></div>\n"
				+ "<pre id=\"core\">" + esc(song.text) + "</pre>\n")};
	}

	// http(s)://www.pegacifra.com.br/<artist>/<song>
	private String[] pegaCifra(String path) {
		Song song = song(path, "/", "");
		if (song == null)
			return null;
		return new String[]{"windows-1252", page(song.name + " - " + song.artist, "<div class=\"artista-detalhes\"><p><span>Artista</span></p>"
				+ "<h2>" + esc(song.artist) + "</h2></div>\n<h1 class=\"music\">" + esc(song.name) + "</h1>\n"
				+ "<pre id=\"text\">" + esc(song.text) + "</pre>\n")};
	}

	// http(s)://www.lacuerda.net/<artist>/<song>
	private String[] laCuerda(String path) {
		Song song = song(path, "/", "");
		if (song == null)
			return null;
		return new String[]{"ISO-8859-1", page(song.name + " - " + song.artist, "<h1 id=\"t_h1\"><a href=\"/" + song.artistPath + "/\">"
				+ esc(song.artist) + "</a></h1>\n<h2 class=\"r\">" + esc(song.name) + "</h2>\n"
				+ "<pre id=\"t_body\">" + esc(song.text) + "</pre>\n")};
	}

	// http(s)://www.tusacordes.com/<artist>/<song>
	private String[] tusAcordes(String path) {
		Song song = song(path, "/", "");
		if (song == null)
			return null;
		return new String[]{"ISO-8859-1", page(song.name + " - " + song.artist, "<h1 id=\"titulo\">" + esc(song.artist) + ", "
				+ esc(song.name) + "</h1>\n<pre id=\"cantxt\">" + esc(song.text) + "</pre>\n")};
	}

	// http(s)://www.e-chords.com/<artist>/<song>
	private String[] eChords(String path) {
		Song song = song(path, "/", "");
		if (song == null)
			return null;
		return new String[]{"ISO-8859-1", page(song.name + " - " + song.artist, "<h1 id=\"songtitle\">" + esc(song.name) + "</h1>\n"
				+ "<h2 id=\"artistname\"><a href=\"/" + song.artistPath + "\">" + esc(song.artist) + "</a></h2>\n"
				+ "<pre id=\"core\">" + esc(song.text) + "</pre>\n")};
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
