package calrario.backgrounds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** What the tests share: pictures to import, waiting for the app's worker threads, touches. */
final class Support {

	/** Runs the main looper until the app's worker threads have ended and nothing is left to run. */
	static void settle() throws InterruptedException {
		// Fails the test after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean busy = false;
			// Unnamed Java threads are called "Thread-" plus a number, so those are the workers
			// waited on; named threads are not.
			for (Thread t : Thread.getAllStackTraces().keySet())
				busy |= t.isAlive() && t.getName().startsWith("Thread-");
			// Both are needed: a worker may still post to the looper after the looper goes idle.
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle())
				return;
			assertTrue("the app's work did not end", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A PNG (a JPEG if name ends in .jpg) of a plain ground with a square subject, half its sides, in the middle. */
	static Uri picture(String name, int width, int height, int ground, int subject) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(ground);
		Paint paint = new Paint();
		paint.setColor(subject);
		// For 600 x 400 the subject is (150, 100) to (450, 300).
		canvas.drawRect(width / 4, height / 4, width * 3 / 4, height * 3 / 4, paint);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	static Uri picture(String name) throws Exception {
		return picture(name, 600, 400, Color.rgb(40, 90, 200), Color.rgb(230, 30, 30));
	}

	/** Touches v at the points in turn: the first goes down, the last lifts. */
	static void stroke(View v, float... xy) {
		// A single point becomes a down and an up at the same place.
		if (xy.length == 2)
			xy = new float[] { xy[0], xy[1], xy[0], xy[1] };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times step 2 ms per point from t.
			MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Opens the eraser on uri, with or without the tutorial, and waits for the import. */
	static EraserActivity eraser(Uri uri, boolean tutorial) throws InterruptedException {
		// Written before the activity is built, since it decides whether the tutorial runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit()
				.putBoolean("needForTut", tutorial).commit();
		EraserActivity a = Robolectric.buildActivity(EraserActivity.class, new Intent().setData(uri)).setup().get();
		// One second of looper time lets the import start before settle waits for it to end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
		return a;
	}

	static DrawingView drawingView(EraserActivity a) {
		ViewGroup main_rel = (ViewGroup) a.findViewById(R.id.main_rel);
		// The DrawingView is main_rel's second child. Fewer than two children means the import
		// hasn't finished, and then this gives null.
		return main_rel.getChildCount() < 2 ? null : (DrawingView) main_rel.getChildAt(1);
	}

	static int alphaAt(Bitmap b, int x, int y) {
		return Color.alpha(b.getPixel(x, y));
	}
}
