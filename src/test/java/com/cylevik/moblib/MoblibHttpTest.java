/*
 * Robolectric tests that run moblib's HTTP clients against a JDK HttpServer on a loopback port,
 * started before each test and stopped after. One handler serves every path from routes, records
 * each request in hits, and answers 500 while failures is above zero. The tests can therefore
 * check both what a client returns and how many requests actually reached the server. They cover
 * APIMethod's cache, retry and offline answers, APIPostMethod's form body, the JSON AsyncTasks
 * with their parse modes and token header, and both image managers with their memory and disk
 * caches.
 */
package com.cylevik.moblib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.cylevik.always.utils.ImageManager;
import com.cylevik.moblib.api.APIGetMethod;
import com.cylevik.moblib.api.APIMethod;
import com.cylevik.moblib.api.APIPostMethod;
import com.cylevik.moblib.json.GetJsonTask;
import com.cylevik.moblib.json.JsonTaskCallback;
import com.cylevik.moblib.json.PostJsonTask;
import com.cylevik.moblib.json.PutJsonTask;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** moblib's HTTP jobs against a local server: API methods with their cache, JSON tasks, image loaders. */
@RunWith(RobolectricTestRunner.class)
public class MoblibHttpTest {
	/**
	 * Gson fills this class: nom is set from the JSON key of the same name.
	 */
	public static class Item {
		String nom;
	}

	/**
	 * This is the shared shape of both managers' displayImage, so images() can run one scenario
	 * through a method reference to either.
	 */
	interface Shower {
		void show(String url, Activity a, ImageView v, ViewSwitcher s, String id);
	}

	private HttpServer server;
	/** path -> body; any other path answers 404, /echo sends the request body back and /coupe's body is cut short. */
	private final Map<String, byte[]> routes = new ConcurrentHashMap<>();
	/** "METHOD uri Authorization" of each request. */
	private final List<String> hits = new CopyOnWriteArrayList<>();
	/** Number of coming requests answered 500. */
	private volatile int failures;
	/**
	 * result holds whatever the last JSON task callback delivered; run resets it before each task.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private Object result;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url() reads back the port actually bound. A
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The request body is read in full first, so /echo can send the same bytes back.
			byte[] in = ex.getRequestBody().readAllBytes();
			// getFirst returns null when no Authorization header was sent, giving entries such as
			// GET /doc null.
			hits.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization"));
			byte[] out = ex.getRequestURI().getPath().equals("/echo") ? in : routes.get(ex.getRequestURI().getPath());
			// A pending failure wins over any route, and each failed reply uses up one. With
			// failures = 1, the first request gets 500 and the next is served normally.
			int code = failures > 0 ? 500 : out == null ? 404 : 200;
			if (failures > 0) failures--;
			// Error replies carry no body.
			if (code != 200) out = new byte[0];
			// A length of -1 tells the server there is no body. For /coupe, the declared length is
			// 10 bytes more than is written, so the client sees the stream end early. An empty
			// /coupe body goes out as no body at all.
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length + (ex.getRequestURI().getPath().equals("/coupe") ? 10 : 0));
			ex.getResponseBody().write(out);
			// Closing the exchange here ends the response, including the short /coupe one.
			ex.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// stop(0) does not wait for open exchanges to finish.
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Each call builds a new method whose parse accepts only text starting with a brace. This lets
	 * a test tell accepted replies from rejected ones.
	 */
	private APIMethod get(String path) {
		return new APIGetMethod(app) {
			protected String getURL() { return url(path); }
			protected boolean parse(String doc) { return doc.startsWith("{"); }
		};
	}

