package calrario.backgrounds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers shared by the screens: sizes, tiled backgrounds, decoding pictures from a Uri or
 * a plain path, and masking the photo with the edited cut-out.
 */
public class ImageUtils
{

	public static int dpToPx(Context context, int dp)
	{
		// For example, 10 dp at density 2.5 is 25 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * A width x height bitmap filled by repeating the drawable.
	 */
	public static Bitmap getTiledBitmap(Context context, int drawableId, int width, int height)
	{
		Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawableId);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		new Canvas(result).drawRect(0, 0, width, height, paint);
		// The tiles are already drawn into result, so the tile bitmap is no longer needed.
		tile.recycle();
		return result;
	}

	/**
	 * Decodes the picture subsampled by the largest power of two that keeps its longer side at
	 * least size, then scales it so that its longer side is size. Content and file Uris are read
	 * through the content resolver, a Uri without scheme as a plain file path.
	 */
	public static Bitmap getResampleImageBitmap(Uri uri, Context context, int size) throws IOException
	{
		BitmapFactory.Options options = getBitmapDims(uri, context);
		// getBitmapDims reports failure only as non-positive sizes.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			throw new IOException("Not a readable picture: " + uri);

		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Longer side 4000, size 1000: sample 4 decodes at 1000; longer side 3000, size 1920:
		// sample 1, then scaled down to 1920. A smaller picture is scaled up.
		while (longer / (sample * 2) >= size)
			sample *= 2;

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sample;
		// Opened a second time because reading the header used up the first stream.
		InputStream in = openStream(uri, context);
		Bitmap decoded;
		try {
			decoded = BitmapFactory.decodeStream(in, null, decodeOptions);
		} finally {
			in.close();
		}
		if (decoded == null)
			throw new IOException("Not a readable picture: " + uri);

		float scale = (float) size / Math.max(decoded.getWidth(), decoded.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * scale),
				Math.round(decoded.getHeight() * scale), true);
		// createScaledBitmap can return its input when the size is unchanged, and that bitmap must
		// not be recycled.
		if (scaled != decoded)
			decoded.recycle();
		return scaled;
	}

	/**
	 * The largest size with the bitmap's aspect that fits in width x height.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height)
	{
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// Math.max keeps a very thin picture from a zero side, which createScaledBitmap rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * The picture's outWidth and outHeight, read from its header alone; they are not positive when
	 * it can't be read.
	 */
	public static BitmapFactory.Options getBitmapDims(Uri uri, Context context)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = openStream(uri, context);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Failures are only logged; callers check outWidth and outHeight.
			e.printStackTrace();
		}
		return options;
	}

	/**
	 * A new bitmap of original's size: original's pixels where mask is opaque, with mask's alpha.
	 */
	public static Bitmap bitmapmasking(Bitmap original, Bitmap mask)
	{
		Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		Paint paint = new Paint();
		// DST_IN keeps original's pixels scaled by the mask's alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		return result;
	}

	private static InputStream openStream(Uri uri, Context context) throws IOException
	{
		InputStream in;
		// A Uri without a scheme is taken as a plain file path.
		if (uri.getScheme() == null)
			in = new FileInputStream(uri.getPath());
		else
			in = context.getContentResolver().openInputStream(uri);
		// openInputStream may return null; this turns it into the IOException callers handle.
		if (in == null)
			throw new IOException("Can't open " + uri);
		return in;
	}
}
