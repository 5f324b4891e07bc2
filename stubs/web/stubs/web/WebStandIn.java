/*
 * Stand-in for the web services the app talks to (Facebook Graph API, Flickr, Tumblr, Twitter,
 * Instagram and their image hosts), which cannot be reached here. One small HTTP server on
 * loopback answers every request from a JSON store, computing lists, paging, totals and tokens per
 * request.
 *
 * Starting (tests, the README's start):
 *   String base = WebStandIn.start(null);          // the sample store stubs/web/store.json ("" too)
 *   String base = WebStandIn.start("{...json...}"); // a store given as JSON text
 *   String base = WebStandIn.start("path/to/store.json");
 *   WebStandIn.start(store, port);                  // a fixed port instead of a free one
 *   ... WebStandIn.store() (the live Store), WebStandIn.base() ...
 *   WebStandIn.stop();
 * start() returns e.g. http://127.0.0.1:PORT and sets the System property pixall.api.base to it,
 * which makes the app's NetworkController send http(s)://HOST/PATH?QUERY to BASE/HOST/PATH?QUERY.
 * Services may set more properties through WebStandIn.setProperty (GraphApi sets
 * pixall.facebook.token, read by the com.facebook.Session stand-in); stop() clears them all and
 * points pixall.api.base at a closed loopback port, so late requests fail here.
 *
 * Routing: the first path segment is the original host (Exchange.host, the rest is Exchange.path).
 * Each service is one class in this package implementing WebStandIn.Service, with a public no-arg
 * constructor and its name in SERVICES below (a name whose class is absent is skipped). For each
 * request the services are asked in that order; the first whose handle() returns true has answered.
 * No service: 404. A service that throws: 500. handle() calls run one at a time (under the Store's
 * lock), so a service may read and change the store freely.
 *
 * Alone: java stubs.web.WebStandIn [store [port]] prints the properties it set and keeps running.
 *
 * Store: Store.section("flickr") etc. is each service's part of the JSON (made empty if absent).
 * Tokens: Store.issue(service, kind, user) makes a token (random value and secret, kind e.g.
 * "request" or "access") and remembers it; Store.token(service, kind, value) (or token(service,
 * value) for kind "access") gives it back, or null for a token this stand-in did not issue, which
 * the service then refuses (401). Services issue tokens in their sign-in steps; tests may call
 * WebStandIn.store().issue(...) directly. Service.start(store) runs once at start.
 *
 * Images: every photo, cover and avatar URL a service hands out must be answered with image bytes;
 * Exchange.png(seed, w, h) sends a small PNG made from the seed (see Png).
 */
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class WebStandIn {

	/** One web service (one class, one file). */
	public interface Service {
		/** Runs once when the stand-in starts (e.g. to issue a sign-in token). */
		default void start(Store store) {
		}

		/** Answers ex and returns true when the request is this service's, else returns false. */
		boolean handle(Exchange ex, Store store) throws Exception;
	}

	/** The services, asked in this order. */
	static final String[] SERVICES = {
		"stubs.web.GraphApi",
		"stubs.web.FlickrApi",
		"stubs.web.TumblrApi",
		"stubs.web.TwitterApi",
		"stubs.web.InstagramApi",
	};

	public static final String BASE_PROPERTY = "pixall.api.base";
	public static final String SAMPLE_STORE = "stubs/web/store.json";

	private static HttpServer server;
	private static ExecutorService executor;
	private static Store store;
	private static String base;
	private static final List<Service> services = new ArrayList<Service>();
	private static final Set<String> properties = new LinkedHashSet<String>();

	private WebStandIn() {
	}

	/** Starts on a free loopback port; see the top of this file. */
	public static String start(String storeJsonOrPath) throws IOException {
		return start(storeJsonOrPath, 0);
	}

	public static synchronized String start(String storeJsonOrPath, int port) throws IOException {
		stop();
		String text = storeJsonOrPath == null || storeJsonOrPath.isEmpty() ? SAMPLE_STORE : storeJsonOrPath;
		if (!text.trim().startsWith("{"))
			text = new String(Files.readAllBytes(new File(text).toPath()), StandardCharsets.UTF_8);
		try {
			store = new Store(new JSONObject(text));
		} catch (Exception e) {
			throw new IOException("store is not JSON: " + e.getMessage(), e);
		}
		services.clear();
		for (String name : SERVICES) {
			try {
				services.add((Service) Class.forName(name).getDeclaredConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				// not written yet
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(name, e);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange http) throws IOException {
				dispatch(http);
			}
		});
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "web-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		// The base is plain http on loopback, so requests the app meant for https hosts are
		// answered here without TLS.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		setProperty(BASE_PROPERTY, base);
		synchronized (store) {
			for (Service s : services)
				s.start(store);
		}
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
		}
		server = null;
		executor = null;
		base = null;
		for (String name : properties)
			System.clearProperty(name);
		properties.clear();
		// Work still queued by the app after a stop goes to a closed loopback port, never out.
		System.setProperty(BASE_PROPERTY, "http://127.0.0.1:1");
	}

	/** The live store (null when stopped). */
	public static synchronized Store store() {
		return store;
	}

	/** e.g. http://127.0.0.1:PORT, or null when stopped. */
	public static synchronized String base() {
		return base;
	}

	/** Sets a System property that stop() clears. */
	public static synchronized void setProperty(String name, String value) {
		System.setProperty(name, value);
		properties.add(name);
	}

	private static void dispatch(HttpExchange http) throws IOException {
		Store s;
		List<Service> list;
		String b;
		synchronized (WebStandIn.class) {
			s = store;
			list = new ArrayList<Service>(services);
			b = base;
		}
		Exchange ex;
		try {
			ex = new Exchange(http, b);
		} catch (IOException e) {
			http.close();
			throw e;
		}
		try {
			boolean handled = false;
			synchronized (s) {
				for (Service service : list)
					if (handled = service.handle(ex, s))
						break;
			}
			// A host no service claims gets a plain-text 404 here, never a response from the real
			// site.
			if (!handled)
				ex.text(404, "text/plain", "no stand-in for " + ex.host + ex.path);
			else if (!ex.answered())
				ex.text(500, "text/plain", "the service did not answer");
		} catch (Exception e) {
			e.printStackTrace();
			ex.text(500, "text/plain", String.valueOf(e));
		} finally {
			http.close();
		}
	}

	/** Runs the stand-in alone: args [store [port]]; prints the properties it set. */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : null, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		for (String name : properties)
			System.out.println(name + "=" + System.getProperty(name));
		Thread.currentThread().join();
	}
}
