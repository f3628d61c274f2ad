/*
 * Stand-in for the phone: the program that hosts the app. It is no test. Under Robolectric (the host here) with
 * NATIVE graphics it creates AppApplication and the launcher activity from the manifest, plays the system's part for
 * a few seconds (an activity that a screen starts is launched in turn), then prints the texts on the screen and saves
 * a screenshot PNG under target/. Unless -Djyt.server is given, it first starts the school server stand-in
 * (server.SchoolServer) on a free loopback port and points the app at it.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	public static void main(String[] args) throws Exception {
		SchoolServer server = null;
		if (System.getProperty("jyt.server") == null) {
			server = new SchoolServer(0);
			server.start();
			System.setProperty("jyt.server", server.getUrl());
		}
		Result result = JUnitCore.runClasses(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		if (server != null) {
			server.stop();
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Activity> stack = new ArrayList<Activity>();
		stack.add(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		long end = System.currentTimeMillis() + Long.getLong("phone.seconds", 5) * 1000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			if (next != null) {
				stack.add(launch(next));
			}
		}
		Activity top = stack.get(stack.size() - 1);
		for (int i = stack.size() - 1; i >= 0 && top.isFinishing(); i--) {
			top = stack.get(i);
		}
		View screen = top.getWindow().getDecorView();
		System.out.println("== " + top.getClass().getName());
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target", "screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
			if (shown != null && shown.length() > 0) {
				System.out.println(shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
