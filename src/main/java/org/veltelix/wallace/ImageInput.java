package org.veltelix.wallace;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * IntentService that builds a quarter-size JPEG thumbnail for each row of COLLECTION_IMAGES that
 * has a matching drawable, and inserts it into the images table.
 */
public class ImageInput extends IntentService
{
	//Standard Android Code
	private static final String TAG = "ImageInput";

	private static Context mContext;			//Context of Application
	/**
	 * Set in onStartCommand. handleImages uses it, so it must be set before an intent is handled.
	 */
	private static ContentResolver cr;			//The content resolver which queries the database via the Content Provider


	/** Store the context and return a new intent.
	 */
	public static Intent newIntent(Context context)
	{
		// The context is kept statically because getCollectionImage reads the package name from
		// it. This must run before the service handles an intent; otherwise the lookup throws, is
		// logged, and no image is produced.
		mContext = context;
		return new Intent(context, ImageInput.class);
	}

	/**
	 * Constructs an {@link IntentService} instance with the specified name.
	 */
	public ImageInput()
	{
		super("ImageInput");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//Obtain instance of the content resolver (Using a Content Provider to input the data).
		// It is set before super.onStartCommand hands the intent to the worker thread.
		cr = getApplicationContext().getContentResolver();
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// With no Application attached, no work is done. stopSelf runs either way.
		if (getApplication() != null) {
			handleImages();
		}
		stopSelf();
	}

	/** Add records to the images table.
	 * This all happens in the background via the content provider.
	 *
	 */
	protected void handleImages()
	{
		//Open cursor for database and execute query.
		Cursor cursor = cr.query(DataContentProvider.COLLECTION_IMAGES, null, null, null, null);

		// A null cursor means the query gave nothing, so no thumbnails are inserted.
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				cursor.getInt(0);
				String collectionId = cursor.getString(1);
				String screenId = cursor.getString(2);
				cursor.getInt(3);

				//Get image from file and create thumbnail.
				Bitmap bitmap = getCollectionImage(collectionId, screenId);
				// Rows without a decodable drawable are skipped rather than stored.
				if (bitmap == null)
				{
					//No image available for this record.
					continue;
				}
				// Each side is divided by 4 using integer division, e.g. 1200x800 becomes 300x200.
				// A side under 4 pixels gives 0, which createScaledBitmap rejects.
				Bitmap bmNew = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 80; any transparency in the source is lost.
				bmNew.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				byte[] byteThumb = baos.toByteArray();

				//Create array of column names and column values.
				ContentValues cv = new ContentValues();
				// These keys must match the column names of the images table.
				cv.put("screenId", screenId);
				cv.put("collectionId", collectionId);
				cv.put("image", byteThumb);

				//Insert records into the database.
				cr.insert(DataContentProvider.IMAGES_CONTENT_URI, cv);
			}
			cursor.close();
		}
	}

	/**
	 * Looks up the drawable "p_" + screenId + lower-cased collectionId. For example, screenId
	 * "floor1" with collectionId "AB" gives "p_floor1ab". Any exception is logged and null is
	 * returned.
	 */
	private Bitmap getCollectionImage(String collectionId, String screenId)
	{
		String process = getString(R.string.inputImages);
		Bitmap bitmap = null;

		try
		{
			// Resource names are lower case, so the collection id is lowered. The screen id is
			// used as given.
			String filename = "p_" + screenId + collectionId.toLowerCase(Locale.ROOT);
			int id = getResources().getIdentifier(filename, "drawable", mContext.getPackageName());
			bitmap = BitmapFactory.decodeResource(getResources(), id);
		}
		catch (Exception e)
		{
			String msg1 = getString(R.string.error25);
			String msg2 = String.format(msg1, e.getMessage());
			outputLogEntry(process, msg2);
			return null;
		}

		return bitmap;
	}

	/** Display information about process in log
	 *
	 * @param process - name of the process e.g. device events which triggered entry
	 * @param message - message to be displayed in the log.
	 */
	private void outputLogEntry(String process, String message)
	{
		// Uses its own resolver, so logging does not depend on the static cr.
		ContentResolver cr = getContentResolver();
		Calendar calendar = Calendar.getInstance();
		// Timestamps are to the minute, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateCreated = sdf.format(calendar.getTime());


		//Create array of column names and column values.
		ContentValues cv = new ContentValues();
		cv.put("process", process);
		cv.put("message", message);
		cv.put("dateCreated", dateCreated);

		//Insert records into the database.
		cr.insert(DataContentProvider.LOG_CONTENT_URI, cv);
	}
}
