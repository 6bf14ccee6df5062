/*
 * Turns touch gestures on the map into panning, pinch zoom and taps on collection circles.
 * onTouchEvent first maps each event through the inverse of savedMatrix, the translation used by
 * the last onDraw, so getX/getY are bitmap coordinates; it then feeds the ScaleGestureDetector and
 * handles the action. A drag moves the screen offset through mCallback and repaints without
 * redrawing the circles. A release either clears the selection (held at least one second) or
 * hit-tests the tap and opens a site map or detail screen according to the collection type. Both
 * the static mCallback and MyImageMap.mScreen must be ready before touches arrive.
 */
package org.veltelix.wallace;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.concurrent.TimeUnit;

public class MapView extends MapViewDraw {
    private static final String TAG = "MapView"; // Tag for Debug purpose
    /**
     * Receives every transformed event and calls ScaleListener.onScale during a pinch.
     */
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1.0f;

    // global vars used by move methods
    private float gStartRawX;
    /**
     * Raw position of the previous down or move event; each move adds only the delta since this
     * point.
     */
    private float gStartRawY;
    private float[] gLastEvent = null;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix(savedMatrix);
        // The matrix is a pure translation, so the inverse just shifts back, e.g. offset (50,20)
        // turns a touch at (60,30) into (10,10).
        inverse.invert(inverse);
        // convert event coordinates to match scaled bitmaps
        event.transform(inverse);
        mScaleDetector.onTouchEvent(event);

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScaleFactor = MyImageMap.mScreen.getScale() / 100;
                // Raw coordinates are measured in screen pixels, so the pan delta does not depend
                // on the current map offset.
                gStartRawX = event.getRawX();
                gStartRawY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE: {
                final float adjX = event.getRawX();
                final float adjY = event.getRawY();
                // Example: offset (100,40) and finger moving from (300,500) to (310,495) gives a
                // new offset of (110,35).
                final float dx = adjX - gStartRawX;
                final float dy = adjY - gStartRawY;
                final float x = MyImageMap.mScreen.getXPoint() + dx;
                final float y = MyImageMap.mScreen.getYPoint() + dy;
                mCallback.updateScreenData(x, y);
                gStartRawX = adjX;
                gStartRawY = adjY;
                // false repaints at the new offset and reuses the circles already painted into the
                // bitmap.
                restoreCanvas(false);
                break;
            }

            case MotionEvent.ACTION_UP:
                long durationms = event.getEventTime() - event.getDownTime();
                long secs = TimeUnit.MILLISECONDS.toSeconds(durationms); //the difference as long in seconds
                // toSeconds truncates, so 999 ms counts as a short touch and 1000 ms or more as a
                // long one.
                if (secs >= 1) {
                    // long touch screen
                    MyImageMap.clearCollectionSelected();
                } else {
                    // short touch screen
                    final float x = event.getX();
                    final float y = event.getY();
                    gStartRawX = event.getRawX();
                    gStartRawY = event.getRawY();
                    int ind = MyImageMap.checkTouchScreen(x, y);
                    // A negative index means no circle was hit, and nothing is opened.
                    if (ind > -1) {
                        MyImageMap.Collections col = MyImageMap.getCollectionSelected(ind);
                        int type = col.getCollectionType();
                        String id = col.getCollectionId();
                        // Type 0 is ignored, type 1 opens a site map, and any other type marks the
                        // collection as selected and opens its detail screen.
                        switch (type) {
                            case 0:
                                break;
                            case 1:
                                // groups or artist
                                MyImageMap.addScreenId(id, false);
                                mCallback.callSiteMap(id);
                                break;
                            default:
                                //collection
                                MyImageMap.setCollectionSelectedById(ind);
                                MyImageMap.setScreenArrayId(id);
                                mCallback.callDetailScreen(id, col.getCollectionName(), col.getArtistId(),
                                        col.getArtistName(), col.getHighlightInd(), col.getDisplaySource(),
                                        col.getLargeImageScale());
                                break;
                        }
                    }
                }
                // true reloads the bitmap and repaints every circle, so selection changes from
                // either branch become visible.
                restoreCanvas(true);
                break;
        }
        // Consuming every event keeps later move and up events coming to this view.
        return true;
    }

    /**
     * the sub class use to implement the pinch method
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The stored scale is a percentage, e.g. 120 gives 1.2, and a gesture factor of 1.1
            // gives 1.32. scaleScreen then resizes the bitmap from whatever getScale() returns
            // after setScale.
            mScaleFactor = (float) MyImageMap.mScreen.getScale() / 100;
            mScaleFactor *= detector.getScaleFactor();
            mCallback.setScale(mScaleFactor);
            scaleScreen();
            MapView.this.invalidate();
            return true;
        }
    }
}
