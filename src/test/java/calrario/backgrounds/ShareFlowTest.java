/*
 * Tests AddBackgroundActivity and ShareActivity under Robolectric with native graphics. Pictures
 * are handed over in the static fields FeatherActivity.bitmap and
 * AddBackgroundActivity.resultBitmap. ShareActivity is opened with the "path" and
 * "fromAddBackground" extras, as AddBackgroundActivity opens it, and Support.settle runs after
 * each action so the app's worker threads and dialogs are done. The tests cover composing and
 * saving, the share chooser, the rating and premium dialogs, and the Remove_Watermark broadcast,
 * which rewrites the file only when isAdsDisabled is set.
 */
package calrario.backgrounds;

import static calrario.backgrounds.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFlowTest {

	private static Bitmap decode(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		return b;
	}

	/** ShareActivity on a PNG written where a save puts it, as AddBackgroundActivity opens it. */
	private static ShareActivity share(String path) throws Exception {
		// "path" names the picture to show; "fromAddBackground" marks the flow
		// AddBackgroundActivity starts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("path", path).putExtra("fromAddBackground", true);
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// Waits for the picture to load off the main thread before the test uses the activity.
		settle();
		return a;
	}

	private static String picturePath() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
		FileOutputStream out = new FileOutputStream(file);
		// A 10 x 10 PNG, all transparent, stands where a save would put it.
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void addBackgroundComposesWritesAndOpensShareActivity() throws Exception {
		Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cut.eraseColor(Color.RED);
		FeatherActivity.bitmap = cut;
		// FeatherActivity.bitmap must hold the cut-out before setup. Building the activity at once
		// asks for a background by ACTION_GET_CONTENT.
		AddBackgroundActivity a = Robolectric.buildActivity(AddBackgroundActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(a);
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		// An all-green 400 x 400 background, so any non-green pixel comes from the cut-out.
		Uri background = picture("bg.png", 400, 400, Color.GREEN, Color.GREEN);
		shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(background));
		settle();

		a.findViewById(R.id.save_image_btn).performClick();
		Intent started = shadow.getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("fromAddBackground", false));
		Bitmap saved = decode(started.getStringExtra("path"));
		int w = saved.getWidth(), h = saved.getHeight();
		// The written file has the width of the composed resultBitmap. Its centre shows the red
		// cut-out, and the corner (2, 2) shows the green background.
		assertEquals(AddBackgroundActivity.resultBitmap.getWidth(), w);
		assertEquals(Color.RED, saved.getPixel(w / 2, h / 2));
		assertEquals(Color.GREEN, saved.getPixel(2, 2));

		// Opens the share screen from the very intent the save started, checking that its path
		// loads into the image view.
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
		settle();
		assertNotNull(((ImageView) s.findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void shareOffersAChooserWithTheFile() throws Exception {
		String path = picturePath();
		ShareActivity a = share(path);
		a.findViewById(R.id.btn_share).performClick();
		settle();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose EXTRA_STREAM is the file's URI.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void rateNoLeadsToTheSuggestionEmail() throws Exception {
		ShareActivity a = share(picturePath());
		a.findViewById(R.id.btn_rate).performClick();
		// Declining the rating request leads to the suggestion dialog, and its positive button
		// opens a mailto ACTION_SENDTO.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		AlertDialog suggestion = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.sugg_msg), shadowOf(suggestion).getMessage().toString());
		suggestion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent email = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
	}

	@Test
	public void declinedPremiumLeadsToTheWatchAdOfferAndItsAlert() throws Exception {
		ShareActivity a = share(picturePath());
		// Calls the premium dialog directly. "No thanks" then leads to the watch-ad offer, and
		// choosing to watch ends in the check-internet alert.
		a.go_premium_dialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.no_thanks).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad).performClick();
		settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.check_internet), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void removeWatermarkBroadcastRewritesTheFileOnlyWithAdsDisabled() throws Exception {
		String path = picturePath();
		ShareActivity a = share(path);
		Bitmap result = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		result.eraseColor(Color.BLUE);
		AddBackgroundActivity.resultBitmap = result;
		byte[] before = Files.readAllBytes(new File(path).toPath());

		// isAdsDisabled is not yet set, so the file's bytes must stay as they were.
		a.sendBroadcast(new Intent("Remove_Watermark"));
		settle();
		assertArrayEquals(before, Files.readAllBytes(new File(path).toPath()));

		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("isAdsDisabled", true).commit();
		a.sendBroadcast(new Intent("Remove_Watermark"));
		settle();
		// After isAdsDisabled is set, the file holds the 20 x 20 blue resultBitmap.
		Bitmap rewritten = decode(path);
		assertEquals(20, rewritten.getWidth());
		assertEquals(Color.BLUE, rewritten.getPixel(10, 10));
	}

	@Test
	public void aSaveOverAPictureThatDidNotLoadShowsTheSavedOne() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.png");
		// An empty file cannot be decoded, so the share screen starts with no picture loaded.
		file.createNewFile();
		ShareActivity a = share(file.getPath());
		AddBackgroundActivity.resultBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		AddBackgroundActivity.resultBitmap.eraseColor(Color.BLUE);
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("isAdsDisabled", true).commit();
		a.sendBroadcast(new Intent("Remove_Watermark"));
		settle();
		// The save's toast names the file, and imageBit now holds the saved blue picture.
		assertEquals(a.getString(R.string.saved) + " " + file.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.BLUE, a.imageBit.getPixel(5, 5));
	}
}
