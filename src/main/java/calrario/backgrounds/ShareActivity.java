/*
 * Shows a finished image read from the file path given in the launching intent, and offers back,
 * home, share, rate and store-page actions. The image can also be rewritten to the same path as a
 * PNG without a watermark. Two triggers start that rewrite: a reward from the rewarded video ad,
 * or a "Remove_Watermark" broadcast received while the "isAdsDisabled" preference is true. Both
 * call saveImageWithProgress, which runs saveWithoutWatermark on a worker thread behind a
 * non-cancelable progress dialog. Dismissing that dialog runs SaveDismissListener, which reads the
 * shared isSaved flag to report the result and reload the image.
 */
package calrario.backgrounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity implements RewardedVideoAdListener {
	/**
	 * Comes from the "path" extra, is parsed as a Uri for display, and is used as a File path for
	 * saving and sharing.
	 */
	String path;
	RelativeLayout tbg, main_rel;
	ImageButton home, share, more, rate;
	ImageView image;
	TextView headertext;
	Typeface ttf;
	Bitmap imageBit;
	/**
	 * onCreate assigns the same default shared preferences to all three, so a write through one is
	 * visible through the others.
	 */
	SharedPreferences pref, preferences, remove_ad_pref;
	private RewardedVideoAd mAd;
	/**
	 * Chooses the source bitmap in saveWithoutWatermark: the add-background result when true,
	 * otherwise the feathered cut-out.
	 */
	private boolean fromAddBackground = false;
	/**
	 * Set from the "showTbg" extra; when true, a tiled drawable is drawn behind the loaded image.
	 */
	private boolean isPNG = false;
	/**
	 * The worker thread in saveImageWithProgress writes this flag, and SaveDismissListener reads
	 * it on the UI thread.
	 */
	private boolean isSaved = false;
	SharedPreferences sharedpreferences;
	private static final String MyPREFERENCES = "WatermarkPrefs";

	/**
	 * Ignores the broadcast unless "isAdsDisabled" is already true, so sending it alone does not
	 * start a save.
	 */
	private BroadcastReceiver removewatermark_update = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
				saveImageWithProgress();
				findViewById(R.id.rwm_rel).setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the window features are
		// fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);

		remove_ad_pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		registerReceiver(removewatermark_update, new IntentFilter(
				"Remove_Watermark"));

		// The ad is loaded early so it may be ready when watch_ad is tapped, where isLoaded is
		// checked before show.
		mAd = MobileAds.getRewardedVideoAdInstance(this);
		mAd.setRewardedVideoAdListener(this);
		mAd.loadAd(getString(R.string.app_ID_rewarded), new AdRequest.Builder().build());

		image = (ImageView) findViewById(R.id.image);
		tbg = (RelativeLayout) findViewById(R.id.tbg);
		home = (ImageButton) findViewById(R.id.btn_home);
		share = (ImageButton) findViewById(R.id.btn_share);
		more = (ImageButton) findViewById(R.id.btn_more);
		rate = (ImageButton) findViewById(R.id.btn_rate);
		headertext = (TextView) findViewById(R.id.headertext);
		ttf = Typeface.createFromAsset(getAssets(), "chutzpah.ttf");
		((TextView) findViewById(R.id.txt_toolbar)).setTypeface(ttf);

		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		isPNG = intent.getBooleanExtra("showTbg", false);
		fromAddBackground = intent
				.getBooleanExtra("fromAddBackground", false);

		if (isPNG)
			findViewById(R.id.rwm_rel).setVisibility(View.GONE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen width in pixels, passed as the target size for resampling the image.
		final int sw = metrics.widthPixels;
		main_rel = (RelativeLayout) findViewById(R.id.main_rel);

		// Posting defers decoding until after onCreate returns and main_rel is attached; the
		// runnable still runs on the UI thread.
		main_rel.post(new Runnable() {

			@Override
			public void run() {
				try {
					// If an IOException occurs, imageBit stays null and the else branch falls back
					// to setImageURI.
					imageBit = ImageUtils.getResampleImageBitmap(
							Uri.parse(path), ShareActivity.this, sw);
				} catch (IOException e) {

					e.printStackTrace();
				}
				if (imageBit != null) {
					image.setImageBitmap(imageBit);
					// The tiled bitmap is sized to the decoded bitmap's width and height so that
					// it covers exactly the image area.
					if (isPNG)
						((ImageView) ShareActivity.this
								.findViewById(R.id.tbg_img))
								.setImageBitmap(ImageUtils.getTiledBitmap(
										ShareActivity.this, R.drawable.tbg1,
										imageBit.getWidth(),
										imageBit.getHeight()));
				} else {
					try {
						image.setImageURI(Uri.parse(path));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// rwm_rel is hidden here whatever the load result, so the earlier hide for isPNG
				// only matters until this runnable runs.
				findViewById(R.id.rwm_rel).setVisibility(View.GONE);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(
				new BackClickListener());
		home.setOnClickListener(new HomeClickListener());
		share.setOnClickListener(new ShareClickListener());
		more.setOnClickListener(new DeveloperClickListener());
		rate.setOnClickListener(new RateClickListener());

	}

	/**
	 * Returns false when there is no active network, or when that network is not connected; the
	 * watch_ad button checks this before showing the ad.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Runs on the UI thread when the save progress dialog is dismissed, after the worker thread
	 * has set isSaved.
	 */
	class SaveDismissListener implements OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (isSaved) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.saved)
								+ " " + path, Toast.LENGTH_SHORT).show();
				// Reloads from the rewritten file so the view shows what was saved, keeping the
				// current bitmap's width when one exists.
				try {
					// Where the first load gave no picture, the screen width that it asked for.
					imageBit = ImageUtils.getResampleImageBitmap(
							Uri.parse(path), ShareActivity.this,
							imageBit != null ? imageBit.getWidth()
									: getResources().getDisplayMetrics().widthPixels);
				} catch (IOException e) {

					e.printStackTrace();
				}
				if (imageBit != null)
					image.setImageBitmap(imageBit);
				else
					try {
						image.setImageURI(Uri.parse(path));
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.error_on_save),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * The dialog blocks input while saveWithoutWatermark runs off the UI thread; its result comes
	 * back through isSaved and SaveDismissListener.
	 */
	private void saveImageWithProgress() {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(
				ShareActivity.this, "", getString(R.string.save_image_), true);
		ringProgressDialog.setCancelable(false);
		// Reset before every run, so a save that throws leaves the flag false and the error toast
		// is shown.
		isSaved = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					isSaved = saveWithoutWatermark();
					// Keeps the progress dialog up for about one second after the save, so it does
					// not just flash.
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Dismissing fires SaveDismissListener, which then reads isSaved.
				ringProgressDialog.dismiss();
			}
		}).start();
		ringProgressDialog.setOnDismissListener(new SaveDismissListener());
	}

	/**
	 * Returns true only when the PNG has been written to path. With fromAddBackground it writes a
	 * mutable copy of AddBackgroundActivity.resultBitmap as it is. Otherwise it copies
	 * FeatherActivity.bitmap, scales it to the original image (resampled from
	 * EraserActivity.selectedImageUri at FeatherActivity.dimension), masks the original with it,
	 * and flattens the result onto white.
	 */
	private boolean saveWithoutWatermark() {
		Bitmap bitmap = null;
		if (fromAddBackground)
			bitmap = AddBackgroundActivity.resultBitmap.copy(
					AddBackgroundActivity.resultBitmap.getConfig(), true);
		else {
			bitmap = FeatherActivity.bitmap.copy(
					FeatherActivity.bitmap.getConfig(), true);
			try {
				Bitmap b = null;
				try {
					b = ImageUtils.getResampleImageBitmap(
							EraserActivity.selectedImageUri, this,
							FeatherActivity.dimension);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Scales the feathered bitmap to the original's size so the masking sees two
				// bitmaps of equal size; for example, a 400x300 mask becomes 800x600 for an
				// 800x600 original.
				Bitmap mbit = Bitmap.createScaledBitmap(bitmap, b.getWidth(),
						b.getHeight(), true);
				bitmap = ImageUtils.bitmapmasking(b, mbit);
				b.recycle();
				// A new bitmap of the same size and config is filled white before the masked image
				// is drawn on it, so transparent pixels come out white in the saved PNG.
				Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());
				Canvas mcanvas = new Canvas(result);
				mcanvas.drawColor(Color.WHITE);
				mcanvas.drawBitmap(bitmap, 0, 0, null);
				bitmap = result;
			} catch (OutOfMemoryError e) {
				try {
					e.printStackTrace();
					Log.i("texting", "In OutOfMemoryError " + e.getMessage());
					return false;
				} catch (Exception ew) {
					ew.printStackTrace();
					return false;
				}
			}

		}
		// Writes over any existing file at path, the same file shown on screen. PNG is lossless,
		// so the quality value of 100 does not change the output.
		File pictureFile = new File(path);
		try {
			if (!pictureFile.exists())
				pictureFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(pictureFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				// The finally block closes the stream even if compress or flush throws; the outer
				// catch then returns false.
				fos.close();
			}
			bitmap.recycle();
			// Asks the media scanner to index the rewritten file, so gallery apps pick up the new
			// content.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.fromFile(pictureFile)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Scales by densityDpi relative to the 160 dpi baseline; for example, 10 dp at 480 dpi gives
	 * 10 * 3 = 30 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class BackClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			ShareActivity.this.finish();
		}

	}

	class HomeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			// CLEAR_TOP together with SINGLE_TOP removes the activities above an existing
			// MainActivity and reuses that instance instead of creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			ShareActivity.this.finish();

		}

	}

	class ShareClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A worker thread builds the send intent behind a non-cancelable dialog; any exception
			// is swallowed and the dialog is dismissed either way.
			final ProgressDialog ringProgressDialog = ProgressDialog.show(
					ShareActivity.this, "", getString(R.string.plzwait), true);
			ringProgressDialog.setCancelable(false);

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						File file = new File(path);
						sendIntent.setType("image/*");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
								.getString(R.string.app_name));
						sendIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										getResources().getString(
												R.string.sharetext)
												+ " "
												+ getResources().getString(
														R.string.app_name)
												+ ". "
												+ getResources().getString(
														R.string.sharetext1)
												+ "https://play.google.com/store/apps/details?id="
												+ getApplicationContext()
														.getPackageName());
						sendIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(file));
						startActivity(Intent.createChooser(sendIntent,
								getString(R.string.shareusing)));
					} catch (Exception e) {
					}
					ringProgressDialog.dismiss();
				}
			}).start();

			ringProgressDialog.setOnDismissListener(new ShareDismissListener());
		}

		/**
		 * Attached to the share dialog but does nothing on dismiss.
		 */
		class ShareDismissListener implements OnDismissListener {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		}
	}

	class DeveloperClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the developer store page in any app that handles the VIEW intent.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri
					.parse("https://play.google.com/store/apps/developer?id=Example+Apps+Developer"));
			startActivity(i);
		}

	}

	@SuppressWarnings("deprecation")
	class RateClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int style;
			// ICE_CREAM_SANDWICH is API 14; earlier versions fall back to the plain dialog theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				style = android.R.style.Theme_DeviceDefault_Dialog;
			else
				style = android.R.style.Theme_Dialog;

			AlertDialog alertDialog = new AlertDialog.Builder(
					ShareActivity.this, style).create();
			alertDialog.setTitle(getResources().getString(R.string.rate_us));
			alertDialog.setIcon(R.mipmap.icon);
			alertDialog.setMessage(getResources().getString(R.string.rate_msg));
			// setButton and setButton2 are the deprecated positive and negative button setters,
			// hence the suppression. Yes opens the store page, and No opens the suggestion dialog.
			alertDialog.setButton(
					getResources().getString(R.string.yes1),
					new PlayStoreClickListener());
			alertDialog.setButton2(getResources().getString(R.string.no1),
					new SuggestionClickListener());
			// The animation style is set on the window attributes before show, so it applies when
			// the dialog appears.
			alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			alertDialog.show();
		}

		class SuggestionClickListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int style;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					style = android.R.style.Theme_DeviceDefault_Dialog;
				else
					style = android.R.style.Theme_Dialog;

				AlertDialog alertDialog = new AlertDialog.Builder(
						ShareActivity.this, style).create();
				alertDialog
						.setMessage(getResources().getString(R.string.sugg_msg));
				alertDialog.setButton(
						getResources().getString(R.string.yes1),
						new EmailClickListener());
				alertDialog.setButton2(
						getResources().getString(R.string.no1),
						new CancelClickListener());
				alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
				alertDialog.show();
				dialog.cancel();
			}

			class EmailClickListener implements
					android.content.DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Uri.encode percent-encodes the subject and body, so spaces and punctuation
					// stay valid inside the mailto URI.
					String mailto = "mailto:contact@developer.example?cc=&subject="
							+ Uri.encode(getResources().getString(
									R.string.app_name))
							+ "&body=" + Uri.encode(getResources().getString(R.string.email_msg));

					// SENDTO with a mailto URI is handled only by email apps; if none exists,
					// startActivity throws and a toast is shown instead.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse(mailto));

					try {
						startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(
								ShareActivity.this,
								getResources().getString(R.string.email_error),
								Toast.LENGTH_SHORT).show();
					}
					dialog.cancel();
				}
			}

			class CancelClickListener implements
					android.content.DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}
		}

		class PlayStoreClickListener implements
				android.content.DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.example.app"));
				startActivity(i);
				dialog.cancel();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the bitmap's pixel memory before the activity goes away, and nulling the
		// field stops later use of a recycled bitmap.
		if (imageBit != null) {
			imageBit.recycle();
			imageBit = null;
		}
		unregisterReceiver(removewatermark_update);
		super.onDestroy();
	}

	/**
	 * A completed rewarded video starts the watermark-free save; the other ad callbacks do
	 * nothing.
	 */
	public void onRewarded(RewardItem reward) {
		saveImageWithProgress();
	}

	public void onRewardedVideoAdLeftApplication() {
	}

	public void onRewardedVideoAdFailedToLoad(int errorCode) {
	}

	/**
	 * Builds a full-width dialog at half the screen height, with a decline button and a button
	 * that shows the rewarded ad.
	 */
	public void removewatermark_dialog() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.remove_watermark_dialog);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimTheme;
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dialog.getWindow().getAttributes().width = metrics.widthPixels;
		// For example, a display 1920 px tall gives a 960 px dialog.
		dialog.getWindow().getAttributes().height = metrics.heightPixels / 2;

		((TextView) dialog.findViewById(R.id.headertext)).setTypeface(ttf);
		((TextView) dialog.findViewById(R.id.remove_watermark_msg))
				.setTypeface(ttf);

		Button no_thanks = (Button) dialog.findViewById(R.id.no_thanks);
		no_thanks.setTypeface(ttf);
		no_thanks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button watch_ad = (Button) dialog.findViewById(R.id.watch_ad);
		watch_ad.setTypeface(ttf);

		watch_ad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a network, the ad is shown if loaded, otherwise a check-internet alert
				// appears; in both cases this dialog is then dismissed.
				if (isNetworkAvailable()) {
					if (mAd.isLoaded())
						mAd.show();
					else {
						final AlertDialog alertDialog = new AlertDialog.Builder(
								ShareActivity.this,
								android.R.style.Theme_DeviceDefault_Dialog_NoActionBar)
								.create();
						alertDialog
								.setMessage(getResources().getString(
										R.string.check_internet));
						alertDialog.setButton(getResources().getString(
								R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The parameter named dialog shadows the outer dialog, so both
								// calls dismiss this alert.
								alertDialog.dismiss();
								dialog.dismiss();
							}
						});
						alertDialog.show();
					}
					dialog.dismiss();
				} else {
					final AlertDialog alertDialog = new AlertDialog.Builder(
							ShareActivity.this,
							android.R.style.Theme_DeviceDefault_Dialog_NoActionBar)
							.create();
					alertDialog.setMessage(getResources().getString(
							R.string.check_internet));
					alertDialog.setButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.dismiss();
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Fills a full-screen dialog with the current image and with price and description strings
	 * read from preferences, defaulting to "Unknown" and empty.
	 */
	public void go_premium_dialog() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		dialog.setContentView(R.layout.remove_watermart_and_ads);
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dialog.getWindow().getAttributes().width = metrics.widthPixels;
		dialog.getWindow().getAttributes().height = metrics.heightPixels;

		((ImageView) dialog.findViewById(R.id.imgView)).setImageBitmap(imageBit);
		((TextView) dialog.findViewById(R.id.headertext)).setTypeface(ttf);
		((TextView) dialog.findViewById(R.id.remove_watermark_msg))
				.setTypeface(ttf);

		TextView price = (TextView) dialog.findViewById(R.id.price);
		price.setText(getResources().getString(R.string.price) + " "
				+ preferences.getString("price", "Unknown"));
		price.setTypeface(ttf);

		TextView price_detail = (TextView) dialog.findViewById(R.id.price_detail);
		price_detail.setText(preferences.getString("description", ""));
		price_detail.setTypeface(ttf);

		CheckBox dont = (CheckBox) dialog.findViewById(R.id.dont);
		dont.setTypeface(ttf);
		// The checkbox starts from the "dont" preference, and each click commits its new state
		// synchronously.
		dont.setChecked(pref.getBoolean("dont", false));
		dont.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					SharedPreferences.Editor ed = pref.edit();
					ed.putBoolean("dont", true);
					ed.commit();
				} else {
					SharedPreferences.Editor ed = pref.edit();
					ed.putBoolean("dont", false);
					ed.commit();
				}
			}
		});

		Button no_thanks = (Button) dialog.findViewById(R.id.no_thanks);
		no_thanks.setTypeface(ttf);
		no_thanks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining opens the ad-based watermark dialog, then closes this one.
				removewatermark_dialog();
				dialog.dismiss();
			}
		});

		Button buy = (Button) dialog.findViewById(R.id.buy);
		buy.setTypeface(ttf);

		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Buy only closes the dialog.
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
