package calrario.backgrounds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The eraser's editing surface. It shows its own copy of the given bitmap at 1:1, so a touch at
 * view point (x, y) is bitmap pixel (x, y), and edits that copy: erase and restore strokes, the
 * auto colour erase and the lasso cut. Every edit only changes alpha, as restore brings the
 * original pixels back, so each undo and redo step is kept as an alpha mask of the image.
 */
public class DrawingView extends ImageView
{
	public interface ActionListener
	{
		void onActionCompleted(int mode);

		void onAction(int action);
	}

	public interface UndoRedoListener
	{
		void enableUndo(boolean isVisible, int count);

		void enableRedo(boolean isVisible, int count);
	}

	/**
	 * LASSO_CLOSED holds a finished lasso path while it waits for the inside or outside cut.
	 */
	static final int MODE_NONE = 0;
	static final int MODE_ERASE = 1;
	static final int MODE_AUTO = 2;
	static final int MODE_LASSO = 3;
	static final int MODE_RESTORE = 4;
	static final int MODE_LASSO_CLOSED = 5;

	/**
	 * orgBit is the unchanging source for restore strokes and undo masks; curBit is the edited
	 * image that canvas draws on.
	 */
	private Bitmap orgBit;
	private Bitmap curBit;
	private Canvas canvas;

	private int MODE = MODE_NONE;
	private boolean isTouchEnable = false;
	// The startup values of EraserActivity's sliders: offset 75, radius 20, threshold 30.
	private int offset = 75;
	private int radius = 20;
	private int threshold = 30;
	private float scale = 1.0f;

	/**
	 * Each entry is an alpha mask from extractAlpha, turned back into an image by applyMask.
	 */
	private final ArrayList<Bitmap> undoList = new ArrayList<Bitmap>();
	private final ArrayList<Bitmap> redoList = new ArrayList<Bitmap>();
	/**
	 * True only while the latest change is an auto erase, which updateThreshHold can then redo.
	 */
	private boolean isLastAuto = false;
	private int autoX, autoY;

	private boolean isTouching = false;
	private float prevX, prevY;
	private float targetX, targetY;
	private final Path lassoPath = new Path();

	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ActionListener actionListener;
	private UndoRedoListener undoRedoListener;