	@Test
	public void apiMethodsFetchParseCacheAndRetry() {
		// The document cache is set up before any call.
		APIMethod.initDocCache(app);
		routes.put("/doc", "{\"nom\":\"Serviette 1\"}".getBytes(UTF_8));
		assertEquals("{\"nom\":\"Serviette 1\"}", get("/doc").call());
		routes.put("/doc", "{\"nom\":\"Serviette 2\"}".getBytes(UTF_8));
		// The route has changed, but the first body comes back from the cache; one hit shows no
		// second request was made.
		assertEquals("{\"nom\":\"Serviette 1\"}", get("/doc").call());
		assertEquals(1, hits.size());
		APIMethod forced = get("/doc");
		// forceUpdate skips the cache and also refreshes it, which is why the offline read at the
		// end returns the second body.
		forced.forceUpdate(true);
		assertEquals("{\"nom\":\"Serviette 2\"}", forced.call());
		// A reply that does not parse is returned but never cached.
		routes.put("/mauvais", "pas du json".getBytes(UTF_8));
		get("/mauvais").call();
		get("/mauvais").call();
		// The four hits are the first doc, the forced doc and both /mauvais calls; the rejected
		// reply was not cached, so the second call went out again.
		assertEquals(4, hits.size());
		// One 500, then the retry gets the document; two 500s give up with "".
		failures = 1;
		routes.put("/autre", "{\"nom\":\"Serviette 3\"}".getBytes(UTF_8));
		APIMethod retried = get("/autre");
		assertEquals("{\"nom\":\"Serviette 3\"}", retried.call());
		assertEquals(200, retried.getResultCode());
		// The two identical hit entries show the retry repeated the same request. The result code
		// is that of the final, successful reply.
		assertEquals(hits.get(4), hits.get(5));
		// Both attempts get 500, so /quatre having no route never comes into play.
		failures = 2;
		APIMethod failed = get("/quatre");
		assertEquals("", failed.call());
		assertEquals(500, failed.getResultCode());
		// A body cut short by the connection is neither returned nor cached.
		routes.put("/coupe", "{\"nom\":\"Serviette 4\"}\n{".getBytes(UTF_8));
		// The truncated part already starts with a brace and would parse, so the empty result
		// comes from the cut body, not from parse.
		assertEquals("", get("/coupe").call());
		routes.put("/coupe", new byte[0]);
		assertEquals("", get("/coupe").call());
		// Offline: the cache still answers, an uncached document gives "".
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int before = hits.size();
		assertEquals("{\"nom\":\"Serviette 2\"}", get("/doc").call());
		assertEquals("", get("/cinq").call());
		assertEquals(before, hits.size());
	}

	@Test
	public void apiPostMethodSendsItsForm() {
		APIMethod.initDocCache(app);
		APIMethod post = new APIPostMethod(app) {
			protected String getURL() { return url("/echo"); }
			protected boolean parse(String doc) { return true; }
			protected void getParams(ArrayList<NameValuePair> params) {
				params.add(new BasicNameValuePair("question", "Question 2 sur les règles"));
			}
		};
		// The echoed body is the form, URL-encoded as UTF-8: spaces become + and è becomes %C3%A8.
		assertEquals("question=Question+2+sur+les+r%C3%A8gles", post.call());
		// No token is sent, so the header is recorded as null.
		assertEquals("POST /echo null", hits.get(0));
	}

