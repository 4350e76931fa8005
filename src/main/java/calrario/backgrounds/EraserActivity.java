/*
 * Lets the user edit an imported image with auto, erase, restore, lasso and zoom tools, then hands
 * the result to FeatherActivity through the static bitmap field. onCreate builds the screen, and
 * one second later StartupRunnable calls importImageFromUri. Its worker thread decodes and fits
 * the image while a progress dialog shows, and dismissing that dialog calls setImageBitmap, which
 * creates the drawing view. Only after that does onClick act on the tools. A first-run tutorial,
 * kept on by the needForTut preference, swaps in a bundled demo image and unlocks one tool at a
 * time through actionCompleted. Interstitial and StartApp ads are loaded along the way, paced by
 * the static count field.
 */
package calrario.backgrounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import calrario.backgrounds.DrawingView.ActionListener;
import calrario.backgrounds.DrawingView.UndoRedoListener;
import calrario.backgrounds.MultiTouchListener.TouchCallbackListener;

public class EraserActivity extends Activity implements OnClickListener 

{
	
	
	/**
	 * Static, so it outlives the instance; set by importImageFromUri to the intent's data URI, and
	 * read by the loader thread only when the tutorial is off.
	 */
	public static Uri selectedImageUri;
	/**
	 * Static hand-off of the finished image: the save button fills it from getFinalBitmap before
	 * starting FeatherActivity, and onDestroy recycles and clears it.
	 */
	public  static Bitmap bitmap=null;
	/**
	 * Set by the loader thread on a null result or any caught error, and read by the progress
	 * dialog's dismiss listener to choose between toast-and-finish and setImageBitmap.
	 */
	private boolean importFailed=false;
	
     /**
      * Bounds for the imported image and the tiled background, set in onCreate: the full display
      * width, and the display height less ImageUtils.dpToPx(this, 120).
      */
     private int width; 
     private int height;
	/**
	 * Image produced by the loader thread; setImageBitmap passes it to the drawing view and the
	 * green layer and then recycles it.
	 */
	private Bitmap workingBitmap=null;
	
	private DrawingView dv;
	private ImageView greenLayer;
	
	/**
	 * Parallel arrays in the same order (auto, erase, restore, lasso, zoom) holding the two sets
	 * of tool layouts; setSelected highlights the entry with the same index in both, so the order
	 * must match.
	 */
	private View[] btnArr=new View[5];
	private View[] btnArr1=new View[5];
	 /**
	  * Which of six tiled backgrounds is shown behind the image, 1 to 6; changeBG advances it and
	  * wraps 6 back to 1, and onCreate resets it to 1 because it is static.
	  */
	 public static int curBgType=1;
	 /**
	  * Static tool-press counter shared across instances. Each tool press increments it and
	  * requests an interstitial when it has reached 3, so in a fresh process loads come on the
	  * 4th, 7th and 10th presses, and so on.
	  */
	 public static int  count=0;
	SharedPreferences sharedpreferences;
	/**
	 * Preferences file holding the needForTut flag, which starts true and is written false only by
	 * the tutorial's skip and finish paths.
	 */
	private static final String MyPREFERENCES = "MyPrefs" ;
	
	private Animation  animSlideUp,animSlideDown,scale_anim;
	 private LinearLayout lay_threshold_seek,lay_offset_seek,lay_lasso_cut,rel_instr;
	 private RelativeLayout rel_down_btns,rel_up_btns,rel_seek_container,rel_desc,rel_arrow_up,rel_instr1,rel_instr2;
	 private RelativeLayout rel_down,rel_auto,rel_color,rel_bw,rel_zoom,rel_lasso,offset_seekbar_lay;
	 private RelativeLayout auto_btn_rel,erase_btn_rel,restore_btn_rel,lasso_btn_rel,zoom_btn_rel,inside_cut_lay,outside_cut_lay;
	
	 /**
	  * True while the tutorial runs. It is read from needForTut in onCreate and never reassigned
	  * afterwards, so leaving the tutorial always goes through finish().
	  */
	 private boolean isTutOpen=true;
	 private RelativeLayout  main_rel;
	 private TextView   headertext,txt_desc,txt_undo,txt_redo;
	 private SeekBar offset_seekbar,threshold_seekbar,radius_seekbar,offset_seekbar1,offset_seekbar2;
	 private ImageButton   btn_up, auto_btn, erase_btn,restore_btn, lasso_btn, zoom_btn, save_btn,btn_bg;
	 private ImageButton  back_btn,undo_btn,redo_btn;
	 
	 
	
	 private ImageView    tbg_img;

	Typeface ttf;
	
	InterstitialAd interstitial;
	AdRequest ad;
	
	private StartAppAd startAppAd = new StartAppAd(this);
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		// The title feature is removed before setContentView, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
        startAppAd = new StartAppAd(this);
        
        startAppAd.showAd();
        startAppAd.loadAd();
        
		setContentView(R.layout.activity_eraser);
		
		animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
    	animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
    	scale_anim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
    	ttf=Typeface.createFromAsset(getAssets(), "chutzpah.ttf");
    	// initUI must run before the tutorial branch below and before StartupRunnable, since both
    	// use the fields it fills.
    	initUI();
    	
