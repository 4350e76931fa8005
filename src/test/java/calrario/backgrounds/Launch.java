package calrario.backgrounds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would: `mvn -B test -Dtest=Launch` writes the
 * launcher's screen to target/launch-main.png. With -Dphoto=FILE it answers the launcher's picture
 * request with that file and writes the eraser's screen, once the photo is imported, to
 * target/launch-eraser.png (the tutorial, which edits a demo picture, counts as done).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		writeScreen(main, "target/launch-main.png");

		String photo = System.getProperty("photo");
		if (photo == null || photo.isEmpty())
			return;
		// needForTut false counts the tutorial as done, so the eraser opens on the chosen photo.
		main.getSharedPreferences("MyPrefs", 0).edit().putBoolean("needForTut", false).commit();
		main.findViewById(R.id.btn_choose_photo).performClick();
		ShadowActivity shadow = shadowOf(main);
		Intent request = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(photo).getAbsoluteFile())));
		EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class,
				shadow.getNextStartedActivity()).setup().get();
		View main_rel = eraser.findViewById(R.id.main_rel);
		// Up to 200 rounds of 100 ms looper time and 50 ms real time, about 10 s of looper time,
		// until the import adds a view to main_rel.
		for (int i = 0; i < 200 && ((android.view.ViewGroup) main_rel).getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		writeScreen(eraser, "target/launch-eraser.png");
	}

	static void writeScreen(Activity activity, String file) throws Exception {
		// Pending layout and drawing work runs first, so the decor view has its size.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream(file);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Launch: wrote " + new File(file).getAbsolutePath());
	}
}
