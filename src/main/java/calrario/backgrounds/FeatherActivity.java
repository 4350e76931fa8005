/*
 * Shows the cut-out image made in EraserActivity over a tiled pattern, lets the user feather its
 * edges with a seek bar, and saves the result as PNG or JPEG. onCreate builds the preview from
 * EraserActivity.bitmap and decodes orgBit from EraserActivity.selectedImageUri. Releasing the
 * seek bar runs processingBitmap_Blur, which rebuilds the shared static bitmap. The save button
 * leads through a format dialog and a size dialog to saveBitmap, whose worker thread calls
 * savePNGImage or saveJPGImage to mask the decoded photo and write it under DCIM. During a save
 * the static bitmap holds the large masked output, and it is then rebuilt from
 * EraserActivity.bitmap and the seek-bar value.
 */
package calrario.backgrounds;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class FeatherActivity extends Activity implements OnClickListener{

    private int height;
    private int width;
    private SeekBar seekBar;
    /**
     * Chosen output format; the save dialog's PNG or JPEG button sets it, and the worker thread
     * reads it when naming and writing the file.
     */
    private boolean inPNG=true;
    /**
     * The source photo resampled to the cut-out's width; processingBitmap_Blur paints its colors
     * through the blurred mask.
     */
    private Bitmap orgBit;

    /**
     * Current preview bitmap. It starts as EraserActivity's cut-out, is replaced by the blurred
     * version on each seek-bar release, and briefly holds the full-size masked output during a
     * save.
     */
    public static Bitmap bitmap=null;
    private ImageView main_img;

    private ImageView tbg_img;
    private RelativeLayout main_rel;
    /**
     * Full path of the file being written; set on the worker thread and read by the progress
     * dialog's dismiss listener for the toast.
     */
    private String filename;
    /**
     * maxResolEnabled, highResolEnabled and normalResolEnabled record which resolution options are
     * still enabled; each is cleared once its option is picked, and all are set again whenever the
     * save dialog opens.
     */
    private boolean maxResolEnabled;
    private boolean highResolEnabled;
    private boolean normalResolEnabled;

    /**
     * Starts as the screen width and is overwritten with the longer-side pixel size of each save
     * request.
     */
    public static int dimension;

    LinearLayout logo_ll;
    private Bitmap logo=null;
    /**
     * Set true only once the file has been compressed and closed; saveBitmap resets it so an
     * earlier success is not reported for a new attempt.
     */
    private boolean isSaved=false;
    SharedPreferences remove_ad_pref;

    Typeface ttf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_feather);

        remove_ad_pref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ttf=Typeface.createFromAsset(getAssets(), "chutzpah.ttf");
        tbg_img = (ImageView) findViewById(R.id.tbg_img);
        main_img= (ImageView) findViewById(R.id.main_img);
        main_rel= (RelativeLayout) findViewById(R.id.main_rel);
        logo_ll= (LinearLayout) findViewById(R.id.logo_ll);

        // If decoding fails the error is only logged, and orgBit stays null.
        try {
            bitmap=EraserActivity.bitmap;
            orgBit= ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this,EraserActivity.bitmap.getWidth());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width=displaymetrics.widthPixels;
        // The tiled area leaves out 105dp of screen height; for example, a 1920-pixel-high screen
        // at density 3 gets 1920 - 315 = 1605 pixels of pattern.
        height=displaymetrics.heightPixels-ImageUtils.dpToPx(FeatherActivity.this, 105);
        dimension=width;
        // curBgType 1 to 6 picks one of six pattern drawables; any other value keeps the first
        // one.
        int drawable= R.drawable.tbg;
        if(EraserActivity.curBgType==1){
            drawable= R.drawable.tbg;
        }else if(EraserActivity.curBgType==2){
            drawable= R.drawable.tbg1;
        }else if(EraserActivity.curBgType==3){
            drawable= R.drawable.tbg2;
        }else if(EraserActivity.curBgType==4){
            drawable= R.drawable.tbg3;
        }else if(EraserActivity.curBgType==5){
            drawable= R.drawable.tbg4;
        }else if(EraserActivity.curBgType==6){
            drawable= R.drawable.tbg5;
        }

        final int finalDrawableId = drawable;
        // post queues the runnable on the UI thread, so the pattern and image are set after
        // onCreate returns, using the width and height computed above.
        main_rel.post(new Runnable() {
            @Override
            public void run() {
                tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this, finalDrawableId, width, height));
                main_img.setImageBitmap(bitmap);
            }
        });
        // The saved file is built from the bitmap fields alone, so dragging or rotating this view
        // does not change the output.
        main_img.setOnTouchListener(new MultiTouchListener().enableRotation(true));
        seekBar= (SeekBar) findViewById(R.id.seekbar);
        // Progress 0 means no feathering, which matches the unblurred initial bitmap.
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());
        ((TextView)findViewById(R.id.headertext)).setTypeface(ttf);
        ((TextView)findViewById(R.id.txt_smooth)).setTypeface(ttf);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen and the save button opens the format dialog; any other view id is
        // ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                FeatherActivity.this.finish();
                break;
            case R.id.save_image_btn:
                showSaveOptDialog();
                break;
        }
    }
    private void showSaveOptDialog() {
        // Reset each time the format dialog opens, so sizes used in an earlier round are offered
        // again.
        maxResolEnabled=true;highResolEnabled=true;normalResolEnabled=true;
        final Dialog saveOptDialog=new Dialog(FeatherActivity.this);
        saveOptDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        saveOptDialog.setContentView(R.layout.layout_save);

        TextView btn_add_bg=(TextView) saveOptDialog.findViewById(R.id.btn_add_bg);
        btn_add_bg.setTypeface(ttf);
        btn_add_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOptDialog.dismiss();
                startActivity(new Intent(FeatherActivity.this,AddBackgroundActivity.class));
            }
        });

        TextView btn_save_png=(TextView) saveOptDialog.findViewById(R.id.btn_save_png);
        btn_save_png.setTypeface(ttf);
        btn_save_png.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveOptDialog.dismiss();
                showResolutionOptDialog();
                // Set after the size dialog is shown but before any of its buttons can be tapped,
                // so the save reads the chosen format.
                inPNG=true;
            }
        });

        TextView btn_save_jpg=(TextView) saveOptDialog.findViewById(R.id.btn_save_jpg);
        btn_save_jpg.setTypeface(ttf);
        btn_save_jpg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the logo layout visible just long enough to copy its drawing cache into a
                // bitmap, then hides it again.
                logo_ll.setVisibility(View.VISIBLE);
                logo_ll.setDrawingCacheEnabled(true);
                logo = Bitmap.createBitmap(logo_ll.getDrawingCache());
                logo_ll.setDrawingCacheEnabled(false);
                logo_ll.setVisibility(View.INVISIBLE);
                saveOptDialog.dismiss();
                showResolutionOptDialog();
                inPNG=false;
            }
        });
        saveOptDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        saveOptDialog.show();
    }

    private void showResolutionOptDialog() {
        // Only the source image's dimensions are read here. The three sizes are 100%, 60% and 40%
        // of them; for example, 4000x3000 gives 2400x1800 and 1600x1200.
        BitmapFactory.Options dims= ImageUtils.getBitmapDims(EraserActivity.selectedImageUri, this);
        final int maxWidth=dims.outWidth;
        final int maxHeight=dims.outHeight;

        final int highWidth=(int) (dims.outWidth*0.60f);
        final int highHeight=(int) (dims.outHeight*0.60f);

        final int normalWidth=(int) (dims.outWidth*0.40f);
        final int normalHeight=(int) (dims.outHeight*0.40f);

        final Dialog saveOptDialog=new Dialog(FeatherActivity.this);
        saveOptDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Reuses the format dialog's layout, relabelling its three buttons as the max, high and
        // normal sizes.
        saveOptDialog.setContentView(R.layout.layout_save);

        TextView btn_add_bg=(TextView) saveOptDialog.findViewById(R.id.btn_add_bg);
        btn_add_bg.setText(getResources().getString(R.string.max_resol)+"\n"+dims.outWidth+" x "+dims.outHeight);
        btn_add_bg.setTypeface(ttf);

        if(maxResolEnabled){
            btn_add_bg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOptDialog.dismiss();
                    // saveBitmap takes the longer side, so a 4000x3000 source passes 4000.
                    saveBitmap(maxWidth>maxHeight?maxWidth:maxHeight);
                    // Cleared after the save starts, so if the error dialog reopens this dialog,
                    // the size just tried is shown gray and has no click listener.
                    maxResolEnabled=false;
                }
            });
            btn_add_bg.setBackgroundColor(0);
            btn_add_bg.setBackgroundResource(R.drawable.header_shadow_background);
            btn_add_bg.setTextColor(Color.WHITE);
        }else{
            btn_add_bg.setBackgroundResource(0);
            btn_add_bg.setBackgroundColor(Color.GRAY);
            btn_add_bg.setTextColor(Color.parseColor("#3c000000"));
        }

        TextView btn_save_png=(TextView) saveOptDialog.findViewById(R.id.btn_save_png);
        btn_save_png.setText(getResources().getString(R.string.high_resol)+"\n"+highWidth+" x "+highHeight);
        btn_save_png.setTypeface(ttf);
        if(highResolEnabled){
            btn_save_png.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveOptDialog.dismiss();
                    saveBitmap(highWidth>highHeight?highWidth:highHeight);
                    highResolEnabled=false;
                }
            });
            btn_save_png.setBackgroundColor(0);
            btn_save_png.setBackgroundResource(R.drawable.header_shadow_background);
            btn_save_png.setTextColor(Color.WHITE);
        }else{
            btn_save_png.setBackgroundResource(0);
            btn_save_png.setBackgroundColor(Color.GRAY);
            btn_save_png.setTextColor(Color.parseColor("#3c000000"));
        }

        TextView btn_save_jpg=(TextView) saveOptDialog.findViewById(R.id.btn_save_jpg);
        // Unlike the other two buttons, this label shows no pixel size.
        btn_save_jpg.setText(getResources().getString(R.string.normal_resol));
        btn_save_jpg.setTypeface(ttf);
        if(normalResolEnabled){
            btn_save_jpg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOptDialog.dismiss();
                    saveBitmap(normalWidth>normalHeight?normalWidth:normalHeight);
                    // The shrink retries in savePNGImage and saveJPGImage run only when this flag
                    // is false. It is set just after the worker starts, so in practice only the
                    // normal size keeps shrinking until it fits. A failed max or high save ends in
                    // the error dialog instead.
                    normalResolEnabled=false;
                }
            });
            btn_save_jpg.setBackgroundColor(0);
            btn_save_jpg.setBackgroundResource(R.drawable.header_shadow_background);
            btn_save_jpg.setTextColor(Color.WHITE);
        }else{
            btn_save_jpg.setBackgroundResource(0);
            btn_save_jpg.setBackgroundColor(Color.GRAY);
            btn_save_jpg.setTextColor(Color.parseColor("#3c000000"));
        }
        saveOptDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        saveOptDialog.show();
    }

    /**
     * Writes the image on a worker thread while a blocking progress dialog is shown. The dismiss
     * listener reads isSaved: true shows the saved path, false shows the resolution error and
     * reopens the size choice.
     */
    private void saveBitmap(final int dimen){
        // Only records the size in the static field; the save methods work from the dimen
        // parameter.
        dimension=dimen;
        isSaved=false;
        // The dialog is indeterminate and can't be cancelled, so the user cannot act until the
        // worker dismisses it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(FeatherActivity.this, "",getString(R.string.save_image_),true);
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Files go into a folder named after the app inside the public DCIM directory.
                    File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"/"+getResources().getString(R.string.app_name));

                    // If the folder neither exists nor can be created, isSaved stays false, so
                    // after the toast the dismiss listener also shows the resolution error.
                    if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {

                        Log.d("", "Can't create directory to save image.");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Can't create directory to save image.",Toast.LENGTH_LONG).show();
                            }
                        });
                        ringProgressDialog.dismiss();

                    } else {
                        // The millisecond timestamp keeps file names apart between saves; every
                        // shrink retry rewrites this same file.
                        String photoFile = "Photo_" + System.currentTimeMillis();
                        if(inPNG){
                            photoFile+=".png";
                        }else{
                            photoFile+=".jpg";
                        }
                        filename = pictureFileDir.getPath() + File.separator + photoFile;
                        File pictureFile = new File(filename);

                        // savePNGImage and saveJPGImage return only after all of their nested
                        // retries have finished, so isSaved is final before the dismiss.
                        if(inPNG){
                            savePNGImage(pictureFile, dimen);
                            ringProgressDialog.dismiss();
                        }else{
                            saveJPGImage(pictureFile, dimen);
                            ringProgressDialog.dismiss();
                        }
                        Thread.sleep(1000);
                        ringProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isSaved){
                    Toast.makeText(getApplicationContext(), getString(R.string.saved)+" "+filename, Toast.LENGTH_SHORT).show();
                }else {
                    // The device-default dialog theme needs API 14; older devices use the classic
                    // dialog theme.
                    int theme=0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        theme = android.R.style.Theme_DeviceDefault_Dialog;
                    }	else {
                        theme = android.R.style.Theme_Dialog;
                    }
                    AlertDialog errDialog = new AlertDialog.Builder(FeatherActivity.this, theme)
                            .setTitle(getResources().getString(R.string.resolution_error_title))
                            .setMessage(getResources().getString(R.string.rsolution_error_msg))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok),new ResolutionErrorOkListener())
                            .create();
                    errDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;

                    errDialog.show();
                }
            }

            class ResolutionErrorOkListener implements DialogInterface.OnClickListener {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reopens the size dialog without resetting the enable flags, so sizes already
                    // tried stay gray until the format dialog is opened again.
                    showResolutionOptDialog();
                }
            }
        });
    }

    /**
     * Resamples the source photo to dimen on its longer side, scales the edited bitmap to match,
     * masks the photo with it and writes a PNG. Errors, including OutOfMemoryError, are caught, so
     * a failure only leaves isSaved false.
     */
    private void savePNGImage(File pictureFile,int dimen){
        Log.i("texting", "In savePNGImage "+dimen);
        Bitmap b =null;
        try {
            // b is the source photo decoded at the requested size; the edited bitmap is scaled to
            // b's exact width and height so that the mask lines up pixel for pixel.
            b= ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, dimen);
            bitmap=Bitmap.createScaledBitmap(bitmap,b.getWidth(),b.getHeight(), true);
            // The masked result replaces the shared bitmap field, which is why the finally block
            // rebuilds the preview afterwards.
            bitmap= ImageUtils.bitmapmasking(b, bitmap);
            b.recycle();

            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }
            FileOutputStream ostream = new FileOutputStream(pictureFile);
            try {
                // PNG keeps transparency and, being lossless, ignores the quality value.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.flush();
            } finally {
                ostream.close();
            }
            isSaved=true;
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(pictureFile)));
        }

        catch(OutOfMemoryError e){
            e.printStackTrace();
            Log.i("texting", "In OutOfMemoryError "+e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }finally {
            try {
                Log.i("texting", "In Finally");
                if(b!=null)b.recycle();
                // Rebuilds the preview from EraserActivity's cut-out and the current seek-bar
                // value, since the save replaced it with the large masked image; this runs on the
                // worker thread.
                if (this.seekBar.getProgress() == 0)
                    bitmap = EraserActivity.bitmap;
                else
                    bitmap = processingBitmap_Blur(EraserActivity.bitmap,this.seekBar.getProgress());

                // retry at a smaller size when saving failed
                if(!normalResolEnabled && !isSaved && dimen > 1){
                    // Each retry shrinks by 10%, e.g. 2000 to 1800 to 1620, and stops once a save
                    // succeeds or the size is down to one pixel.
                    savePNGImage(pictureFile, (int) (dimen*0.90f));
                }
            } catch (Exception ew) {
                ew.printStackTrace();
            }
        }
    }

    private void saveJPGImage(File pictureFile,int dimen){
        Log.i("texting", "In saveJPGImage "+dimen);
        Bitmap b=null;
        try {
            b= ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, dimen);
            bitmap=Bitmap.createScaledBitmap(bitmap,b.getWidth(),b.getHeight(), true);
            bitmap= ImageUtils.bitmapmasking(b, bitmap);
            b.recycle();

            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }
            FileOutputStream ostream = new FileOutputStream(pictureFile);
            try {
                // JPEG has no alpha channel, so the transparent areas of the masked image cannot
                // be kept.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                ostream.flush();
            } finally {
                ostream.close();
            }
            isSaved=true;
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(pictureFile)));
        }
        catch(OutOfMemoryError e){
            e.printStackTrace();
            Log.i("texting", "In OutOfMemoryError "+e.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }finally{
            try {
                Log.i("texting", "In Finally");
                if(b!=null)b.recycle();
                if (this.seekBar.getProgress() == 0)
                    bitmap = EraserActivity.bitmap;
                else
                    bitmap = processingBitmap_Blur(EraserActivity.bitmap,this.seekBar.getProgress());

                // retry at a smaller size when saving failed
                if(!normalResolEnabled && !isSaved && dimen > 1){
                    // Each retry nests one call deeper inside this finally block; starting from
                    // 1600, about 70 levels pass before dimen reaches 1.
                    saveJPGImage(pictureFile, (int) (dimen*0.90f));
                }
            } catch (Exception ew) {
                ew.printStackTrace();
            }
        }
    }

    /**
     * Only onStopTrackingTouch does any work, so the blur, which allocates several full-size
     * bitmaps, runs once per release rather than on every progress step.
     */
    class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @SuppressWarnings("deprecation")
        public void onProgressChanged(SeekBar seekBar, int progressValue,
                                      boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress 0 restores the unblurred cut-out, so processingBitmap_Blur always gets a
            // radius of at least 1.
            if (seekBar.getProgress() == 0)
                main_img.setImageBitmap(bitmap = EraserActivity.bitmap);
            else
                main_img.setImageBitmap(bitmap = processingBitmap_Blur(
                        EraserActivity.bitmap, seekBar.getProgress()));
        }
    }

    /**
     * Draws the blurred, shrunk alpha mask first, then orgBit with SRC_IN, which keeps orgBit's
     * pixels only where the mask has alpha and scales them by it. The result has bit's size and
     * config, with feathered edges in the photo's colors.
     */
    Bitmap processingBitmap_Blur(Bitmap bit,int br) {
        Bitmap resultingImage = Bitmap.createBitmap(bit.getWidth(),
                bit.getHeight(), bit.getConfig());
        // Replaces the field with a copy at bit's size, so the two layers line up pixel for pixel.
        orgBit=Bitmap.createScaledBitmap(orgBit, bit.getWidth(), bit.getHeight(), false);
        Bitmap alpha= getBlurAlpha(bit,br);
        Canvas canvas = new Canvas();
        canvas.setBitmap(resultingImage);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(alpha, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(orgBit, 0, 0, paint);
        alpha.recycle();
        return resultingImage;
    }

    /**
     * extractAlpha gives a mask of bit's transparency. Drawing it with a normal BlurMaskFilter of
     * radius br softens the edges both inward and outward, and getresizedAlpha then pulls the
     * outer halo back in.
     */
    public Bitmap getBlurAlpha(Bitmap bit,int br){
        Bitmap resultingImage = Bitmap.createBitmap(bit.getWidth(),
                bit.getHeight(), bit.getConfig());
        Bitmap alpha=bit.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(resultingImage);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter( new BlurMaskFilter(br, BlurMaskFilter.Blur.NORMAL ) );
        canvas.drawBitmap(alpha, 0, 0, paint);

        return getresizedAlpha(resultingImage,br);
    }

    /**
     * Shrinks the blurred mask by br on each side and centres it, so the halo that spread outward
     * falls inside the cut-out's outline. For example, 500x400 with br 20 becomes 460x360 drawn at
     * (20, 20). If 2*br reaches the width or height, createScaledBitmap gets a size of zero or
     * less and throws.
     */
    public Bitmap getresizedAlpha(Bitmap alpha,int br){
        Bitmap resultingImage = Bitmap.createBitmap(alpha.getWidth(),
                alpha.getHeight(), alpha.getConfig());
        Bitmap shrunk=Bitmap.createScaledBitmap(alpha,alpha.getWidth()-(br*2),alpha.getHeight()-(br*2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(resultingImage);
        canvas.drawBitmap(shrunk, br, br, null);
        return resultingImage;
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are freed here rather than left for the garbage collector; each field is nulled
        // so it is not recycled twice. At no blur bitmap is EraserActivity.bitmap, which stays.
        if (orgBit != null) {
            orgBit.recycle();
            orgBit = null;
        }
        if (logo != null) {
            logo.recycle();
            logo = null;
        }
        if (bitmap != null && bitmap != EraserActivity.bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }
}