	public DrawingView(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);

		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);

		restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		restorePaint.setStrokeCap(Paint.Cap.ROUND);
		restorePaint.setStrokeJoin(Paint.Join.ROUND);

		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setStrokeWidth(3);
		cursorPaint.setColor(Color.RED);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		// Both are copies, so edits never touch the caller's bitmap.
		orgBit = bm.copy(Bitmap.Config.ARGB_8888, false);
		curBit = bm.copy(Bitmap.Config.ARGB_8888, true);
		// A picture decoded without alpha, such as a JPEG, must still be able to turn transparent.
		curBit.setHasAlpha(true);
		// No density scaling: the view is exactly the bitmap's size.
		orgBit.setDensity(Bitmap.DENSITY_NONE);
		curBit.setDensity(Bitmap.DENSITY_NONE);
		canvas = new Canvas(curBit);
		// The CLAMP shader paints orgBit at the same coordinates, and SRC replaces the cleared
		// pixels with those originals.
		restorePaint.setShader(new BitmapShader(orgBit, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Old masks belong to the old image, so the history is dropped.
		undoList.clear();
		redoList.clear();
		isLastAuto = false;
		super.setImageBitmap(curBit);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measuring to the bitmap keeps the 1:1 mapping between touch points and pixels.
		if (curBit != null)
			setMeasuredDimension(curBit.getWidth(), curBit.getHeight());
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMODE(int mode)
	{
		MODE = mode;
		// Changing mode drops any lasso, including a closed one that has not been cut yet.
		lassoPath.reset();
	}

	public void enableTouchClear(boolean isTouchEnable)
	{
		this.isTouchEnable = isTouchEnable;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setRadius(int radius)
	{
		this.radius = radius;
	}

	public void setThreshold(int threshold)
	{
		this.threshold = threshold;
	}

	/** main_rel's zoom: radius and offset keep their size on screen. */
	public void updateOnScale(float scale)
	{
		this.scale = scale;
	}

	public void setActionListener(ActionListener actionListener)
	{
		this.actionListener = actionListener;
	}

	public void setUndoRedoListener(UndoRedoListener undoRedoListener)
	{
		this.undoRedoListener = undoRedoListener;
	}

	private float scaledRadius()
	{
		// For example, radius 20 at zoom 2 is 10 image pixels, the same size on screen.
		return radius / scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false lets the touch go to other views.
		if (!isTouchEnable || MODE == MODE_NONE || curBit == null)
			return false;
		// A closed lasso takes no new touches until enableInsideCut or setMODE.
		if (MODE == MODE_LASSO_CLOSED)
			return true;

		float x = event.getX();
		float y = event.getY();
		targetX = x;
		// The tool acts offset screen pixels above the finger; offset 75 at zoom 2 gives 37.5
		// image pixels.
		targetY = y - offset / scale;

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				isTouching = true;
				notifyAction(MotionEvent.ACTION_DOWN);
				if (MODE == MODE_ERASE || MODE == MODE_RESTORE)
				{
					// The undo step is saved before the first dab, so a whole stroke undoes as one
					// step.
					saveUndoStep();
					drawStroke(targetX, targetY, targetX, targetY);
				}
				else if (MODE == MODE_LASSO)
				{
					lassoPath.reset();
					lassoPath.moveTo(targetX, targetY);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (MODE == MODE_ERASE || MODE == MODE_RESTORE)
					drawStroke(prevX, prevY, targetX, targetY);
				else if (MODE == MODE_LASSO)
					lassoPath.lineTo(targetX, targetY);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isTouching = false;
				notifyAction(MotionEvent.ACTION_UP);
				if (MODE == MODE_ERASE || MODE == MODE_RESTORE)
				{
					// A lift where the last move ended adds nothing; drawing there again would
					// stamp a dot.
					if (prevX != targetX || prevY != targetY)
						drawStroke(prevX, prevY, targetX, targetY);
					notifyCompleted(MODE);
				}
				else if (MODE == MODE_AUTO)
				{
					// Auto erase acts on lift, at the last target point; a miss adds no undo step
					// and no completion.
					if (autoErase((int) targetX, (int) targetY, true))
						notifyCompleted(MODE_AUTO);
				}
				else if (MODE == MODE_LASSO)
				{
					lassoPath.close();
					MODE = MODE_LASSO_CLOSED;
					notifyCompleted(MODE_LASSO_CLOSED);
				}
				break;
		}
		// Kept after every event so the next move draws on from here.
		prevX = targetX;
		prevY = targetY;
		invalidate();
		return true;
	}

	private void drawStroke(float fromX, float fromY, float toX, float toY)
	{
		Paint paint = MODE == MODE_ERASE ? erasePaint : restorePaint;
		paint.setStrokeWidth(scaledRadius() * 2);
		// A line is always stroked; a tap, with no length, covers a dot of the brush's size.
		if (fromX == toX && fromY == toY)
			canvas.drawCircle(toX, toY, scaledRadius(), paint);
		else
			canvas.drawLine(fromX, fromY, toX, toY, paint);
		isLastAuto = false;
	}

	/**
	 * Clears the area connected to (x, y) whose original colour is within the threshold of that
	 * pixel's in each of R, G and B. Already cleared pixels neither count nor connect. Returns
	 * false, with nothing changed, when (x, y) is outside the image or already clear.
	 */
	private boolean autoErase(int x, int y, boolean isNewStep)
	{
		int w = curBit.getWidth();
		int h = curBit.getHeight();
		// Tested before saveUndoStep so that a miss leaves no empty undo step.
		if (x < 0 || y < 0 || x >= w || y >= h || Color.alpha(curBit.getPixel(x, y)) == 0)
			return false;
		// updateThreshHold passes false, redoing the fill in place of the step already saved.
		if (isNewStep)
			saveUndoStep();

		int[] org = new int[w * h];
		int[] cur = new int[w * h];
		orgBit.getPixels(org, 0, w, 0, 0, w, h);
		curBit.getPixels(cur, 0, w, 0, 0, w, h);

		// Colours are compared on orgBit, so earlier restores don't move the seed colour.
		int seed = org[y * w + x];
		int r = Color.red(seed), g = Color.green(seed), b = Color.blue(seed);
		boolean[] visited = new boolean[w * h];
		int[] queue = new int[w * h];
		int head = 0, tail = 0;
		// Pixels are marked visited when they are queued, so each enters the queue at most once
		// and w * h slots always suffice.
		queue[tail++] = y * w + x;
		visited[y * w + x] = true;
		while (head < tail)
		{
			int p = queue[head++];
			cur[p] = Color.TRANSPARENT;
			int px = p % w, py = p / w;
			// Four-connected fill, with the image's edges giving no neighbour.
			for (int k = 0; k < 4; k++)
			{
				// left, right, above, below
				int n = k == 0 ? (px > 0 ? p - 1 : -1) : k == 1 ? (px < w - 1 ? p + 1 : -1)
						: k == 2 ? (py > 0 ? p - w : -1) : (py < h - 1 ? p + w : -1);
				if (n < 0 || visited[n])
					continue;
				visited[n] = true;
				int c = org[n];
				// Inclusive per-channel test: seed 100 with threshold 30 takes 130 but not 140;
				// clear pixels neither join nor carry the fill.
				if (Color.alpha(cur[n]) != 0 && Math.abs(Color.red(c) - r) <= threshold
						&& Math.abs(Color.green(c) - g) <= threshold && Math.abs(Color.blue(c) - b) <= threshold)
					queue[tail++] = n;
			}
		}
		curBit.setPixels(cur, 0, w, 0, 0, w, h);
		isLastAuto = true;
		autoX = x;
		autoY = y;
		return true;
	}

	/**
	 * Redoes the last auto erase at the same point with the current threshold, in its place.
	 */
	public void updateThreshHold()
	{
		// Any other edit, undo or redo clears isLastAuto, so the top of undoList is always the
		// state before this fill.
		if (!isLastAuto || undoList.isEmpty())
			return;
		// Returns to the state before the fill, then fills again with the new threshold; the undo
		// count stays the same.
		applyMask(undoList.get(undoList.size() - 1));
		autoErase(autoX, autoY, false);
		invalidate();
	}

	/** Clears inside the closed lasso path, or outside it, as one step. */
	public void enableInsideCut(boolean isInside)
	{
		saveUndoStep();
		Path path = new Path(lassoPath);
		// INVERSE_WINDING fills everything outside the path, up to the bitmap's edges.
		path.setFillType(isInside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPath(path, paint);
		isLastAuto = false;
		lassoPath.reset();
		// Back to drawing mode, so a new lasso can be drawn.
		MODE = MODE_LASSO;
		invalidate();
		notifyCompleted(MODE_LASSO);
	}

	public void undoChange()
	{
		moveStep(undoList, redoList);
	}

	public void redoChange()
	{
		moveStep(redoList, undoList);
	}

	/** Takes the last step of from back into the image, keeping the present state in to. */
	private void moveStep(ArrayList<Bitmap> from, ArrayList<Bitmap> to)
	{
		if (from.isEmpty())
			return;
		// The present state goes to the other list first, so the step can be taken back.
		to.add(curBit.extractAlpha());
		applyMask(from.remove(from.size() - 1));
		isLastAuto = false;
		notifyUndoRedo();
		invalidate();
	}

	/** A new bitmap of the whole edited image at the size it was given. */
	public Bitmap getFinalBitmap()
	{
		// A copy, so later edits don't change it.
		return curBit.copy(Bitmap.Config.ARGB_8888, true);
	}

	private void saveUndoStep()
	{
		undoList.add(curBit.extractAlpha());
		// A new edit makes the undone steps unreachable.
		redoList.clear();
		notifyUndoRedo();
	}

	/** Makes the image the original pixels under the given alpha mask. */
	private void applyMask(Bitmap mask)
	{
		int w = curBit.getWidth();
		int h = curBit.getHeight();
		int[] org = new int[w * h];
		int[] alpha = new int[w * h];
		orgBit.getPixels(org, 0, w, 0, 0, w, h);
		mask.getPixels(alpha, 0, w, 0, 0, w, h);
		// New alpha is the original's alpha times the mask's / 255, e.g. 255 and 128 give 128; RGB
		// always comes from orgBit. 255 << 24 is negative as an int but keeps the right bits.
		for (int i = 0; i < org.length; i++)
			org[i] = (org[i] & 0x00FFFFFF) | (Color.alpha(org[i]) * Color.alpha(alpha[i]) / 255 << 24);
		curBit.setPixels(org, 0, w, 0, 0, w, h);
	}

	private void notifyUndoRedo()
	{
		if (undoRedoListener == null)
			return;
		undoRedoListener.enableUndo(!undoList.isEmpty(), undoList.size());
		undoRedoListener.enableRedo(!redoList.isEmpty(), redoList.size());
	}

	private void notifyAction(int action)
	{
		if (actionListener != null)
			actionListener.onAction(action);
	}

	private void notifyCompleted(int mode)
	{
		if (actionListener != null)
			actionListener.onActionCompleted(mode);
	}

	@Override
	protected void onDraw(Canvas c)
	{
		super.onDraw(c);
		if (MODE == MODE_LASSO || MODE == MODE_LASSO_CLOSED)
			c.drawPath(lassoPath, cursorPaint);
		if (isTouching)
		{
			if (MODE == MODE_AUTO)
			{
				// Cursor sizes are divided by scale so they stay the same on screen.
				c.drawCircle(targetX, targetY, 12 / scale, cursorPaint);
				c.drawLine(targetX - 20 / scale, targetY, targetX + 20 / scale, targetY, cursorPaint);
				c.drawLine(targetX, targetY - 20 / scale, targetX, targetY + 20 / scale, cursorPaint);
			}
			else if (MODE == MODE_ERASE || MODE == MODE_RESTORE)
				c.drawCircle(targetX, targetY, scaledRadius(), cursorPaint);
			else
				c.drawCircle(targetX, targetY, 6 / scale, cursorPaint);
		}
	}
}
