/*
 * Robolectric tests that drive EraserActivity through its own views and touch events. They cover
 * how the photo is fitted on import, the import errors, what each tool does to the edited image's
 * alpha, zoom, the undo and redo counters, the background tiles, the tutorial and back dialogs,
 * and handing off the saved result. Touch y values add OFFSET, so a stroke at 100 + OFFSET edits
 * image row 100.
 */
package calrario.backgrounds;

import static calrario.backgrounds.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import java.time.Duration;

/**
 * NATIVE graphics mode makes Canvas drawing, Xfermodes and getPixel give real pixels for the
 * asserts to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {

	// The tools act 75 px above the finger at the start.
	private static final int OFFSET = 75;

	/**
	 * DrawingView hands its editable copy curBit to ImageView, so this reads the edited image
	 * itself and not the original.
	 */
	private static Bitmap image(EraserActivity a) {
		return ((BitmapDrawable) drawingView(a).getDrawable()).getBitmap();
	}

	private static String text(EraserActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(EraserActivity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		settle();
	}

	@Test
	public void importsThePhotoFittedToTheEditingArea() throws Exception {
		EraserActivity a = eraser(picture("p.png"), false);
		// 600 x 400 fitted to the 320 x 350 px editing area of Robolectric's screen.
		assertEquals(320, drawingView(a).getWidth());
		// The fit scale is min(320/600, 350/400) = 0.533, which turns 400 rows into 213.
		assertEquals(213, drawingView(a).getHeight());
		// (160, 106) is the centre of the fitted 320 x 213 image.
		assertEquals(Color.rgb(230, 30, 30), image(a).getPixel(160, 106));
	}

	@Test
	public void unreadablePictureGivesTheImportErrorAndCloses() throws Exception {
		// A file that can't be opened gives the import_error toast and finishes the activity.
		EraserActivity a = eraser(Uri.fromFile(new File("/nonexistent.png")), false);
		assertEquals(a.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void toolBeforeTheImportGivesTheWarning() throws Exception {
		// With needForTut false no tutorial runs, so the tool buttons respond at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit()
				.putBoolean("needForTut", false).commit();
		// Built without a Uri, so no image has been imported when the tool is tapped.
		EraserActivity a = Robolectric.buildActivity(EraserActivity.class).setup().get();
		a.findViewById(R.id.auto_btn).performClick();
		assertEquals(a.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoErasesThePlainGroundAndTheThresholdChangesThatErase() throws Exception {
		int grey = Color.rgb(100, 100, 100);
		// A flat grey ground around a subject 40 brighter in each channel, as the asserts below
		// read it.
		EraserActivity a = eraser(picture("grey.png", 600, 400, grey, Color.rgb(140, 140, 140)), false);
		click(a, R.id.auto_btn);
		// autoErase seeds at image pixel (20, 20) and flood-fills the connected ground within
		// threshold 30. The subject, 40 away in each channel, stops the fill, so it stays opaque
		// while both corners are cleared.
		stroke(drawingView(a), 20, 20 + OFFSET);
		assertEquals(0, alphaAt(image(a), 5, 5));
		assertEquals(0, alphaAt(image(a), 310, 200));
		assertEquals(255, alphaAt(image(a), 160, 106));

		// Threshold 30 left the subject, 40 away in each channel; 40 takes it in the same step.
		SeekBar threshold = (SeekBar) a.findViewById(R.id.threshold_seekbar);
		// onStopTrackingTouch is called by hand after setProgress. updateThreshHold reapplies the
		// last undo mask and reruns autoErase without a new step, so the undo count stays at 1.
		threshold.setProgress(30);
		shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
		assertEquals(0, alphaAt(image(a), 160, 106));
		assertEquals("1", text(a, R.id.txt_undo));
		// At the lowest setting the rerun from the same seed stops at the subject again, while the
		// plain ground is still cleared.
		threshold.setProgress(0);
		shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
		assertEquals(255, alphaAt(image(a), 160, 106));
		assertEquals(0, alphaAt(image(a), 5, 5));
	}

	/** The colour that the editing area, as drawn on screen, shows at the image's pixel x, y. */
	private static int onScreen(EraserActivity a, int x, int y) {
		// Drawing the whole parent captures every layer under the DrawingView, not just its
		// bitmap.
		View parent = a.findViewById(R.id.main_rel_parent);
		View main_rel = a.findViewById(R.id.main_rel);
		Bitmap screen = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
		parent.draw(new Canvas(screen));
		// Adds the left and top of main_rel and of the DrawingView to map an image pixel to its
		// screen pixel; this holds only while main_rel has no zoom or translation.
		return screen.getPixel(main_rel.getLeft() + drawingView(a).getLeft() + x, main_rel.getTop() + drawingView(a).getTop() + y);
	}

	@Test
	public void eraseClearsABandAtTheOffsetAndRestoreBringsItBack() throws Exception {
		// A JPEG has no alpha: what is erased from it must still show what lies under the editor.
		EraserActivity a = eraser(picture("p.jpg"), false);
		Bitmap before = image(a).copy(Bitmap.Config.ARGB_8888, false);
		click(a, R.id.erase_btn);
		// The finger runs along y 175, so the brush acts on row 100. Radius 20 clears rows of
		// about 80 to 120.
		stroke(drawingView(a), 20, 100 + OFFSET, 160, 100 + OFFSET, 300, 100 + OFFSET);
		assertEquals(0, alphaAt(image(a), 100, 100));
		// Row 118 lies inside the band's edge at 120, and row 125 lies outside it.
		assertEquals(0, alphaAt(image(a), 100, 100 + 18));
		assertEquals(255, alphaAt(image(a), 100, 100 + 25));
		// The row under the finger itself is untouched.
		assertEquals(255, alphaAt(image(a), 100, 100 + OFFSET));
		assertEquals(BitmapFactory.decodeResource(a.getResources(), R.drawable.tbg).getPixel(0, 0), onScreen(a, 100, 100));

		// In restore mode the green-tinted original shows through the erased band.
		click(a, R.id.restore_btn);
		// In restore mode the erased band shows main_rel's first child rather than the tile.
		ImageView greenLayer = (ImageView) ((ViewGroup) a.findViewById(R.id.main_rel)).getChildAt(0);
		assertEquals(((BitmapDrawable) greenLayer.getDrawable()).getBitmap().getPixel(100, 100), onScreen(a, 100, 100));
		// restorePaint draws through a BitmapShader of the unedited bitmap, so restored pixels
		// equal the saved copy exactly.
		stroke(drawingView(a), 10, 100 + OFFSET, 310, 100 + OFFSET);
		assertEquals(before.getPixel(100, 100), image(a).getPixel(100, 100));
		assertEquals(before.getPixel(160, 100), image(a).getPixel(160, 100));
	}

	@Test
	public void lassoClearsInsideOrOutsideTheClosedPath() throws Exception {
		EraserActivity a = eraser(picture("p.png"), false);
		click(a, R.id.lasso_btn);
		// A square over image columns 40 to 140 and rows 20 to 100, ending where it began.
		float[] square = { 40, 20 + OFFSET, 140, 20 + OFFSET, 140, 100 + OFFSET, 40, 100 + OFFSET, 40, 20 + OFFSET };
		stroke(drawingView(a), square);
		assertEquals(View.GONE, a.findViewById(R.id.offset_seekbar_lay).getVisibility());
		// An inside cut fills the path with WINDING, which clears the square's centre (90, 60) and
		// leaves (200, 60) outside it.
		click(a, R.id.inside_cut_lay);
		assertEquals(0, alphaAt(image(a), 90, 60));
		assertEquals(255, alphaAt(image(a), 200, 60));

		// The undo brings back the pixels of the first cut. The square is drawn again because
		// enableInsideCut reset the path.
		click(a, R.id.btn_undo);
		stroke(drawingView(a), square);
		click(a, R.id.outside_cut_lay);
		assertEquals(255, alphaAt(image(a), 90, 60));
		assertEquals(0, alphaAt(image(a), 200, 60));
		// An outside cut uses INVERSE_WINDING, so (90, 150) below the square is cleared as well.
		assertEquals(0, alphaAt(image(a), 90, 150));
	}

	@Test
	public void zoomScalesAndMovesTheEditorAndTheBrushFollows() throws Exception {
		EraserActivity a = eraser(picture("p.png"), false);
		View main_rel = a.findViewById(R.id.main_rel);
		View parent = a.findViewById(R.id.main_rel_parent);
		click(a, R.id.zoom_btn);
		// The fingers spread from 100 px to 200 px apart, so the scale becomes 200 / 100 = 2.
		pinch(parent, 100, 200);
		assertEquals(2f, main_rel.getScaleX(), 0.01f);
		assertEquals(2f, main_rel.getScaleY(), 0.01f);
		// One finger dragged from (100, 100) to (130, 110) moves main_rel by 30 and 10.
		stroke(parent, 100, 100, 130, 110, 130, 110);
		assertEquals(30f, main_rel.getTranslationX(), 0.5f);
		assertEquals(10f, main_rel.getTranslationY(), 0.5f);

		// At zoom 2 the radius (20) and the offset (75) are halved in image pixels.
		click(a, R.id.erase_btn);
		// At scale 2 the target row is 150 - 75 / 2 = 112.5 and the radius is 20 / 2 = 10. That
		// gives a band over rows of about 102.5 to 122.5, so y + 8 = 121 is cleared and y + 13 =
		// 126 is not.
		stroke(drawingView(a), 20, 150, 300, 150);
		int y = 150 - OFFSET / 2;
		assertEquals(0, alphaAt(image(a), 100, y));
		assertEquals(0, alphaAt(image(a), 100, y + 8));
		assertEquals(255, alphaAt(image(a), 100, y + 13));
	}

	/** Two fingers on v, 100 px apart, spread to the given distance. */
	private static void pinch(View v, float from, float to) {
		// Every event shares one timestamp, since only the pointer positions matter here.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Pointer index 1, shifted into the action, marks the second finger's down. Both fingers
		// sit at y 100, the first at x 100.
		v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100 + from));
		v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 100 + to));
		v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100 + to));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private static MotionEvent twoFingers(long t, int action, float secondX) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[0].id = 0;
		props[1].id = 1;
		coords[0].x = 100;
		coords[0].y = 100;
		coords[1].x = secondX;
		coords[1].y = 100;
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void undoAndRedoStepThroughTheEditsWithTheirCounts() throws Exception {
		EraserActivity a = eraser(picture("p.png"), false);
		click(a, R.id.erase_btn);
		// Each stroke saves its own undo step, giving a count of 2.
		stroke(drawingView(a), 20, 40 + OFFSET, 300, 40 + OFFSET);
		stroke(drawingView(a), 20, 140 + OFFSET, 300, 140 + OFFSET);
		assertEquals("2", text(a, R.id.txt_undo));
		assertEquals("0", text(a, R.id.txt_redo));
		assertFalse(a.findViewById(R.id.btn_redo).isEnabled());

		click(a, R.id.btn_undo);
		click(a, R.id.btn_undo);
		assertEquals("0", text(a, R.id.txt_undo));
		assertEquals("2", text(a, R.id.txt_redo));
		assertFalse(a.findViewById(R.id.btn_undo).isEnabled());
		// With both steps undone, row 40 is opaque again.
		assertEquals(255, alphaAt(image(a), 100, 40));

		// A redo brings back only the first stroke, at row 40; row 140 stays opaque.
		click(a, R.id.btn_redo);
		assertEquals("1", text(a, R.id.txt_undo));
		assertEquals("1", text(a, R.id.txt_redo));
		assertEquals(0, alphaAt(image(a), 100, 40));
		assertEquals(255, alphaAt(image(a), 100, 140));

		// A new edit empties the redo list.
		stroke(drawingView(a), 20, 200 + OFFSET);
		assertEquals("2", text(a, R.id.txt_undo));
		assertEquals("0", text(a, R.id.txt_redo));
		assertFalse(a.findViewById(R.id.btn_redo).isEnabled());
	}

	@Test
	public void backgroundButtonCyclesTheSixTiles() throws Exception {
		EraserActivity a = eraser(picture("p.png"), false);
		int[] tiles = { R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5, R.drawable.tbg };
		ImageView tbg_img = (ImageView) a.findViewById(R.id.tbg_img);
		for (int i = 0; i < tiles.length; i++) {
			click(a, R.id.btn_bg);
			// curBgType runs from 2 to 6 over the first five clicks and wraps to 1 on the sixth,
			// which shows tbg.
			assertEquals(i == 5 ? 1 : i + 2, EraserActivity.curBgType);
			int colour = BitmapFactory.decodeResource(a.getResources(), tiles[i]).getPixel(0, 0);
			assertEquals(colour, ((BitmapDrawable) tbg_img.getDrawable()).getBitmap().getPixel(5, 5));
		}
	}

	@Test
	public void tutorialGoesThroughItsStepsToItsClosingDialog() throws Exception {
		// Started with the tutorial on, so tools stay disabled until a step enables them.
		EraserActivity a = eraser(picture("p.png"), true);
		assertFalse(a.findViewById(R.id.auto_btn).isEnabled());
		a.findViewById(R.id.btn_up).performClick();
		// idleFor runs the main looper's delayed tasks, so that btn_up's step can enable auto_btn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(a.findViewById(R.id.auto_btn).isEnabled());

		click(a, R.id.auto_btn);
		// Each tool's stroke completes a tutorial step, which enables the next tool.
		stroke(drawingView(a), 10, 10 + OFFSET);
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_color).getVisibility());
		assertFalse(a.findViewById(R.id.auto_btn).isEnabled());

		click(a, R.id.erase_btn);
		stroke(drawingView(a), 20, 150, 200, 150);
		settle();
		assertTrue(a.findViewById(R.id.restore_btn).isEnabled());

		click(a, R.id.restore_btn);
		stroke(drawingView(a), 20, 150, 200, 150);
		settle();
		assertTrue(a.findViewById(R.id.lasso_btn).isEnabled());

		click(a, R.id.lasso_btn);
		stroke(drawingView(a), 40, 100, 140, 100, 140, 180, 40, 180);
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_instr).getVisibility());
		click(a, R.id.outside_cut_lay);
		assertTrue(a.findViewById(R.id.zoom_btn).isEnabled());

		click(a, R.id.zoom_btn);
		stroke(a.findViewById(R.id.main_rel), 100, 100, 120, 100);
		settle();
		// The ok button in the closing dialog finishes the activity and stores needForTut as
		// false.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(a.isFinishing());
		assertFalse(a.getSharedPreferences("MyPrefs", 0).getBoolean("needForTut", true));
	}

	@Test
	public void backDuringTheTutorialOffersToSkipIt() throws Exception {
		EraserActivity a = eraser(picture("p.png"), true);
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.tut_ext_msg), shadowOf(dialog).getMessage().toString());
		// Confirming the skip finishes the activity and turns the tutorial off.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(a.isFinishing());
		assertFalse(a.getSharedPreferences("MyPrefs", 0).getBoolean("needForTut", true));
	}

	@Test
	public void backAfterTheTutorialOffersToLeave() throws Exception {
		EraserActivity a = eraser(picture("p.png"), false);
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.leave_page_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void saveBringsTheCutOutToFeatherActivity() throws Exception {
		EraserActivity a = eraser(picture("p.png"), false);
		click(a, R.id.erase_btn);
		stroke(drawingView(a), 20, 40 + OFFSET, 300, 40 + OFFSET);
		click(a, R.id.save_image_btn);
		assertEquals(FeatherActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The bitmap handed to FeatherActivity keeps the fitted 320 x 213 size, with the stroke at
		// row 40 cleared.
		assertEquals(320, EraserActivity.bitmap.getWidth());
		assertEquals(213, EraserActivity.bitmap.getHeight());
		assertEquals(0, alphaAt(EraserActivity.bitmap, 100, 40));
		assertEquals(255, alphaAt(EraserActivity.bitmap, 100, 140));
	}
}
