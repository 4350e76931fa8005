package calrario.backgrounds;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Moves the view it is set on with one finger, scales it (X and Y together) with two and, once
 * rotation is enabled, turns it with them. The zoom is the view's own scaleX and scaleY.
 * Touch points are taken in the parent's coordinates, which don't change as the view moves.
 */
public class MultiTouchListener implements OnTouchListener
{
	public interface TouchCallbackListener
	{
		void onTouchCallback(View v);

		void onTouchUpCallback(View v);
	}

	private boolean isRotateEnabled = false;
	private TouchCallbackListener callbackListener;

	private float prevX, prevY;
	private float startDistance, startAngle, startScale, startRotation;
	private boolean isPinching = false;

	public MultiTouchListener enableRotation(boolean isRotateEnabled)
	{
		this.isRotateEnabled = isRotateEnabled;
		return this;
	}

	public void setOnTouchCallbackListener(TouchCallbackListener callbackListener)
	{
		this.callbackListener = callbackListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Parent coordinates, because local ones shift as the view moves under the finger.
				float[] down = toParent(view, event, 0);
				prevX = down[0];
				prevY = down[1];
				isPinching = false;
				if (callbackListener != null)
					callbackListener.onTouchCallback(view);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// A pinch starts only with the second finger; a third changes nothing.
				if (event.getPointerCount() == 2)
				{
					float[] a = toParent(view, event, 0);
					float[] b = toParent(view, event, 1);
					startDistance = distance(a, b);
					startAngle = angle(a, b);
					startScale = view.getScaleX();
					startRotation = view.getRotation();
					// Two fingers at one point would make the scale divide by zero, so no pinch
					// starts.
					isPinching = startDistance > 0;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (isPinching && event.getPointerCount() >= 2)
				{
					float[] a = toParent(view, event, 0);
					float[] b = toParent(view, event, 1);
					// For example, fingers 100 px apart at scale 1 spread to 200 give scale 2.
					float scale = startScale * distance(a, b) / startDistance;
					view.setScaleX(scale);
					view.setScaleY(scale);
					// The turn is the change in the fingers' angle since the pinch began, added to
					// the starting rotation.
					if (isRotateEnabled)
						view.setRotation(startRotation + angle(a, b) - startAngle);
				}
				else if (!isPinching)
				{
					float[] p = toParent(view, event, 0);
					// Adds only the movement since the last event: a finger going from 100 to 130
					// moves the view 30.
					view.setTranslationX(view.getTranslationX() + p[0] - prevX);
					view.setTranslationY(view.getTranslationY() + p[1] - prevY);
					prevX = p[0];
					prevY = p[1];
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (event.getPointerCount() == 2)
				{
					// The finger left on the view goes on dragging from where it is now.
					float[] p = toParent(view, event, event.getActionIndex() == 0 ? 1 : 0);
					prevX = p[0];
					prevY = p[1];
					isPinching = false;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isPinching = false;
				if (callbackListener != null)
					callbackListener.onTouchUpCallback(view);
				break;
		}
		// Taking ACTION_DOWN is what delivers the rest of the gesture here.
		return true;
	}

	/** The pointer's position in the parent's coordinates, through the view's transformation. */
	private static float[] toParent(View view, MotionEvent event, int index)
	{
		float[] point = { event.getX(index), event.getY(index) };
		// The view's matrix maps local points through its translation, scale and rotation but
		// leaves out left and top, which are added next.
		view.getMatrix().mapPoints(point);
		point[0] += view.getLeft();
		point[1] += view.getTop();
		return point;
	}

	private static float distance(float[] a, float[] b)
	{
		return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
	}

	private static float angle(float[] a, float[] b)
	{
		return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
	}
}
