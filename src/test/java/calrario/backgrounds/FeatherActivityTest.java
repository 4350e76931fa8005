/*
 * Tests FeatherActivity under Robolectric with native graphics. Each test first stages the
 * eraser's hand-over in the static fields EraserActivity.selectedImageUri and
 * EraserActivity.bitmap, and only then builds the activity. Saves are driven through two dialogs
 * in turn: a format dialog, then a size dialog. Support.settle waits out the app's worker threads,
 * and the saved file's path is then read back from the latest toast. The tests cover the blur
 * slider, leaving without blur, saved sizes, the resolution error dialog and its untried sizes,
 * and the 90% retry.
 */
package calrario.backgrounds;

import static calrario.backgrounds.Support.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatherActivityTest {

	/** The eraser's hand-over: photo and a 320 x 213 cut-out whose left half is erased. */
	private static FeatherActivity feather(Uri photo) {
		EraserActivity.selectedImageUri = photo;
		// A new ARGB_8888 bitmap starts fully transparent, so the unpainted columns 0 to 159 count
		// as erased.
		Bitmap cut = Bitmap.createBitmap(320, 213, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		// Only x from 160 to 319 is painted, so alpha is 0 left of x = 160 and 255 from it on; the
		// blur test probes exactly that edge.
		new Canvas(cut).drawRect(160, 0, 320, 213, paint);
		EraserActivity.bitmap = cut;
		// setup() runs create, start and resume, so the static hand-over fields must be set before
		// this line.
		return Robolectric.buildActivity(FeatherActivity.class).setup().get();
	}

	/** Picks the save option, then the resolution option, of the two dialogs. */
	private static void save(FeatherActivity a, int format, int size) throws InterruptedException {
		a.findViewById(R.id.save_image_btn).performClick();
		// The format click opens the size dialog, so the second getLatestDialog() finds that
		// dialog rather than the first. In it the test uses R.id.btn_add_bg and R.id.btn_save_png
		// as size options.
		ShadowDialog.getLatestDialog().findViewById(format).performClick();
		ShadowDialog.getLatestDialog().findViewById(size).performClick();
		// Waits for the save's worker thread, so the toast is posted before savedFile() reads it.
		settle();
	}

	private static Bitmap savedFile() throws IOException {
		String toast = ShadowToast.getTextOfLatestToast();
		// Takes everything after the first space at index 6 or later as the file path, skipping
		// the toast's leading word.
		FileInputStream in = new FileInputStream(toast.substring(toast.indexOf(' ', 6) + 1));
		Bitmap saved = BitmapFactory.decodeStream(in);
		in.close();
		return saved;
	}

	@Test
	public void blurSliderSoftensTheCutOutsEdge() throws Exception {
		FeatherActivity a = feather(picture("p.png"));
		SeekBar seekbar = (SeekBar) a.findViewById(R.id.seekbar);
		// setProgress alone does not call onStopTrackingTouch, so the test calls the listener
		// itself to run the blur.
		seekbar.setProgress(10);
		shadowOf(seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(seekbar);
		// The result lands in FeatherActivity.bitmap. At the old edge x = 160 the blur must leave
		// a partial alpha, while x = 40 and x = 280 lie 120 px away and keep 0 and 255.
		int edge = alphaAt(FeatherActivity.bitmap, 160, 106);
		assertTrue("edge alpha " + edge, edge > 0 && edge < 255);
		assertEquals(0, alphaAt(FeatherActivity.bitmap, 40, 106));
		assertEquals(255, alphaAt(FeatherActivity.bitmap, 280, 106));
	}

	@Test
	public void leavingAtNoBlurLeavesTheEraserItsPicture() throws Exception {
		feather(picture("p.png"));
		Bitmap cut = EraserActivity.bitmap;
		// A second instance is torn down without touching the slider; the cut-out must stay usable
		// because EraserActivity.bitmap still points at it.
		Robolectric.buildActivity(FeatherActivity.class).setup().pause().stop().destroy();
		assertFalse(cut.isRecycled());
	}

	@Test
	public void pngAndJpgSavesWriteTheChosenSize() throws Exception {
		FeatherActivity a = feather(picture("p.png"));
		save(a, R.id.btn_save_png, R.id.btn_add_bg);
		Bitmap png = savedFile();
		// btn_add_bg writes the photo's full 600 x 400. The 320 x 213 cut-out is scaled to that
		// size, so x = 100 falls in the erased half and x = 400 in the kept half. The subject
		// square spans 150 to 450 by 100 to 300, so (400, 200) has its colour.
		assertEquals(600, png.getWidth());
		assertEquals(400, png.getHeight());
		assertEquals(0, alphaAt(png, 100, 200));
		assertEquals(Color.rgb(230, 30, 30), png.getPixel(400, 200));

		// The other size option gives 360 x 240, that is 60% of 600 x 400. savedFile() reads the
		// latest toast each time, so both calls read the same .jpg.
		save(a, R.id.btn_save_jpg, R.id.btn_save_png);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(".jpg"));
		assertEquals(360, savedFile().getWidth());
		assertEquals(240, savedFile().getHeight());
	}

	@Test
	public void failedSaveShowsTheResolutionErrorAndOffersTheUntriedSizes() throws Exception {
		Uri photo = picture("gone.png");
		FeatherActivity a = feather(photo);
		a.findViewById(R.id.save_image_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_png).performClick();
		// The photo is deleted after the format is chosen but before the size, so the save fails
		// when it reads the photo.
		new File(photo.getPath()).delete();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bg).performClick();
		settle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.resolution_error_title), shadowOf(error).getTitle().toString());
		// The positive button reopens the size dialog. There the size just tried has no click
		// listener, and an untried size keeps its listener.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Dialog sizes = ShadowDialog.getLatestDialog();
		assertFalse(sizes.findViewById(R.id.btn_add_bg).hasOnClickListeners());
		assertTrue(sizes.findViewById(R.id.btn_save_png).hasOnClickListeners());
	}

	@Test
	public void saveWhereTheFolderCantBeMadeOrWrittenEndsInTheError() throws Exception {
		FeatherActivity a = feather(picture("p.png"));
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				a.getString(R.string.app_name));
		File plain = new File(a.getCacheDir(), "plain");
		plain.createNewFile();
		// The DCIM folder's path becomes a link into a plain file, so the folder can be neither
		// made nor written.
		Files.createSymbolicLink(folder.toPath(), new File(plain, "folder").toPath());
		save(a, R.id.btn_save_png, R.id.btn_add_bg);
		assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.resolution_error_title), shadowOf(error).getTitle().toString());

		// A file where the folder should be: every size fails, the normal size's retries too.
		folder.delete();
		folder.createNewFile();
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_jpg).performClick();
		settle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A fresh error dialog proves the second attempt failed again, rather than the first
		// dialog still being shown.
		assertNotSame(error, again);
		assertEquals(a.getString(R.string.resolution_error_title), shadowOf(again).getTitle().toString());
	}

	/** Serves the photo, but one opening after it is armed fails, once the test lets it. */
	static class FlakyPhoto implements Supplier<InputStream> {
		final File file;
		/**
		 * volatile because get() runs on another thread than the test's. The latch is released
		 * only after the size click returns, so a get() on the clicking thread would block
		 * forever.
		 */
		volatile boolean armed;
		final CountDownLatch release = new CountDownLatch(1);

		FlakyPhoto(File file) {
			this.file = file;
		}

		@Override
		public InputStream get() {
			try {
				if (!armed)
					return new FileInputStream(file);
				armed = false;
				release.await();
			} catch (Exception e) {
				// Wraps an interrupted await or a missing file as a test failure.
				throw new AssertionError(e);
			}
			return new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException("flaky");
				}
			};
		}
	}

	@Test
	public void failedSaveAtTheNormalSizeRetriesAtNinetyPercent() throws Exception {
		Uri uri = Uri.parse("content://calrario.test/p.png");
		FlakyPhoto photo = new FlakyPhoto(new File(picture("p.png").getPath()));
		// Robolectric's content resolver now serves this content URI through FlakyPhoto.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, photo);
		FeatherActivity a = feather(uri);
		a.findViewById(R.id.save_image_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_png).performClick();
		// Armed between the two clicks, so the next opening of the photo, for the chosen size,
		// fails once.
		photo.armed = true;
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_jpg).performClick();
		photo.release.countDown();
		settle();
		// Normal is 40%: 240 x 160, and the retry 90% of that.
		assertEquals(216, savedFile().getWidth());
		assertEquals(144, savedFile().getHeight());
	}
}
