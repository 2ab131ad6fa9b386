/*
 * Starts the main activity once under Robolectric with native graphics. It prints every visible,
 * non-empty text in the view tree and writes a PNG of the decor view. The fake zodiac server runs
 * for the whole launch so the screen can fetch its answer.
 */
package com.cylevik.always;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import example.vendor.zodiac.ZodiacApiServer;

/**
 * The README's start: launches AlwaysActivity under Robolectric, prints the texts on screen and saves a
 * screenshot to target/screenshot.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		ZodiacApiServer.start();
		AlwaysActivity activity = Robolectric.buildActivity(AlwaysActivity.class).setup().get();
		// Drains the posted main-thread work so its updates are in place before the texts are read
		// and the bitmap is drawn.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap is sized to the laid-out decor view; the NATIVE graphics mode on the class
		// lets the draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshot.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
		ZodiacApiServer.stop();
	}

	/**
	 * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree,
	 * since its children cannot show either.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("screen: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