    	((TextView)findViewById(R.id.headertext)).setTypeface(ttf);
    	((TextView)findViewById(R.id.txt_offset)).setTypeface(ttf);
    	((TextView)findViewById(R.id.txt_offset1)).setTypeface(ttf);
    	((TextView)findViewById(R.id.txt_offset2)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_radius)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_threshold)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_inside)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_outside)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_erase)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_auto)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_lasso)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_restore)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_zoom)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_erase1)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_auto1)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_lasso1)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_restore1)).setTypeface(ttf);
		((TextView)findViewById(R.id.txt_zoom1)).setTypeface(ttf);
		
		// Admob::----
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.app_ID_google));
		
		// A requested interstitial is shown as soon as it finishes loading; loads are requested
		// only by the save button and the tool counter.
		interstitial.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() 
			{
				displayInterstitial();
				
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				
				super.onAdFailedToLoad(errorCode);
			}	
		});
		
		// The request registers this device's ANDROID_ID as a test device next to the fixed ID,
		// and the same request is reused for every load.
		String android_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		 ad = new AdRequest.Builder().
		 addTestDevice("YOUR_TEST_DEVICE_ID").
		 addTestDevice(android_id).build();
		
		
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		isTutOpen=sharedpreferences.getBoolean("needForTut", true);
	    
		 DisplayMetrics displaymetrics = new DisplayMetrics();
	     getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	     width=displaymetrics.widthPixels;
	     height=displaymetrics.heightPixels -ImageUtils.dpToPx(this, 120);
	     
	     curBgType=1;
	     // The import starts one second after creation, on the UI thread, through StartupRunnable.
	     main_rel.postDelayed(new StartupRunnable(),1000);
	     
	     // In the tutorial the tool bar starts collapsed and every tool, back and save control is
	     // disabled. Only the pulsing arrow leads on, and SlideUpEndListener then unlocks the auto
	     // tool as the first step.
	     if(isTutOpen)
	     {
	    	 rel_up_btns.setVisibility(View.GONE);
	     	 rel_down_btns.setVisibility(View.VISIBLE);
	    	 rel_arrow_up.setVisibility(View.VISIBLE);
	    	 rel_arrow_up.startAnimation(scale_anim);
	    	 
	    	 auto_btn.setEnabled(false);
	    	 erase_btn.setEnabled(false);
	    	 restore_btn.setEnabled(false);
	    	 lasso_btn.setEnabled(false);
	    	 zoom_btn.setEnabled(false);
	    	 rel_up_btns.setEnabled(false);
	    	 back_btn.setEnabled(false);
	    	 save_btn.setEnabled(false);
	    	 
	    	 findViewById(R.id.erase_btn_lay1).setEnabled(false);
	    	 findViewById(R.id.auto_btn_lay1).setEnabled(false);
	    	 findViewById(R.id.lasso_btn_lay1).setEnabled(false);
	    	 findViewById(R.id.restore_btn_lay1).setEnabled(false);
	    	 findViewById(R.id.zoom_btn_lay1).setEnabled(false);
	    	 
	    	
	    	 auto_btn_rel.setEnabled(false);
	    	 erase_btn_rel.setEnabled(false);
	    	 restore_btn_rel.setEnabled(false);
	    	 lasso_btn_rel.setEnabled(false);
	    	 zoom_btn_rel.setEnabled(false);
	    	 
	     }
	     
	     
	}


	/**
	 * Tiles the current background to the target size, then starts the import from the launching
	 * intent's data URI, which the loader ignores in tutorial mode.
	 */
	class StartupRunnable implements Runnable 
	{
		@Override
		public void run() 
		{
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg, width, height));
			
			importImageFromUri(getIntent().getData());
		}
		
	}

	
	/**
	 * Looks up every view used later, registers this activity as click listener for the tools,
	 * bars, undo/redo, save, back and background buttons, and gives each seek bar its listener.
	 * Undo and redo start disabled until the UndoRedoListener set in setImageBitmap enables them.
	 */
	private void initUI() 
	{
		
		rel_arrow_up=(RelativeLayout) findViewById(R.id.rel_arrow_up);
		rel_auto=(RelativeLayout) findViewById(R.id.rel_auto);
		rel_color=(RelativeLayout) findViewById(R.id.rel_color);
		rel_bw=(RelativeLayout) findViewById(R.id.rel_bw);
		rel_lasso=(RelativeLayout) findViewById(R.id.rel_lasso);
		rel_zoom=(RelativeLayout) findViewById(R.id.rel_zoom);
		rel_desc=(RelativeLayout) findViewById(R.id.rel_desc);
		rel_instr=(LinearLayout) findViewById(R.id.rel_instr);
		rel_instr1=(RelativeLayout) findViewById(R.id.rel_instr1);
		rel_instr2=(RelativeLayout) findViewById(R.id.rel_instr2);
		offset_seekbar_lay=(RelativeLayout) findViewById(R.id.offset_seekbar_lay);
		rel_seek_container=(RelativeLayout) findViewById(R.id.rel_seek_container);
		
		auto_btn_rel=(RelativeLayout) findViewById(R.id.auto_btn_rel);
		erase_btn_rel=(RelativeLayout) findViewById(R.id.erase_btn_rel);
		restore_btn_rel=(RelativeLayout) findViewById(R.id.restore_btn_rel);
		lasso_btn_rel=(RelativeLayout) findViewById(R.id.lasso_btn_rel);
		zoom_btn_rel=(RelativeLayout) findViewById(R.id.zoom_btn_rel);
		
		headertext=(TextView) findViewById(R.id.headertext);
		txt_desc=(TextView) findViewById(R.id.txt_desc);
		
		main_rel=(RelativeLayout) findViewById(R.id.main_rel);
		
		lay_threshold_seek=(LinearLayout) findViewById(R.id.lay_threshold_seek);
		lay_offset_seek=(LinearLayout) findViewById(R.id.lay_offset_seek);
		lay_lasso_cut=(LinearLayout) findViewById(R.id.lay_lasso_cut);
		inside_cut_lay=(RelativeLayout) findViewById(R.id.inside_cut_lay);
		outside_cut_lay=(RelativeLayout) findViewById(R.id.outside_cut_lay);
		
		undo_btn=(ImageButton) findViewById(R.id.btn_undo);
		redo_btn=(ImageButton) findViewById(R.id.btn_redo);
		
		btn_up=(ImageButton) findViewById(R.id.btn_up);
		rel_up_btns=(RelativeLayout) findViewById(R.id.rel_up_btns);
		rel_down_btns=(RelativeLayout) findViewById(R.id.rel_down_btns);
		rel_down=(RelativeLayout) findViewById(R.id.rel_down);
		
		auto_btn=(ImageButton) findViewById(R.id.auto_btn);
		erase_btn=(ImageButton) findViewById(R.id.erase_btn);
		restore_btn=(ImageButton) findViewById(R.id.restore_btn);
		lasso_btn=(ImageButton) findViewById(R.id.lasso_btn);
		zoom_btn=(ImageButton) findViewById(R.id.zoom_btn);
		
		back_btn=(ImageButton) findViewById(R.id.btn_back);
		save_btn=(ImageButton) findViewById(R.id.save_image_btn);
		
		btn_bg=(ImageButton) findViewById(R.id.btn_bg);
		
		tbg_img=(ImageView) findViewById(R.id.tbg_img);
		
		txt_undo=(TextView) findViewById(R.id.txt_undo);
		txt_redo=(TextView) findViewById(R.id.txt_redo);
		
		btn_up.setOnClickListener(this);
		rel_down.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		undo_btn.setOnClickListener(this);
		redo_btn.setOnClickListener(this);
		
		undo_btn.setEnabled(false);
		redo_btn.setEnabled(false);
		
		
		save_btn.setOnClickListener(this);
		btn_bg.setOnClickListener(this);
		
		erase_btn.setOnClickListener(this);
		auto_btn.setOnClickListener(this);
		lasso_btn.setOnClickListener(this);
		restore_btn.setOnClickListener(this);
		zoom_btn.setOnClickListener(this);
		
		inside_cut_lay.setOnClickListener(this);
		outside_cut_lay.setOnClickListener(this);
		
		btnArr[0]=findViewById(R.id.auto_btn_lay);
		btnArr[1]=findViewById(R.id.erase_btn_lay);
		btnArr[2]=findViewById(R.id.restore_btn_lay);
		btnArr[3]=findViewById(R.id.lasso_btn_lay);
		btnArr[4]=findViewById(R.id.zoom_btn_lay);
		
		btnArr1[0]=findViewById(R.id.auto_btn_lay1);
		btnArr1[1]=findViewById(R.id.erase_btn_lay1);
		btnArr1[2]=findViewById(R.id.restore_btn_lay1);
		btnArr1[3]=findViewById(R.id.lasso_btn_lay1);
		btnArr1[4]=findViewById(R.id.zoom_btn_lay1);
		
		offset_seekbar=(SeekBar)this.findViewById(R.id.offset_seekbar);
		offset_seekbar1=(SeekBar)this.findViewById(R.id.offset_seekbar1);
		offset_seekbar2=(SeekBar)this.findViewById(R.id.offset_seekbar2);
		
		// One listener serves all three offset bars, so the offset is a single shared value;
		// setSelected moves the bar of the chosen tool to match it.
		SeekBar.OnSeekBarChangeListener sl=	new OffsetSeekListener();
		offset_seekbar.setOnSeekBarChangeListener(sl);
		offset_seekbar1.setOnSeekBarChangeListener(sl);
		offset_seekbar2.setOnSeekBarChangeListener(sl);
		
		
		radius_seekbar=(SeekBar)this.findViewById(R.id.radius_seekbar);
		radius_seekbar.setOnSeekBarChangeListener(new RadiusSeekListener());
		
		threshold_seekbar=(SeekBar)this.findViewById(R.id.threshold_seekbar);
		threshold_seekbar.setOnSeekBarChangeListener(new ThresholdSeekListener());
	}

	
	
	@Override
	public void onClick(View v) {
		
          // Until setImageBitmap has created the drawing view, any view other than back only shows
          // the import warning and returns, which keeps the cases below from using it while it is
          // null.
          if(dv==null)
          {
        	  if(v.getId()!=R.id.btn_back)
        	  {
        	  Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
          	  return;
        	  }
          }
          
			switch (v.getId()) 
			{

				// Collapses the tool bar, which showButtonsLayout ignores during the tutorial.
				case R.id.rel_down:
					showButtonsLayout(false);
					break;
					
				// Both cut choices show the offset bar again, pass true for inside or false for
				// outside to enableInsideCut, and stop the tutorial pulse on the two choices.
				case R.id.inside_cut_lay :
					offset_seekbar_lay.setVisibility(View.VISIBLE);
					
					dv.enableInsideCut(true);
					inside_cut_lay.clearAnimation();
					outside_cut_lay.clearAnimation();
					
					break;
					
				case R.id.outside_cut_lay :
					
					offset_seekbar_lay.setVisibility(View.VISIBLE);
					
					dv.enableInsideCut(false);
					inside_cut_lay.clearAnimation();
					outside_cut_lay.clearAnimation();
					
					break;
					
				case R.id.btn_up:
					
					showButtonsLayout(true);
					
					break;
					
				case R.id.btn_undo:
					
					final ProgressDialog ringProgressDialog_undo = ProgressDialog.show(EraserActivity.this, "", getString(R.string.undoing) + "...", true);
					ringProgressDialog_undo.setCancelable(false);
					// The undo is posted to the UI thread from a worker, which then sleeps 500 ms,
					// so the non-cancelable dialog stays up for about half a second before the
					// worker dismisses it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								runOnUiThread(new UndoRunnable());
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// dismiss the progress dialog
							ringProgressDialog_undo.dismiss();
						}

						class UndoRunnable implements Runnable {
							@Override
							public void run() {

								dv.undoChange();
							}
						}

					}).start();
					break;
					
				case R.id.btn_redo:
					
					final ProgressDialog ringProgressDialog_redo = ProgressDialog.show(EraserActivity.this, "", getString(R.string.redoing) + "...", true);
					ringProgressDialog_redo.setCancelable(false);
					// Same pattern as undo, with redoChange.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								runOnUiThread(new RedoRunnable());
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// dismiss the progress dialog
							ringProgressDialog_redo.dismiss();
						}

						class RedoRunnable implements Runnable {
							@Override
							public void run() {

								dv.redoChange();
							}
						}

					}).start();
					break;
					
				case R.id.btn_bg:
					changeBG();
					break;
					
				case R.id.btn_back:
					leave_page_alert();
					break;
					
				case R.id.save_image_btn:
					
						// The final image goes into the static bitmap and FeatherActivity opens,
						// with an interstitial requested; if getFinalBitmap returns null the
						// activity finishes instead. The break inside the if skips that finish().
						bitmap=dv.getFinalBitmap();
						if (bitmap != null)
						{
							Intent img_eff_intent=new Intent(this,FeatherActivity.class);
							startActivity(img_eff_intent);
							interstitial.loadAd(ad);
							break;
						}
					
					finish();
							
					break;
				
				// Each tool answers to three ids: the button, its surrounding layout, and its
				// entry in the second set. Every tool press counts toward the interstitial, drops
				// main_rel's touch listener, sets the mode and redraws.
				case R.id.erase_btn:
				case R.id.erase_btn_rel:
				case R.id.erase_btn_lay1:
					
					setSelected(R.id.erase_btn_lay);
					
					// On the fourth press count is 3: it is reset to 0 and then incremented to 1,
					// so the next load comes three presses later.
					if(count==3)
					{
						interstitial.loadAd(ad);
						count=0;
					}
					count++;
					
					dv.enableTouchClear(true);
					// Removing the listener ends the MultiTouchListener that the zoom tool
					// installs on main_rel.
					main_rel.setOnTouchListener(null);
					dv.setMODE(DrawingView.MODE_ERASE);
					dv.invalidate();
					
					// Presses on the second-set layout leave the bars as they are; the other ids
					// collapse the tool bar.
					if(v.getId()!=R.id.erase_btn_lay1)
					   showButtonsLayout(false);
			    	
					// In the tutorial this hides the step's hint bubble and shows the next
					// instruction with a pulse; the next tool unlocks only when actionCompleted
					// receives this mode.
					if(isTutOpen)
					{
						
						rel_color.setVisibility(View.GONE);
						rel_color.clearAnimation();
						
						txt_desc.setText(getResources().getString(R.string.drag_color));
						
						rel_desc.setVisibility(View.VISIBLE);
						rel_desc.startAnimation(scale_anim);
				    	
				    	erase_btn_rel.clearAnimation();
					}
					
					break;
					
				case R.id.auto_btn:
			    case R.id.auto_btn_rel:
			    case R.id.auto_btn_lay1:
			    
			    	setSelected(R.id.auto_btn_lay);
			    	if(count==3)
					{
			    		interstitial.loadAd(ad);
			    		count=0;
					}
			    	
			    	count++;
			    	
			    	dv.enableTouchClear(true);
			    	main_rel.setOnTouchListener(null);
			    	dv.setMODE(DrawingView.MODE_AUTO);
			    	dv.invalidate();

			    	if(v.getId()!=R.id.auto_btn_lay1)
					   showButtonsLayout(false);
			    	
			    	if(isTutOpen)
			    	{
			    		
			    		rel_auto.setVisibility(View.GONE);
						rel_auto.clearAnimation();
						
						txt_desc.setText(getResources().getString(R.string.targate_drag));
						rel_desc.setVisibility(View.VISIBLE);
						rel_desc.startAnimation(scale_anim);
				    	auto_btn_rel.clearAnimation();
			    	}
			    	
			    	
			    	break;
			    	
			    case R.id.restore_btn:
			    case R.id.restore_btn_rel:
			    case R.id.restore_btn_lay1:
			    
			    	// setSelected also makes the green layer visible, for this tool only.
			    	setSelected(R.id.restore_btn_lay);
			    	
			    	if(count==3)
					{
			    		interstitial.loadAd(ad);
			    		count=0;
					}
			    	
			    	count++;
			    	
			    	dv.enableTouchClear(true);
			    	main_rel.setOnTouchListener(null);
			    	dv.setMODE(DrawingView.MODE_RESTORE);
			    	dv.invalidate();
			    	
			    	if(v.getId()!=R.id.restore_btn_lay1)
					   showButtonsLayout(false);
			    	
			    	if(isTutOpen)
			    	{
			    		rel_bw.setVisibility(View.GONE);
						rel_bw.clearAnimation();
						
						txt_desc.setText(getResources().getString(R.string.drag_bw));
						rel_desc.setVisibility(View.VISIBLE);
						rel_desc.startAnimation(scale_anim);
				    	restore_btn_rel.clearAnimation();
			    	}
			    	
			    	
			    	break;
			    	
			    case R.id.lasso_btn:
			    case R.id.lasso_btn_rel:
			    case R.id.lasso_btn_lay1:
			    	
			    	 // Lasso also shows the offset bar, which the action listener hides again when
			    	 // the lasso closes.
			    	 offset_seekbar_lay.setVisibility(View.VISIBLE);
			    	
			    	setSelected(R.id.lasso_btn_lay);
			    	if(count==3)
					{
			    		interstitial.loadAd(ad);
			    		count=0;
					}
			    	
			    	count++;
			    	
			    	dv.enableTouchClear(true);
			    	main_rel.setOnTouchListener(null);
			    	dv.setMODE(DrawingView.MODE_LASSO);
			    	dv.invalidate();
			    	
			    	if(v.getId()!=R.id.lasso_btn_lay1)
					   showButtonsLayout(false);
			    	
			    	if(isTutOpen)
			    	{
			    		rel_lasso.setVisibility(View.GONE);
						rel_lasso.clearAnimation();
						
						txt_desc.setText(getResources().getString(R.string.draw_lasso));
						rel_desc.setVisibility(View.VISIBLE);
						rel_desc.startAnimation(scale_anim);
				    	lasso_btn_rel.clearAnimation();
			    	}
			    	
			    	break;
			    	
			    case R.id.zoom_btn:
			    case R.id.zoom_btn_rel:
			    case R.id.zoom_btn_lay1:
			    	
			    	// Zoom turns touch editing off and gives main_rel a fresh MultiTouchListener;
			    	// the scale it leaves on main_rel is passed to updateOnScale when another tool
			    	// is selected.
			    	dv.enableTouchClear(false);
			    	
			    	if(count==3)
					{
			    		interstitial.loadAd(ad);
			    		count=0;
					}
			    	
			    	count++;
			    	
			    	MultiTouchListener touchListener=new MultiTouchListener();
			    	main_rel.setOnTouchListener(touchListener);
			    	setSelected(R.id.zoom_btn_lay);
			    	dv.setMODE(DrawingView.MODE_NONE);
			    	dv.invalidate();
			    	
			    	if(v.getId()!=R.id.zoom_btn_lay1)
					   showButtonsLayout(false);
			    	
			    	if(isTutOpen)
			    	{
			    		rel_zoom.setVisibility(View.GONE);
						rel_zoom.clearAnimation();
																		
						txt_desc.setText(getResources().getString(R.string.zoom_pinch));
						rel_desc.setVisibility(View.VISIBLE);
						rel_desc.startAnimation(scale_anim);
				    	zoom_btn_rel.clearAnimation();
				    	
				    	// In the tutorial, a touch-up after zooming ends the tutorial through
				    	// ZoomTutorialCallback.
				    	touchListener.setOnTouchCallbackListener(new ZoomTutorialCallback());
			    	}
			    	
			    	break;

			}
		
	}

	/**
	 * Last tutorial step. On touch-up it restores the bottom bar, removes the description and
	 * shows a non-cancelable instruction dialog. Its OK button, the only way out, saves needForTut
	 * as false and finishes.
	 */
	class ZoomTutorialCallback implements TouchCallbackListener
	{

		@Override
		public void onTouchCallback(View v) 
		{
			
		}

		@Override
		public void onTouchUpCallback(View v) 
		{
			rel_down_btns.setVisibility(View.VISIBLE);
	    	rel_up_btns.setVisibility(View.GONE);
			rel_desc.setVisibility(View.GONE);
	    	rel_desc.clearAnimation();
	    	
	    	 int style = 0;
    			 // The dialog theme is DeviceDefault on Ice Cream Sandwich and later, and the
    			 // older Theme_Dialog before that.
    			 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    				 style=android.R.style.Theme_DeviceDefault_Dialog;
    			 else
    	              style=android.R.style.Theme_Dialog;
	    			 
	    	 final Dialog dialog = new Dialog(EraserActivity.this, style);
	    	 dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    	 dialog.setContentView(R.layout.instructiondialog);
	    	 dialog.setCancelable(false);
	    	 
	         Button btnOk = (Button) dialog.findViewById(R.id.ok);
	         btnOk.setOnClickListener(new OnClickListener() {
	             @Override
	             public void onClick(View view) 
	             {
	            	 Editor editor = sharedpreferences.edit();
	         		 editor.putBoolean("needForTut", false);
	         		 // commit() writes synchronously, so the flag is stored before finish() runs.
	         		 editor.commit();
	         		 
	         		 dialog.dismiss(); //close dialog
	         		 
	         		finish();
	             }
	         });
	    	 
	    	  dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;  
	    	  dialog.show();
			
		
			
			
		}  
		  
		 
		
	}

	 @Override
	 public void onBackPressed() 
	 {
		 // The default back behaviour is never called. During the tutorial a dialog asks whether
		 // to skip, and Continue just closes it; otherwise leave_page_alert asks whether to leave.
		 if(isTutOpen)
		 {
			 
			 
			 int style = 0;
    			 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    				 style=android.R.style.Theme_DeviceDefault_Dialog;
    			 else
    	              style=android.R.style.Theme_Dialog;
	    			 
    		AlertDialog alertDialog = new AlertDialog.Builder(EraserActivity.this, style)
    		.setTitle(getResources().getString(R.string.tut_ext_title))
    	    .setIcon(R.mipmap.icon)
    	    .setMessage(getResources().getString(R.string.tut_ext_msg))
    	    .setPositiveButton(getResources().getString(R.string.skip), new SkipTutorialListener())
    	    .setNegativeButton(getResources().getString(R.string.cont), null)
    	    .create();
    		
    		 alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;  
    		 alertDialog.show();
		 }
		 else
			 leave_page_alert();
	  }
	
	/**
	 * Skipping stores needForTut as false, so the next launch imports the chosen image instead of
	 * the demo, then finishes.
	 */
	class SkipTutorialListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			Editor editor = sharedpreferences.edit();
     		editor.putBoolean("needForTut", false);
     		editor.commit();
     		
     		finish();
		}
		
	}



	/** Bg Change Method ........*/
	private void changeBG()
	{
		// Steps curBgType through 1 to 6 and back to 1. Each step shows in tbg_img the tile for
		// the new value (tbg for 1, tbgN-1 for N) and puts the following tile on btn_bg. From 2, a
		// press goes to 3, shows tbg2 and puts tbg3 on the button; any value outside 1 to 6
		// changes nothing.
		if ( curBgType==1)
  		{
  			curBgType=2;
  			tbg_img.setImageBitmap(null);
  			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg1, width, height));
  			btn_bg.setBackgroundResource(R.drawable.tbg2);
  		}
  		else if(curBgType==2)
  		{
  			curBgType=3;
  			tbg_img.setImageBitmap(null);
  			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg2, width, height));
  			btn_bg.setBackgroundResource(R.drawable.tbg3);
  		}
  		else if(curBgType==3)
  		{
  			curBgType=4;
  			tbg_img.setImageBitmap(null);
  			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg3, width, height));
  			btn_bg.setBackgroundResource(R.drawable.tbg4);
  		}
  		else if(curBgType==4)
  		{
  			curBgType=5;
  			tbg_img.setImageBitmap(null);
  			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg4, width, height));
  			btn_bg.setBackgroundResource(R.drawable.tbg5);
  		}
  		else if(curBgType==5)
  		{
  			curBgType=6;
  			tbg_img.setImageBitmap(null);
  			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg5, width, height));
  			btn_bg.setBackgroundResource(R.drawable.tbg);
  		}
  		else if(curBgType==6)
  		{
  			curBgType=1;
  			tbg_img.setImageBitmap(null);
  			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg, width, height));
  			btn_bg.setBackgroundResource(R.drawable.tbg1);
  		}
	}
	
    private void showButtonsLayout(boolean isUpBtnsVisible)
    {
    	// Opening slides the bar up and does nothing if it is already visible; closing slides it
    	// down and is ignored while the tutorial runs or the bar is hidden.
    	if(isUpBtnsVisible)
    	{
    		if(rel_up_btns.getVisibility()!=View.VISIBLE)
        	{
        		rel_up_btns.setVisibility(View.VISIBLE);
        		rel_up_btns.startAnimation(animSlideUp);
        		// The listener is set on the UI thread right after startAnimation, before the
        		// animation's first frame is drawn, so SlideUpEndListener still receives
        		// onAnimationEnd.
        		animSlideUp.setAnimationListener(new SlideUpEndListener());
        	}
    	}
    	else
    	{
    		if(isTutOpen==false)
    		{
				if(rel_up_btns.getVisibility()==View.VISIBLE)
	    		{
	    			rel_up_btns.startAnimation(animSlideDown);
	    			// rel_down_btns reappears when the slide starts and rel_up_btns goes only when
	    			// it ends, so one of the two bars is on screen throughout.
	    			animSlideDown.setAnimationListener(new AnimationListener()
	    			{
						@Override
						public void onAnimationStart(Animation animation) { rel_down_btns.setVisibility(View.VISIBLE);}
						@Override
						public void onAnimationRepeat(Animation animation) { }
						@Override
						public void onAnimationEnd(Animation animation) 
						{   rel_up_btns.setVisibility(View.GONE); }
	    			});
	    			
	    		}
    		}
    	}
    }
    
    /**
     * After the slide-up, rel_down_btns becomes INVISIBLE and keeps its layout space. In the
     * tutorial this is where the arrow hint gives way to the auto hint and the auto tool is
     * unlocked.
     */
    class SlideUpEndListener implements AnimationListener
    {
    	@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) { }
		@Override
		public void onAnimationEnd(Animation animation)
		{
			rel_down_btns.setVisibility(View.INVISIBLE);
			if(isTutOpen)
			{ 
				    rel_arrow_up.setVisibility(View.GONE);
				    rel_auto.setVisibility(View.VISIBLE);
		    	 	rel_arrow_up.clearAnimation();
		    	 	rel_auto.startAnimation(scale_anim);
		    	 	auto_btn.setEnabled(true);
		    	 	auto_btn_rel.setEnabled(true);
		    	 	auto_btn_rel.startAnimation(scale_anim);
			}
			
		}
    }
   
    
	 /**
	  * The worker builds workingBitmap. In the tutorial it is the bundled demo image resized to
	  * width by height; otherwise it is ImageUtils.getResampleImageBitmap of the URI, with the
	  * larger of width and height as the size argument.
	  */
	 private void importImageFromUri(Uri imageUri) 
		{
			
			selectedImageUri = imageUri;
			importFailed=false;
			
			final ProgressDialog ringProgressDialog = ProgressDialog.show(EraserActivity.this, "", getResources().getString(R.string.importing_image), true);
			ringProgressDialog.setCancelable(false);
			// Decoding and resizing run off the UI thread. The result is handed over through
			// workingBitmap and importFailed, and the dismiss listener reads them on the UI thread.
			// That listener is attached after start(), which works because dismissal happens after
			// the 1000 ms sleep on the success path.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					try 
						{
							if(isTutOpen)
							{
								workingBitmap = BitmapFactory.decodeResource(EraserActivity.this.getResources(),R.drawable.demo_img);
							    workingBitmap = ImageUtils.resizeBitmap(workingBitmap, width, height);
							}
							else
							{
									workingBitmap = ImageUtils.getResampleImageBitmap(selectedImageUri,
											EraserActivity.this, width>height ? width: height);
									
									Log.i("texting", workingBitmap.getWidth() + " " + width + " Resizing Image "
											+ ((workingBitmap.getWidth() > width ) || (workingBitmap.getHeight() > height)) + " " + workingBitmap.getHeight() + " " +height);
									
									// Resizes when the image overflows either bound or falls short
									// of both. With 1080 by 1560 bounds, 1200x900 and 800x1000 are
									// resized, while 1080x1000 is kept.
									if( (workingBitmap.getWidth() > width || workingBitmap.getHeight() > height) ||  (workingBitmap.getWidth() < width && workingBitmap.getHeight() < height) )
									{
										workingBitmap = ImageUtils.resizeBitmap(workingBitmap, width,height);
									}

							}
							
							
							if(workingBitmap==null)
								importFailed=true;
							
							Thread.sleep(1000);
						} 
						catch(OutOfMemoryError oom)
						{
							oom.printStackTrace();
							importFailed=true;
							ringProgressDialog.dismiss();
						}
						catch (Exception e) 
						{
							e.printStackTrace();
							importFailed=true;
							ringProgressDialog.dismiss();
						}
						// dismiss the progress dialog

						ringProgressDialog.dismiss();
					}

			
			
			}).start();
			
			ringProgressDialog.setOnDismissListener(new OnDismissListener() 
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					
					// A failed import ends the activity with a toast; a good one builds the
					// editing surface.
					if(importFailed)
					{
						Toast.makeText(EraserActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
		            	finish();
					}
					else
					{
						setImageBitmap();
					}
					
				}
			});
			
		}
	 
	 
	 /**
	  * Builds the editing surface. greenLayer is a green-tinted copy placed under dv and shown only
	  * in restore mode, so the user can see what can be brought back. Order matters: greenLayer is
	  * added first so dv draws on top.
	  */
	 private void setImageBitmap()
	 {

	        dv = new DrawingView(EraserActivity.this);
	    	greenLayer = new ImageView(EraserActivity.this);
	    	
	    	dv.setImageBitmap(workingBitmap);
	    	greenLayer.setImageBitmap(getGreenLayerBitmap(workingBitmap));
	    	
	    	// The new surface starts with no tool active and touch editing off until a tool button
	    	// is pressed.
	    	dv.enableTouchClear(false);
        	dv.setMODE(DrawingView.MODE_NONE);
        	dv.invalidate();
        	
        	// Default positions: offset 225 gives 225 - 150 = 75 and radius 18 gives 20 through
        	// their listeners. Threshold 20 only moves the bar, because its listener applies
        	// values on stop-tracking alone.
        	offset_seekbar.setProgress(225);
        	radius_seekbar.setProgress(18);
        	threshold_seekbar.setProgress(20);
        	
    	 	RelativeLayout rlp=(RelativeLayout) findViewById(R.id.main_rel_parent);
        	LayoutParams layoutParams = (LayoutParams) rlp.getLayoutParams( );
            
            // Clearing the children and resetting the scale to 1 removes earlier layers and any
            // zoom from main_rel before the two new layers are added.
            main_rel.removeAllViews();
            main_rel.setScaleX(1.0f);
        	main_rel.setScaleY(1.0f);
        
        	main_rel.addView(greenLayer);
        	main_rel.addView(dv);	
        	
        	// Setting the parent's own params again requests a fresh layout with the new children.
        	rlp.setLayoutParams(layoutParams);
        	
        	dv.invalidate();
        	
        	greenLayer.setVisibility(View.GONE);
        	
        	
        	// History changes set the count text, enable state and icon of undo or redo (the _1
        	// icon when disabled) through setBGDrawable, which posts to the UI thread.
        	dv.setUndoRedoListener(new UndoRedoListener()
        	{

				@Override
				public void enableUndo(boolean isVisible, int  count) 
				{
					if(isVisible)
						setBGDrawable(txt_undo,count,undo_btn,R.drawable.ic_undo,isVisible);
					else
						setBGDrawable(txt_undo,count,undo_btn,R.drawable.ic_undo_1,isVisible);
					
				}

				@Override
				public void enableRedo(boolean isVisible, int count) {
					if(isVisible)
						setBGDrawable(txt_redo,count,redo_btn,R.drawable.ic_redo,isVisible);
					 else
				    	setBGDrawable(txt_redo,count,redo_btn,R.drawable.ic_redo_1,isVisible);
				}
				  
        	});
        	
        	// The source bitmap is recycled once dv and greenLayer are built from it. This is valid
        	// only if DrawingView.setImageBitmap and getGreenLayerBitmap keep their own copies.
        	// getGreenLayerBitmap does draw into a new bitmap.
        	workingBitmap.recycle();
        	
        	
        	// In the tutorial, completed actions feed actionCompleted's step chain; otherwise the
        	// only completion acted on is a closed lasso, which hides the offset bar.
        	if(isTutOpen)
        	{
        		dv.setActionListener(new ActionListener()
    			{

    				@Override
    				public void onActionCompleted(int mode) 
    				{
    				
    					actionCompleted(mode);
    					
    				}

    				@Override
    				public void onAction(final int action) 
    				{
    					
    					runOnUiThread(new Runnable() 
			    		{
    						public void run()
    						{
    							// The seek bar container hides while a finger is down and returns
    							// on release.
    							if(action==MotionEvent.ACTION_DOWN)
    							{
    								rel_seek_container.setVisibility(View.GONE);
    							}
    							
    							if(action==MotionEvent.ACTION_UP)
    							{
    								rel_seek_container.setVisibility(View.VISIBLE);
    							}
    						}
			    		});
    					
    					
    				}
    			});
        		
        	}
        	else
        	{
    	        dv.setActionListener(new ActionListener()
    	    	{
        			@Override
    				public void onActionCompleted(final int mode) 
    				{
    					
    					runOnUiThread(new Runnable() 
			    		{
    						public void run()
    						{
    							if(mode==DrawingView.MODE_LASSO_CLOSED)
    							{
    								 offset_seekbar_lay.setVisibility(View.GONE);
    							}
    						}
			    		});
    					
    				}

    				@Override
    				public void onAction(final int action) 
    				{
    					
    					runOnUiThread(new Runnable() 
			    		{
    						public void run()
    						{
    							if(action==MotionEvent.ACTION_DOWN)
    							{
    								rel_seek_container.setVisibility(View.GONE);
    							}
    							
    							if(action==MotionEvent.ACTION_UP)
    							{
    								rel_seek_container.setVisibility(View.VISIBLE);
    							}
    						}
			    		});
    					
    					
    				}
    			});
        	
        	}
        	
        	
			
	 }
	 
	 
	
	/**
	 * Advances the tutorial on the UI thread. Each finished mode hides the description, shows the
	 * next hint with a pulse, enables the next tool and disables the one just done, in the order
	 * auto, erase, restore, lasso, zoom. A closed lasso shows the inside/outside cut instructions
	 * and hides the offset bar and zoom hint. Lasso completion removes those instructions and
	 * unlocks zoom.
	 */
	private void actionCompleted(final int mode)
	{
		
		runOnUiThread(new Runnable() {
    		public void run()
    		{
    			if(mode==DrawingView.MODE_AUTO)
                {
					rel_desc.setVisibility(View.GONE);
			    	rel_desc.clearAnimation();
			    	
					rel_color.setVisibility(View.VISIBLE);
			    	rel_color.startAnimation(scale_anim);
			    	erase_btn_rel.startAnimation(scale_anim);
			    	erase_btn.setEnabled(true);
			    	erase_btn_rel.setEnabled(true);
			    	
			    	auto_btn.setEnabled(false);    	 
		    	 	auto_btn_rel.setEnabled(false);
				}
				
				if(mode==DrawingView.MODE_ERASE)
				{
			    	rel_desc.setVisibility(View.GONE);
			    	rel_desc.clearAnimation();
			    	
					rel_bw.setVisibility(View.VISIBLE);
			    	rel_bw.startAnimation(scale_anim);
			    	restore_btn_rel.startAnimation(scale_anim);
			    	restore_btn.setEnabled(true);
			    	restore_btn_rel.setEnabled(true);
			    	
			    	erase_btn.setEnabled(false);    	 
		    	 	erase_btn_rel.setEnabled(false);
			    	
				}
				
				if(mode==DrawingView.MODE_RESTORE)
				{
			    	rel_desc.setVisibility(View.GONE);
			    	rel_desc.clearAnimation();
			    	
					rel_lasso.setVisibility(View.VISIBLE);
			    	rel_lasso.startAnimation(scale_anim);
			    	lasso_btn_rel.startAnimation(scale_anim);
			    	lasso_btn.setEnabled(true);
			    	lasso_btn_rel.setEnabled(true);
			    	
			    	restore_btn.setEnabled(false);    	 
		    	 	restore_btn_rel.setEnabled(false);
			    	
				}
				
				if(mode==DrawingView.MODE_LASSO)
				{
					rel_instr.setVisibility(View.GONE);
					
					rel_zoom.setVisibility(View.VISIBLE);
			    	rel_zoom.startAnimation(scale_anim);
			    	zoom_btn_rel.startAnimation(scale_anim);
			    	zoom_btn.setEnabled(true);
			    	zoom_btn_rel.setEnabled(true);
			    	
			    	lasso_btn.setEnabled(false);    	 
		    	 	lasso_btn_rel.setEnabled(false);
			    	
				}
				
				if(mode==DrawingView.MODE_LASSO_CLOSED)
				{
					
					rel_desc.setVisibility(View.GONE);
			    	rel_desc.clearAnimation();
			    	
					rel_instr.setVisibility(View.VISIBLE);
					
					rel_instr1.startAnimation(scale_anim);
					rel_instr2.startAnimation(scale_anim);
					outside_cut_lay.startAnimation(scale_anim);
			    	inside_cut_lay.startAnimation(scale_anim);
			    	
			    	offset_seekbar_lay.setVisibility(View.GONE);
					rel_zoom.setVisibility(View.GONE);
					zoom_btn.clearAnimation();
				}
    			
    			

    		}
		});
		
			
	}
	
	 /**
	  * Applies the background, enabled state and count text on the UI thread, so it can be called
	  * from any thread.
	  */
	 public void setBGDrawable(final TextView txt,final int number,final ImageView img,final int resID,final boolean enable)
	    {
	    	
	    	 runOnUiThread(new Runnable() 
	    	 {
	    		public void run()
	    		   {
	    				
	    				img.setBackgroundResource(resID); 
						img.setEnabled(enable);  
						
						
						 txt.setText(String.valueOf(number));
	    			
	    		   }
			});
 		
	    }
	 
	 /**
	  * Returns a new bitmap with the source's size and config: the source drawn unchanged, then
	  * the whole canvas filled with green at alpha 80 of 255 (about 31%), including transparent
	  * pixels.
	  */
	 public Bitmap getGreenLayerBitmap(Bitmap b)
	 {
		 Bitmap resultBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
	     Canvas canvas = new Canvas(resultBitmap);
	     Paint paint = new Paint();
	     paint.setColor(Color.GREEN);
	     paint.setAlpha(80);

	     canvas.drawBitmap(b, 0f, 0f, null); 
	     canvas.drawPaint(paint);
	     
	     return resultBitmap;
	 }
	 
	 /**
	  * Maps progress to offset by subtracting 150, so 225 gives 75 and 0 gives -150; setSelected
	  * adds 150 back when it syncs a bar. Changes are ignored before the drawing view exists.
	  */
	 class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
				{
					if(dv!=null)
					{
						dv.setOffset(progress-150);
						dv.invalidate();
					}
				}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		}
	 
		
		
		
		/**
		 * Radius is progress plus 2, so a progress of 18 gives 20 and 0 gives 2.
		 */
		class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
				{
					if(dv!=null)
					{
						dv.setRadius(progress+2);
						dv.invalidate();
					}
				}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

		}

		/**
		 * Threshold is sent only when a drag ends, as progress plus 10 (20 gives 30), followed by
		 * updateThreshHold, so setProgress calls made in code never change it.
		 */
		class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener
		{

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {	}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				if(dv!=null)
				{
					dv.setThreshold(seekBar.getProgress()+10);
					dv.updateThreshHold();
				}
			}

		}

		
		/**
		 * Highlights the tool whose layout id matches, at the same index in both sets, and
		 * un-highlights the rest; an id outside btnArr leaves none highlighted. It then shows that
		 * tool's settings panel, syncs its offset bar to getOffset() + 150 and sets the header.
		 * The green layer shows for restore only, and every tool but zoom passes main_rel's scale
		 * to updateOnScale. The drawing view must already exist.
		 */
		public void setSelected(int id)
		{
			for(int i=0;i<btnArr.length;i++)
			{
				if(btnArr[i].getId()==id)
				{
				((RelativeLayout)btnArr[i]).getChildAt(0).setBackgroundResource(R.drawable.crop_buttons1);
				btnArr1[i].setBackgroundResource(R.drawable.crop_buttons1);
				}
				else
				{
				((RelativeLayout)btnArr[i]).getChildAt(0).setBackgroundResource(R.drawable.crop_buttons);
				btnArr1[i].setBackgroundColor(Color.TRANSPARENT);
				}
			}
			
			if(id==R.id.erase_btn_lay)
			{
				// Moving the bar fires OffsetSeekListener when the value changes, which writes
				// back the same offset.
				offset_seekbar.setProgress(dv.getOffset()+150);
				lay_offset_seek.setVisibility(View.VISIBLE);
				lay_threshold_seek.setVisibility(View.GONE);
				lay_lasso_cut.setVisibility(View.GONE);
				
				headertext.setText(getResources().getString(R.string.erase));
			}
			
			if(id==R.id.auto_btn_lay)
			{
				offset_seekbar1.setProgress(dv.getOffset()+150);
				
				lay_offset_seek.setVisibility(View.GONE);
				lay_threshold_seek.setVisibility(View.VISIBLE);
				lay_lasso_cut.setVisibility(View.GONE);
				
				headertext.setText(getResources().getString(R.string.auto));
			}
			
			if(id==R.id.lasso_btn_lay)
			{
				offset_seekbar2.setProgress(dv.getOffset()+150);
				lay_offset_seek.setVisibility(View.GONE);
				lay_threshold_seek.setVisibility(View.GONE);
				lay_lasso_cut.setVisibility(View.VISIBLE);
				
				headertext.setText(getResources().getString(R.string.lasso));
			}
			
			if(id==R.id.restore_btn_lay)
			{
				offset_seekbar.setProgress(dv.getOffset()+150);
				lay_offset_seek.setVisibility(View.VISIBLE);
				lay_threshold_seek.setVisibility(View.GONE);
				lay_lasso_cut.setVisibility(View.GONE);
				
				headertext.setText(getResources().getString(R.string.restore));
			}
			
			if(id==R.id.zoom_btn_lay)
			{
				lay_offset_seek.setVisibility(View.GONE);
				lay_threshold_seek.setVisibility(View.GONE);
				lay_lasso_cut.setVisibility(View.GONE);
				
				headertext.setText(getResources().getString(R.string.zoom));
			}
			
			if(id==R.id.restore_btn_lay)
			   greenLayer.setVisibility(View.VISIBLE);
			else
			   greenLayer.setVisibility(View.GONE);
			
			if(id != R.id.zoom_btn_lay)
			{
				dv.updateOnScale(main_rel.getScaleX());
			}
		}

		
		
		@Override
		  protected void onDestroy() 
		{
			  // Recycles and clears workingBitmap and the static bitmap; since bitmap is static,
			  // this also drops the image last handed on by the save button.
			  if(workingBitmap!=null)
			  {
				  workingBitmap.recycle();
				  workingBitmap=null;
			  }
			  if(bitmap!=null)
			  {
				  bitmap.recycle();
				  bitmap=null;
			  }
			super.onDestroy();
		}
		
	 /**
	  * Asks before leaving: No only cancels the dialog, while Yes finishes the activity, calls
	  * startAppAd.onBackPressed and then cancels the dialog.
	  */
	 public  void  leave_page_alert()
	 {
		  int style = 0;
		  
			 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				 style=android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
			 else
	             style=android.R.style.Theme_Holo_Dialog_NoActionBar;
			
		 AlertDialog info= new AlertDialog.Builder(this, style)
		 .setMessage(getResources().getString(R.string.leave_page_msg))
		 .setNegativeButton( getResources().getString(R.string.no),
		 		       new DialogInterface.OnClickListener() {
		 		           public void onClick(DialogInterface dialog, int which) {
		 		               dialog.cancel();
		 		           }
		 		       })
		 
		 .setPositiveButton( getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		    	  
		    	  @Override
		    	  public void onClick(DialogInterface dialog, int which) {
		    			
		    				finish();
		    				
		    				startAppAd.onBackPressed();
		    			
		    				dialog.cancel();
		    		  }
				
		    	  })
		    	
		  .create();
		
		info.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;  
		info.show();
		    
		  }
	 
		 /**
		  * Shows the interstitial only if it has loaded; onAdLoaded calls this, so each successful
		  * load is shown at once.
		  */
		 public void displayInterstitial() {
			    if (interstitial.isLoaded())
			    {
			    interstitial.show();
			    }
			  }
		 
		 
		 	
}
