package com.cylevik.moblib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cylevik.moblib.android.views.CustomButton;
import com.cylevik.moblib.android.views.CustomTextView;
import com.cylevik.moblib.utils.ViewUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** moblib's views: both news tickers, CustomTextView, CustomButton, and a caller's SplashWithLoader. */
@RunWith(RobolectricTestRunner.class)
public class MoblibViewsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Records the headline and x of each text drawn. */
	static class Frame extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<Float> xs = new ArrayList<>();

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Each drawn text is a headline followed by two spaces. Text without them would make
			// indexOf return -1 and substring throw.
			texts.add(text.substring(0, text.indexOf("  ")));
			xs.add(x);
		}
	}

	private static Frame draw(View ticker) {
		Frame f = new Frame();
		ticker.draw(f);
		return f;
	}

	/** Draws until a label leaves the right edge and checks it comes back behind the other one with the next headline. */
	private void ticker(View ticker, Consumer<ArrayList<String>> setHeadlines) {
		ArrayList<String> headlines = new ArrayList<>(Arrays.asList("Titre 1", "Titre 2", "Titre 3", "Titre 4"));
		ticker.layout(0, 0, 300, 40);
		setHeadlines.accept(headlines);
		// A 300 px view shows two labels, starting with the first two headlines.
		assertEquals(Arrays.asList("Titre 1", "Titre 2"), draw(ticker).texts);
		// Restarted left of the view: the second label at -(its length + 10).
		Frame prev = draw(ticker);
		// After a restart the second label sits at -(length + 10), so its length is -x - 10.
		int secondLength = (int) -prev.xs.get(1) - 10;
		// 2000 frames at 2 px each allow 4000 px of travel.
		for (int i = 0; i < 2000; i++) {
			Frame f = draw(ticker);
			// x only falls when the label has been sent back to the left.
			if (f.xs.get(1) < prev.xs.get(1)) {
				// It comes back behind the first label, one label length plus 10 dp away.
				assertEquals(secondLength + ViewUtils.DPIToPixels(app, 10), f.xs.get(0) - f.xs.get(1), 0);
				// The label that left takes the next headline.
				assertEquals(Arrays.asList("Titre 1", "Titre 3"), f.texts);
				return;
			}
			// Each draw moves a label 2 px to the right.
			assertEquals(prev.xs.get(1) + 2, f.xs.get(1), 0);
			prev = f;
		}
		fail("the second label never came back");
	}

	@Test
	public void customViewsNewsTickerCyclesHeadlines() {
		com.cylevik.moblib.custom_views.NewsTicker t = new com.cylevik.moblib.custom_views.NewsTicker(app, null);
		ticker(t, t::setHeadlines);
		// Its index wraps round the list.
		t.setHeadlines(new ArrayList<>(Arrays.asList("Titre 1", "Titre 2", "Titre 3", "Titre 4")));
		// This ticker keeps its index across lists: after "Titre 3" comes "Titre 4", then it wraps
		// to "Titre 1".
		assertEquals(Arrays.asList("Titre 4", "Titre 1"), draw(t).texts);
	}

	@Test
	public void androidViewsNewsTickerCyclesHeadlines() {
		com.cylevik.moblib.android.views.NewsTicker t = new com.cylevik.moblib.android.views.NewsTicker(app, null);
		ticker(t, t::setHeadlines);
		// A refreshed list starts from its first item.
		t.setHeadlines(new ArrayList<>(Arrays.asList("Titre 5", "Titre 6")));
		// This ticker restarts a new list from its first item.
		assertEquals(Arrays.asList("Titre 5", "Titre 6"), draw(t).texts);
	}

	@Test
	public void customTextViewCopiesItsFontAfterAnUpdate() throws Exception {
		// A raw resource of the framework stands for the font; an earlier build left a copy of
		// another font under the same number.
		int id = app.getResources().getIdentifier("loaderror", "raw", "android");
		// The stale file has the name the view copies the font to, so matching bytes below show it
		// was overwritten.
		Files.write(app.getFileStreamPath(id + ".otf").toPath(), "ancienne police".getBytes());
		CustomTextView v = new CustomTextView(app, null);
		v.setFont(id);
		// The typeface's family name is the name of the copied file.
		File used = app.getFileStreamPath(shadowOf(v.getTypeface()).getFontDescription().getFamilyName());
		assertArrayEquals(app.getResources().openRawResource(id).readAllBytes(), Files.readAllBytes(used.toPath()));
	}

	@Test
	public void customButtonSettersReachItsInflatedParts() {
		// No layout of the app holds a CustomButton: the framework's activity_list_item (an ImageView
		// and a TextView in a layout) is inflated with a CustomButton as its root.
		LayoutInflater inflater = LayoutInflater.from(app).cloneInContext(app);
		inflater.setFactory2(new LayoutInflater.Factory2() {
			public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
				// Only the root LinearLayout is replaced; returning null leaves every other tag to
				// normal inflation.
				return name.equals("LinearLayout") ? new CustomButton(c, attrs) : null;
			}

			public View onCreateView(String name, Context c, AttributeSet attrs) {
				return null;
			}
		});
		CustomButton b = (CustomButton) inflater.inflate(android.R.layout.activity_list_item, null);
		b.setButtonBackground(android.R.drawable.ic_dialog_info);
		assertNotNull(b.findViewById(android.R.id.icon).getBackground());
		TextView text = b.findViewById(android.R.id.text1);
		b.setText(android.R.string.ok, Color.RED);
		assertEquals(app.getString(android.R.string.ok), text.getText().toString());
		assertEquals(Color.RED, text.getCurrentTextColor());
		// KEY_TEXT_NO_COLOR changes the text but keeps the previous color.
		b.setText(android.R.string.cancel, CustomButton.KEY_TEXT_NO_COLOR);
		assertEquals(app.getString(android.R.string.cancel), text.getText().toString());
		assertEquals(Color.RED, text.getCurrentTextColor());
	}

	/** A splash as its caller writes it: one background task, then the next screen. */
	public static class Splash extends SplashWithLoader {
		String loaded;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			splashImageId = android.R.drawable.ic_dialog_info;
			splashTime = 1000;
			nextActivityClass = Activity.class;
			super.onCreate(savedInstanceState);
			runTasks();
		}

		@Override
		protected void runTasks() {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... v) {
					return null;
				}

				protected void onPostExecute(Void v) {
					// handleResults runs on the main thread once the background work is done.
					handleResults();
				}
			}.execute();
		}

		@Override
		protected void getResults() {
			// The data read here is what addDataToIntent then puts on the next screen's intent.
			loaded = "Serviette 1";
		}

		@Override
		protected void addDataToIntent(Intent i) {
			i.putExtra("produit", loaded);
		}
	}

	@Test
	public void splashHandsOverAfterItsTime() throws Exception {
		long start = System.currentTimeMillis();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = null;
		// Polls for up to 10 s, idling the main looper so the delayed start can run.
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		// The next screen starts only after splashTime (1000 ms) has passed.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals(Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("Serviette 1", next.getStringExtra("produit"));
		assertTrue(splash.isFinishing());
	}
}
