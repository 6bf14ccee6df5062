/*
 * Paints a map image with coloured circles for collections and places it at the offset held in
 * MyImageMap.mScreen. It keeps two bitmaps: mScreen1, decoded from the drawable named by the
 * current screen, and mScreen2, a scaled copy that the circles are painted into directly. init
 * builds the paints, then loads and paints once. restoreCanvas(true) reloads both bitmaps and
 * repaints the circles, while scaleScreen only rebuilds mScreen2. onDraw draws mScreen2 translated
 * by the offset and stores that matrix in savedMatrix so the subclass can map touches back to
 * bitmap coordinates.
 */
package org.veltelix.wallace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public abstract class MapViewDraw extends View {

    public static final String TAG = "MapViewDraw";
    /**
     * Static and therefore shared by every instance. getBitmap uses it to report a failed decode,
     * so it must be set before init runs.
     */
    protected static MapViewCallBack mCallback;

    // standard size for collection circle
    private static final int CIRCLE_WIDTH = 3;
    private static final int HIGHLIGHT_WIDTH = 1;
    private static final int CURRENT_WIDTH = 3;
    private static final int TEXT_SIZE = 16; // set the default screen size here
    // define paint color for the circle
    private Paint mColorBlue;
    private Paint mColorBlueC;
    private Paint mColorRed;
    private Paint mColorRedC;
    private Paint mColorOrange;
    private Paint mColorOrangeC;
    private Paint mColorLightBlue;
    private Paint mColorLightBlueC;
    private Paint mColorCurrentC;
    private Paint mColorHighlightC;
    private Paint mColorHighlightB;
    // define paint color for TextAtPath
    private Paint textPaint;

    // Bitmap of the cavases
    private Bitmap mScreen1;

    // scale Bitmap
    private Bitmap mScreen2;

    // save the temp matrix file to restore old matrix
    protected Matrix savedMatrix;

    // text point
    private int mTextSize;

    // check if the program redraw icon
    private boolean mReset = false;

    // check it the program scale the screen
    private boolean mScale = false;

    // flag value to redo icons
    private boolean mRedrawIcons = true;

    public MapViewDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = MyImageMap.mScreen.getXPoint();
        float y = MyImageMap.mScreen.getYPoint();
        Matrix saveMatrix = new Matrix();
        // Only a translation is needed, because the zoom is already baked into the size of
        // mScreen2.
        saveMatrix.setTranslate(x, y);
        float a[] = new float[9];
        saveMatrix.getValues(a);
        // Circles are painted into mScreen2 itself, so they are redone only when flagged or when
        // clearImages has released mScreen2; drawIcons clears the flag.
        if (mRedrawIcons || mScreen2 == null) {
            drawIcons();
        }
        canvas.drawBitmap(mScreen2, saveMatrix, null);
        // A fresh copy, so callers that invert it cannot alter a matrix still in use.
        savedMatrix = new Matrix(saveMatrix);
    }

    /**
     * draw circles for sites and collections
     */
    private void drawIcons() {

        // Clearing the flag first lets later onDraw calls reuse the painted bitmap until
        // restoreCanvas asks again.
        if (mRedrawIcons) {
            mRedrawIcons = false;
        }

        String icon = MyImageMap.getScreenName();
        int iconID = this.getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;

        // When the system reports low memory, a collection is requested before a bitmap may be
        // decoded below.
        if (MyImageMap.getAvailableMemory().lowMemory) {
            System.gc();
        }

        // get the scale the screen is displayed
        int scale = MyImageMap.mScreen.getScale();

        // set canvas point
        if (mScreen2 == null) {
            // After clearImages released mScreen2, the image is decoded and scaled again before
            // painting.
            getBitmap();
        }

        // The canvas writes straight into mScreen2, so the circles stay until the bitmap is
        // replaced.
        Canvas c = new Canvas(mScreen2);

        for (int i = 0; i < MyImageMap.getCollectionsCount(); i++) {
            MyImageMap.Collections col = MyImageMap.getCollection(i);

            // calculate the point
            int xpoint = col.getXPointInt() * MyImageMap.getBucketDensity() * scale / 100;
            int ypoint = col.getYPointInt() * MyImageMap.getBucketDensity() * scale / 100;

            int cir = col.getRadius();
            // A highlight sits 2 units outside the circle: a filled grey disc first, then a grey
            // ring over it.
            int highlight = col.getRadius() + 2;
            
            if (col.getHighlightInd() == 1) {
                c.drawCircle(xpoint, ypoint, highlight * MyImageMap.getBucketDensity(), mColorHighlightB);
                c.drawCircle(xpoint, ypoint, highlight * MyImageMap.getBucketDensity(), mColorHighlightC);
            }

            // Selected circles are filled blue. Others use light blue for type 1, orange for type
            // 2 and red otherwise. The current ring matches the radius when selected and is one
            // unit smaller otherwise.
            if (col.getSelected() == 1) {
                c.drawCircle(xpoint, ypoint, cir * MyImageMap.getBucketDensity(), mColorBlue);
                if (col.getCurrentInd() == 1) {
                    c.drawCircle(xpoint, ypoint, cir * MyImageMap.getBucketDensity(), mColorCurrentC);
                }
            } else {
                if (col.getCollectionType() == 1) {
                    c.drawCircle(xpoint, ypoint, cir * MyImageMap.getBucketDensity(), mColorLightBlue);
                } else if (col.getCollectionType() == 2) {
                    c.drawCircle(xpoint, ypoint, cir * MyImageMap.getBucketDensity(), mColorOrange);
                } else {
                    c.drawCircle(xpoint, ypoint, cir * MyImageMap.getBucketDensity(), mColorRed);
                }
                if (col.getCurrentInd() == 1) {
                    c.drawCircle(xpoint, ypoint, (cir - 1) * MyImageMap.getBucketDensity(), mColorCurrentC);
                }
            }
            
            // Search hits get an outer ring 6 units beyond the circle, light blue for type 1 and
            // orange for types 2 and 3. Other types get no ring.
            if (col.getSearchItem() == 1) {
                if (col.getCollectionType() == 1) {
                    c.drawCircle(xpoint, ypoint, (cir + 6) * MyImageMap.getBucketDensity(), mColorLightBlueC);
                }
                if (col.getCollectionType() == 2) {
                    c.drawCircle(xpoint, ypoint, (cir + 6) * MyImageMap.getBucketDensity(), mColorOrangeC);
                }
                if (col.getCollectionType() == 3) {
                    c.drawCircle(xpoint, ypoint, (cir + 6) * MyImageMap.getBucketDensity(), mColorOrangeC);
                }
            }
        }
    }

    /**
     * Initialise the screen
     */
    public void init() {

        // A new Paint defaults to FILL style, so these colour-only paints draw solid discs.
        mColorBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorBlue.setColor(getResources().getColor(R.color.colorBlue));

        mColorBlueC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorBlueC.setColor(getResources().getColor(R.color.colorBlue));
        mColorBlueC.setStyle(Paint.Style.STROKE);
        mColorBlueC.setStrokeWidth(CIRCLE_WIDTH * MyImageMap.getBucketDensity());

        mColorRed = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorRed.setColor(getResources().getColor(R.color.colorRed));

        mColorRedC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorRedC.setColor(getResources().getColor(R.color.colorRed));
        mColorRedC.setStyle(Paint.Style.STROKE);
        mColorRedC.setStrokeWidth(CIRCLE_WIDTH * MyImageMap.getBucketDensity());

        mColorOrange = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorOrange.setColor(getResources().getColor(R.color.colorOrange));

        mColorOrangeC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorOrangeC.setColor(getResources().getColor(R.color.colorOrange));
        mColorOrangeC.setStyle(Paint.Style.STROKE);
        mColorOrangeC.setStrokeWidth(CIRCLE_WIDTH * MyImageMap.getBucketDensity());

        mColorLightBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorLightBlue.setColor(getResources().getColor(R.color.colorLightBlue));

        mColorLightBlueC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorLightBlueC.setColor(getResources().getColor(R.color.colorLightBlue));
        mColorLightBlueC.setStyle(Paint.Style.STROKE);
        mColorLightBlueC.setStrokeWidth(CIRCLE_WIDTH * MyImageMap.getBucketDensity());

        mColorCurrentC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorCurrentC.setColor(getResources().getColor(R.color.greycurrent));
        mColorCurrentC.setStyle(Paint.Style.STROKE);
        mColorCurrentC.setStrokeWidth(CIRCLE_WIDTH * MyImageMap.getBucketDensity());

        mColorHighlightC = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorHighlightC.setColor(getResources().getColor(R.color.greyhighlight1));
        mColorHighlightC.setStyle(Paint.Style.STROKE);
        // The highlight outline is one density unit wide.
        mColorHighlightC.setStrokeWidth(MyImageMap.getBucketDensity());

        mColorHighlightB = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorHighlightB.setColor(getResources().getColor(R.color.greyhighlight2));
        mColorHighlightB.setStyle(Paint.Style.FILL);
        mColorHighlightB.setStrokeWidth(MyImageMap.getBucketDensity());

        // The half is added to the density, not to the product. Example: density 2.0 gives 16 *
        // 2.5 = 40.
        mTextSize = (int) (TEXT_SIZE * (getResources().getDisplayMetrics().density + 0.5));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(mTextSize);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // drawIcons clears mRedrawIcons, so the first onDraw shows this painted bitmap without
        // repainting it.
        getBitmap();
        drawIcons();
    }

    /**
     * get the Bitampscreen
     */
    private void getBitmap() {

        String icon = MyImageMap.getScreenName();
        // getIdentifier looks the drawable up by its resource name and returns 0 when none exists.
        int iconID = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());

        // get the image if not then we need to handle the error
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The decode is requested as a mutable bitmap.
        opts.inMutable = true;
        try {
            // On OutOfMemoryError the host is told to exit, and the early return leaves mScreen2
            // as it was.
            mScreen1 = BitmapFactory.decodeResource(getResources(), iconID, opts);
        } catch(OutOfMemoryError error) {
            // send the signal back through the callback; there is no image to scale
            mCallback.exitToHomeScreen(0);
            return;
        }

        // make adjustment here
        scaleBitmap();
    }

    /**
     * calculate and draw scale on the image
     */
    private void scaleBitmap() {
        // Get the image size
        int w = mScreen1.getWidth();
        int h = mScreen1.getHeight();

        // get the scale
        int scale = MyImageMap.mScreen.getScale();

        // copy mScreen1 to mScreen2
        if (scale == 100) {
            // At 100 percent a mutable copy is used, so circles painted into mScreen2 never touch
            // mScreen1, which later rescales reuse.
            mScreen2 = mScreen1.copy(mScreen1.getConfig(), true);
            return;
        }

        // create new dimension for the scaled bitmap
        int newW = w * scale / 100;
        int newH = h * scale / 100;

        // Filtering is off, so resizing uses nearest-neighbour sampling.
        mScreen2 = Bitmap.createScaledBitmap(mScreen1, newW, newH, false);
    }

    /**
     * Restore the circles in map
     */
    public void restoreCanvas(boolean redraw) {
        // With false, only a repaint is queued and the existing circles are kept.
        mRedrawIcons = redraw;
        if (redraw) {
            // Reloading replaces mScreen2 with a clean image, so circles reflect the current
            // selection without old ones left behind.
            getBitmap();
            drawIcons();
        }
        invalidate();
    }

    /**
     * rescale the screen bitmap to the current scale
     */
    public void scaleScreen() {
        mScale = true;
        // scaleBitmap replaces mScreen2 with a clean scaled copy of mScreen1 at the current scale.
        scaleBitmap();
    }

    /**
     * @param callback the callback interface
     */
    protected static void setCallback(MapViewCallBack callback) {
        // Static, so the last callback set applies to every view.
        mCallback = callback;
    }

    /**
     * this will clean the images to free up memory.
     */
    protected void clearImages() {
        // Only a live bitmap is recycled. Setting it to null makes the next drawIcons call reload
        // it through getBitmap, while mScreen1 is kept.
        if (mScreen2 != null && !mScreen2.isRecycled()) {
            mScreen2.recycle();
            mScreen2 = null;
        }
    }
}
