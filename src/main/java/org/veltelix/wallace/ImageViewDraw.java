package org.veltelix.wallace;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base view that draws one bitmap, translated by the callback's offsets and then scaled by its
 * percentage. The large image loads off the UI thread; a loading drawable shows until then, and an
 * error drawable if opening the URL fails.
 */
public abstract class ImageViewDraw extends View
{
	//Standard Android Code
	public static final String TAG = "ImageViewDraw";

	private static final String P_IMAGE_START = "mn_loading";
	private static final String P_IMAGE_ERROR = "mn_error";

	//The 'x' and 'y' coordinates used to recreate a screen position (These are set using values from MyScreen.class)
	float mXPoint = 0f;
	float mYPoint = 0f;

	//These flags are used to prevent unnecessary redrawing
	private boolean mRedrawIcons;
	/**
	 * Copy of the last matrix used in onDraw, which ImageView inverts for touch events. It is null
	 * until the first draw.
	 */
	protected Matrix savedMatrix;

	//Callback to the parent activity
	protected static ImageViewCallBack mCallback;

	//Local handles
	private Bitmap mBmp;
	private Bitmap mScreen2;
	private Context mContext;

	/** Constructor used within Android O/S
	 *
	 * @param context
	 * @param attrs
	 */
	public ImageViewDraw(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mRedrawIcons = true;
		init();
	}


	/** Draw the bitmap on the canvas using the current scale and position.
	 * The matrix is used to represent the coordinates used within the drawing. This adds an overhead
	 * and may be a way of improving performance in the future.
	 *
	 * @param canvas Handle to canvas for drawn object
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The placeholder shows only until the image or the error image is set.
		if (mBmp == null)
		{
			//Initialised to small image until real image loaded.
			int startImageId = getResources().getIdentifier(P_IMAGE_START, "drawable",getContext().getPackageName());
			mBmp = BitmapFactory.decodeResource(getResources(), startImageId);
		}

		// The percentage is turned into a factor, e.g. 150 becomes 1.5.
		float scale = mCallback.getScale()/100;
		mXPoint = mCallback.getXPoint();
		mYPoint = mCallback.getYPoint();

		Matrix matrix = new Matrix();

		// The translate happens before postScale, so the offsets are scaled too. For example,
		// (10,20) at 1.5 puts the origin at (15,30).
		matrix.setTranslate(mXPoint, mYPoint);
		matrix.postScale(scale, scale);

		float[] values = new float[9];
		matrix.getValues(values);

		if (mRedrawIcons)
		{
			drawIcons();
		}
		canvas.drawBitmap(mBmp, matrix, null);

		savedMatrix = new Matrix(matrix);
	}


	/** Clear the redraw flag and free memory when it is running low */
	private void drawIcons()
	{
		if (mRedrawIcons) {
			mRedrawIcons = false;
		}

		//Invoke the garbage collector if memory is low.
		android.app.ActivityManager.MemoryInfo mi = MyImageMap.getAvailableMemory();
		if (mi.lowMemory)
		{
			System.gc();
		}
	}


	public void init()
	{
		getLargeImage();
		drawIcons();
	}

	/**
	 * false only redraws with the new offsets; true reloads the large image first.
	 */
	public void restoreCanvas(boolean flag)
	{
		mRedrawIcons = flag;
		if (flag)
		{
			getLargeImage();
			drawIcons();
		}
		// Force a redraw
		invalidate();
	}

	/** Sets the mCallback variable - this is used to transfer messages back to the calling class
	 *
	 * @param callback - the calling class instance
	 */
	static protected void setCallback(ImageViewCallBack callback) {
		mCallback = callback;
	}


	/**
	 * Recycles only a live bitmap and drops the reference, so a second call does nothing.
	 */
	protected void clearImages()
	{
		//Clear screen images
		if (mScreen2 != null && !mScreen2.isRecycled())
		{
			mScreen2.recycle();
			mScreen2 = null;
		}
	}

	private void getLargeImage()
	{
		final String fileName = MyImageMap.getLargeFileName();
		final String fileId = MyImageMap.getLargeFileId();

		// Download and decode run off the UI thread, so results reach the view through
		// postInvalidate rather than invalidate.
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					URL url;
					InputStream inputStream = null;
					boolean retrievedFile = true;

					try
					{
						url = new URL(fileName);
						inputStream = url.openStream();
					}
					catch (IOException e)
					{
						String process = "ImageViewDraw";
						Resources res = mContext.getResources();
						String text = String.format(res.getString(R.string.error44), fileId, e.getMessage());
						MyImageMap.outputLogEntry(process, text);
						retrievedFile = false;
						inputStream = null;
					}

					if (retrievedFile)
					{

						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						byte[] imageBytes = baos.toByteArray();

						mScreen2 = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

						try
						{
							// Always close the streams when done with them so as not to leak resources
							baos.close();
						}
						catch (IOException e)
						{
							String process = "ImageViewDraw";
							Resources res = mContext.getResources();
							String text = String.format(res.getString(R.string.error26), e.getMessage());
							MyImageMap.outputLogEntry(process, text);
							retrievedFile = false;
						}

						if (retrievedFile)
						{
							// mBmp gets a mutable copy so mScreen2 can be recycled straight away.
							mBmp = mScreen2.copy(mScreen2.getConfig(), true);
							mScreen2.recycle();
							ImageViewDraw.this.postInvalidate();
						}
					}

					// A failure to open the URL, or to close the buffer, shows the error drawable.
					if (! retrievedFile)
					{
						int errorImageId = getResources().getIdentifier(P_IMAGE_ERROR, "drawable",getContext().getPackageName());
						mBmp = BitmapFactory.decodeResource(getResources(), errorImageId);
						ImageViewDraw.this.postInvalidate();
					}
				}
				catch (Exception e)
				{
					String process = "ImageViewDraw";
					Resources res = mContext.getResources();
					String text = String.format(res.getString(R.string.error45), fileId, e.getMessage());
					MyImageMap.outputLogEntry(process, text);
				}
			}
		});
		// The single task still runs; the thread ends once it has.
		es.shutdown();
	}
}
