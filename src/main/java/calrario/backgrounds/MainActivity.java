/*
 * Entry screen. Its onClick opens the system picker for any image, whichever view was clicked. A
 * successful pick starts EraserActivity with the chosen Uri as the intent's data.
 */
package calrario.backgrounds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The launcher: asks the system for a picture and opens it in EraserActivity.
 */
public class MainActivity extends Activity
{
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		((TextView) findViewById(R.id.headertext)).setTypeface(Typeface.createFromAsset(getAssets(), "chutzpah.ttf"));
	}

	/**
	 * The view is not checked, so every view routed to this handler opens the same picker.
	 */
	public void onClick(View v)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a Uri, starts nothing.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
		{
			Intent eraser = new Intent(this, EraserActivity.class);
			eraser.setData(data.getData());
			startActivity(eraser);
		}
	}
}
