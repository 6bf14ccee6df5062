/*
 * Pans the drawn image by touch: each move adds the finger's raw screen displacement to the
 * inherited offsets, reports them to the callback and redraws without reloading.
 */
package org.veltelix.wallace;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Class which extends ImageViewDraw, it controls panning using touch on map
 *
 */
public class ImageView extends ImageViewDraw
{
	private final static String TAG = "ImageView";

	private float mScaleFactor = 1.0f;
	private float[] gLastEvent = null;
	private boolean mTouch = false;
	private Long tsLongStart;
	private float gStartRawX;
	private float gStartRawY;


	public ImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Inverts the matrix kept by the last onDraw to map the event into image coordinates.
		Matrix inverse = new Matrix(this.savedMatrix);
		inverse.invert(inverse);
		event.transform(inverse);

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				mTouch = true;
				mScaleFactor = MyImageMap.mScreen.getScale()/100;
				gStartRawX = event.getRawX();
				gStartRawY = event.getRawY();
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				float rawX = event.getRawX();
				float rawY = event.getRawY();

				// Raw positions give screen pixels, e.g. start 100, now 130 gives dx 30; resetting
				// the start makes each move add only its new step.
				float dx = rawX - gStartRawX;
				float dy = rawY - gStartRawY;

				mXPoint += dx;
				mYPoint += dy;
				mCallback.updateScreenData(mXPoint, mYPoint);

				gStartRawX = rawX;
				gStartRawY = rawY;
				// false skips the image reload, so only invalidate runs.
				restoreCanvas(false);
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				mTouch = false;
				break;
			}
		}
		return true;
	}
}
