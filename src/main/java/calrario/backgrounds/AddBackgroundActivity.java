/*
 * Lets the user place the cut-out from FeatherActivity.bitmap over a background picture of their
 * choice and save the result. onCreate shows the cut-out in main_img, where a MultiTouchListener
 * moves, scales and turns it, then opens the system picker at once; onActivityResult decodes the
 * chosen picture into bg_img. saveImage draws main_rel as it is shown into the static resultBitmap
 * and writes it as a PNG under DCIM. It then has the media scanner index the file and starts
 * ShareActivity with the file's path.
 */
package calrario.backgrounds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sets the feathered cut-out over a background picture chosen from the system's pictures. The
 * cut-out can be moved, scaled and turned; save writes the composed picture as a PNG and opens
 * ShareActivity with it.
 */
public class AddBackgroundActivity extends Activity
{
	/**
	 * Lets onActivityResult tell this activity's own pick apart from any other result it may
	 * receive.
	 */
	private static final int PICK_BACKGROUND = 1;

	/** The composed picture of the last save, read by ShareActivity. */
	public static Bitmap resultBitmap;

	/**
	 * The container drawn by saveImage, so its width and height become the saved picture's size.
	 */
	private RelativeLayout main_rel;
	private ImageView bg_img;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_add_background);

		((TextView) findViewById(R.id.headertext)).setTypeface(Typeface.createFromAsset(getAssets(), "chutzpah.ttf"));
		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		bg_img = (ImageView) findViewById(R.id.bg_img);
		ImageView main_img = (ImageView) findViewById(R.id.main_img);
		main_img.setImageBitmap(FeatherActivity.bitmap);
		// The listener changes main_img's translation, scale and rotation, and main_rel.draw
		// reproduces these view properties when saving.
		main_img.setOnTouchListener(new MultiTouchListener().enableRotation(true));

		// If this first pick is cancelled, bg_img stays as it is, and btn_choose_bg can open the
		// picker again.
		pickBackground();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_choose_bg:
				pickBackground();
				break;
			case R.id.save_image_btn:
				saveImage();
				break;
		}
	}

	private void pickBackground()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_BACKGROUND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a Uri, leaves the background unchanged.
		if (requestCode != PICK_BACKGROUND || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// Read at the screen's longer side, the most that the background is ever shown at.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		try {
			// For example, on a 720 x 1280 screen the picture is resampled so that its longer side
			// is 1280 px.
			bg_img.setImageBitmap(ImageUtils.getResampleImageBitmap(data.getData(), this,
					Math.max(metrics.widthPixels, metrics.heightPixels)));
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Draws main_rel, background and cut-out as they are shown, into resultBitmap and writes it as
	 * DCIM/app_name/Photo_millis.png.
	 */
	private void saveImage()
	{
		// ARGB_8888 keeps alpha, so any part of main_rel that nothing covers stays transparent in
		// the PNG.
		resultBitmap = Bitmap.createBitmap(main_rel.getWidth(), main_rel.getHeight(), Bitmap.Config.ARGB_8888);
		main_rel.draw(new Canvas(resultBitmap));

		File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"/" + getResources().getString(R.string.app_name));
		// The millisecond timestamp gives each save its own file name.
		File pictureFile = new File(pictureFileDir, "Photo_" + System.currentTimeMillis() + ".png");
		try {
			// Failing to create the folder is reported through the same error_on_save toast as a
			// failed write.
			if (!pictureFileDir.exists() && !pictureFileDir.mkdirs())
				throw new IOException("Can't create " + pictureFileDir);
			FileOutputStream ostream = new FileOutputStream(pictureFile);
			try {
				resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
				ostream.flush();
			} finally {
				// The stream is closed in finally, so it is released even when flush throws.
				ostream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
			// Stops here, so that a file which was never written is neither scanned nor shared.
			return;
		}
		// Asks the media scanner to index the new file, so that gallery apps can find it.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));

		Intent intent = new Intent(this, ShareActivity.class);
		// ShareActivity gets the saved file's path and a flag saying it was started from this
		// screen.
		intent.putExtra("path", pictureFile.getPath());
		intent.putExtra("fromAddBackground", true);
		startActivity(intent);
	}
}