	/**
	 * result is first set to a marker, so a callback that never fires shows up as a failed
	 * assertion. get waits at most 10 s for the background work; idling then runs onPostExecute on
	 * the main looper, and that is where the callback is called.
	 */
	private Object run(AsyncTask<String, Void, Object> task, String... args) throws Exception {
		result = "pas appelé";
		task.execute(args).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void jsonTasksParseEachModeAndSendTheToken() throws Exception {
		JsonTaskCallback cb = r -> result = r;
		Gson gson = new Gson();
		routes.put("/un", "{\"nom\":\"Serviette 1\"}".getBytes(UTF_8));
		routes.put("/tableau", "[{\"nom\":\"Serviette 1\"},{\"nom\":\"Serviette 2\"}]".getBytes(UTF_8));
		routes.put("/imbrique", "{\"response\":[[{\"nom\":\"Serviette 3\"}]]}".getBytes(UTF_8));
		// The task joins its arguments with & after the URL, so /un? with a=1 and b=2 requests
		// /un?a=1&b=2. The token goes out as the Authorization header.
		assertEquals("Serviette 1", ((Item) run(new GetJsonTask(url("/un?"), Item.class, cb, gson, GetJsonTask.REGULAR, "jeton"), "a=1", "b=2")).nom);
		assertEquals("GET /un?a=1&b=2 jeton", hits.get(0));
		// NEW_ARRAY reads a top-level array into a list of Items.
		List<?> list = (List<?>) run(new GetJsonTask(url("/tableau"), Item.class, cb, gson, GetJsonTask.NEW_ARRAY, null));
		assertEquals("Serviette 2", ((Item) list.get(1)).nom);
		assertEquals("GET /tableau null", hits.get(1));
		// With NEW_ARRAY_IN_ARRAY, the body under response holds an array of arrays, and the
		// single item comes back at index 0.
		list = (List<?>) run(new GetJsonTask(url("/imbrique"), Item.class, cb, gson, GetJsonTask.NEW_ARRAY_IN_ARRAY, null));
		assertEquals("Serviette 3", ((Item) list.get(0)).nom);
		// An unknown mode such as 9 gives the callback null.
		assertNull(run(new GetJsonTask(url("/un"), Item.class, cb, gson, 9, null)));
		JSONObject body = new JSONObject().put("nom", "Serviette 4");
		assertEquals("Serviette 4", ((Item) run(new PostJsonTask(url("/echo"), Item.class, cb, gson, body, "jwt"))).nom);
		// The index is 4 because four GET requests went before this POST.
		assertEquals("POST /echo jwt", hits.get(4));
		assertEquals("Serviette 4", ((Item) run(new PutJsonTask(url("/echo"), Item.class, cb, gson, body, "jwt"))).nom);
		assertEquals("PUT /echo jwt", hits.get(5));
		// Nobody listening: the callback gets null.
		server.stop(0);
		// With the server stopped, the connection fails and the callback gets null. This
		// constructor takes no token.
		assertNull(run(new PostJsonTask(url("/echo"), Item.class, cb, gson, body)));
	}

	/**
	 * This polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each time so
	 * posted UI updates run, then asserts the condition one last time.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The switcher holds a placeholder view as child 0 and the image view as child 1; the wait
	 * ends when child 1 is shown. The view's tag is set to the same URL that is requested.
	 */
	private ImageView show(Shower manager, Activity a, String path, String id) throws InterruptedException {
		ImageView v = new ImageView(a);
		ViewSwitcher s = new ViewSwitcher(a);
		s.addView(new View(a));
		s.addView(v);
		v.setTag(url(path));
		manager.show(url(path), a, v, s, id);
		await(() -> s.getDisplayedChild() == 1);
		return v;
	}

	/**
	 * The first manager downloads a 4 × 3 PNG. Routes are then cleared, so the second, new manager
	 * can only find the image in the disk cache, and the single hit confirms it. A missing image
	 * leaves the exact placeholder instance in the view.
	 */
	private void images(Supplier<Shower> manager, Activity a, Drawable placeholder) throws Exception {
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		routes.put("/image.png", png.toByteArray());
		assertEquals(4, ((BitmapDrawable) show(manager.get(), a, "/image.png", "7").getDrawable()).getBitmap().getWidth());
		// The next manager finds it in the disk cache.
		routes.clear();
		assertEquals(3, ((BitmapDrawable) show(manager.get(), a, "/image.png", "7").getDrawable()).getBitmap().getHeight());
		assertEquals(1, hits.size());
		assertSame(placeholder, show(manager.get(), a, "/absente.png", "8").getDrawable());
	}

	@Test
	public void imageManagerShowsServedImages() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		Drawable placeholder = new ColorDrawable(Color.RED);
		// The supplier creates a new ImageManager on each call, so no memory cache is shared
		// between the shows inside images().
		images(() -> new ImageManager(a, placeholder)::displayImage, a, placeholder);
		// A manager that has loaded an image shows it again from memory at once.
		ImageManager manager = new ImageManager(a, placeholder);
		show(manager::displayImage, a, "/image.png", "7");
		ImageView again = new ImageView(a);
		// There is no switcher and no wait here: the drawable is checked at once, so the second
		// show must come from the manager's memory.
		manager.displayImage(url("/image.png"), a, again, null, "7");
		assertNotSame(placeholder, again.getDrawable());
		// A view whose context wraps the activity gets its image too.
		ImageView v = new ImageView(new ContextThemeWrapper(a, 0));
		v.setTag(url("/image.png"));
		new ImageManager(a, placeholder).displayImage(url("/image.png"), a, v, null, "7");
		await(() -> v.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void imageManagerUniqueIdShowsServedImages() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		Drawable placeholder = new ColorDrawable(Color.RED);
		images(() -> new ImageManagerUniqueId(a, placeholder)::displayImage, a, placeholder);
		// A view whose context wraps the activity gets its image too.
		ImageView v = new ImageView(new ContextThemeWrapper(a, 0));
		v.setTag(url("/image.png"));
		new ImageManagerUniqueId(a, placeholder).displayImage(url("/image.png"), a, v, null, "7");
		await(() -> v.getDrawable() instanceof BitmapDrawable);
	}
}
