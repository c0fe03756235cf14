/*
 * Reads the launcher class from the manifest's launch intent, takes the activity through setup and
 * draws its decor view into a bitmap sized to that view.
 */
package com.ls64;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as a device does it: the application from the manifest, then its launcher activity;
 * the screen is written to target/start.png. Run by name only (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup runs the activity to resumed and visible, which gives the decor view a size;
		// createBitmap throws on a zero width or height.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing yields real pixels because the class runs in native graphics mode.
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; target must already exist or the stream
		// cannot be opened.
		File out = new File("target/start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("App started: " + app.getClass().getName() + " + " + main.getName() + ", screen in " + out.getAbsolutePath());
	}
}
