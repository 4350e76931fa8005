/*
 * Tests ImageUtils under Robolectric with native graphics. The tests check that resampling scales
 * the longer side to the given limit from a plain path or a file URI, that unreadable input throws
 * IOException, and that masking keeps the original's colours under the mask's alpha.
 */
package calrario.backgrounds;

import static calrario.backgrounds.Support.picture;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void resampleScalesTheLongerSideFromAPlainPathOrAUri() throws Exception {
		Uri landscape = picture("wide.png", 1600, 1000, Color.BLUE, Color.RED);
		// Uri.parse of a bare path gives a URI with no scheme. For the 1600 x 1000 picture with
		// limit 200, the factor is 200 / 1600, so the height is 1000 / 8 = 125.
		Bitmap fromPath = ImageUtils.getResampleImageBitmap(Uri.parse(landscape.getPath()), context, 200);
		assertEquals(200, fromPath.getWidth());
		assertEquals(125, fromPath.getHeight());

		Uri portrait = picture("tall.png", 300, 600, Color.BLUE, Color.RED);
		// The limit of 900 exceeds the 600 px height, so the picture is scaled up: 600 becomes 900
		// and 300 becomes 450.
		Bitmap fromUri = ImageUtils.getResampleImageBitmap(portrait, context, 900);
		assertEquals(450, fromUri.getWidth());
		assertEquals(900, fromUri.getHeight());
	}

	@Test
	public void resampleOfAnUnreadablePictureThrows() throws Exception {
		File text = new File(context.getCacheDir(), "note.png");
		FileWriter writer = new FileWriter(text);
		writer.write("not a picture");
		writer.close();
		// Text under a .png name and a path that does not exist must each end in IOException.
		for (Uri uri : new Uri[] { Uri.fromFile(text), Uri.parse(text.getPath() + ".missing") }) {
			try {
				ImageUtils.getResampleImageBitmap(uri, context, 100);
				fail("read " + uri);
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void maskingKeepsTheOriginalUnderTheMasksAlpha() {
		Bitmap original = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		original.eraseColor(Color.RED);
		Bitmap mask = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		// Pixel 0 of the mask stays fully transparent, pixel 1 has alpha 128 and pixel 2 is
		// opaque; the mask's blue must not reach the result.
		mask.setPixel(1, 0, Color.argb(128, 0, 0, 255));
		mask.setPixel(2, 0, Color.BLUE);
		Bitmap result = ImageUtils.bitmapmasking(original, mask);
		assertEquals(0, Color.alpha(result.getPixel(0, 0)));
		// The tolerances of 1 and 2 allow for rounding when a half-transparent pixel is stored.
		assertEquals(128, Color.alpha(result.getPixel(1, 0)), 1);
		assertEquals(255, Color.red(result.getPixel(1, 0)), 2);
		assertEquals(Color.RED, result.getPixel(2, 0));
	}
}
