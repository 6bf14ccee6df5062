/*
 * Draws an animated grid on a blank canvas. Four thick black lines, two horizontal and two
 * vertical, grow across the view one after another, and then nine hatched cells between them fill
 * in, three of them colored. setScreenSize must run first. onScreenDraw then picks a random
 * crossing point, calculateCanvas builds the lines and cells, and an animationCycle task on a
 * single-thread executor posts messages every 50 or 100 ms to a main-looper Handler. The Handler
 * grows the current paths, redraws, and recomputes the shared stage from how many lines are
 * finished. It clears mAnimate once every cell is done, which ends the task; setAnimateOff can
 * stop it earlier.
 */
package org.veltelix.wallace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// Starts the canvas on the screen entirely blank and then animates the lines and the squares.
public class MainView4 extends View {
    private static final String TAG = "MainView4";
    /**
     * Message codes carried in arg1; the Handler maps each one to the LineItem, or to all cells,
     * that it extends.
     */
    private static final int REFRESH_LINE_1 = 100;
    private static final int REFRESH_LINE_2 = 101;
    private static final int REFRESH_LINE_3 = 102;
    private static final int REFRESH_LINE_4 = 103;
    private static final int REFRESH_SQUARE = 104;
    /**
     * Gap in pixels between each cell and the lines. Black lines are 80 wide, so 40 on each side
     * of their centre, which leaves 20 px of clear space.
     */
    private static final int MARGIN =  60;
    private Paint myPaintBlue, myPaintRed, myPaintYellow, myPaintWhite, myPaintBlack;
    /**
     * Static, like the arrays, stage, flag, handler and executor below: every instance shares
     * them, and each new constructor replaces the arrays and handler.
     */
    private static int mScreenWidth;
    private static int mScreenHeight;
    private static LineItem[] mLineItem;
    private static SquareItem[] mSquareItem;
    /**
     * Animation stage, 1 plus the number of completed lines. The Handler writes it, and
     * animationCycle reads it to choose which path to grow next.
     */
    private static int mStage;
    /**
     * Set at the end of calculateCanvas and cleared by restoreBlankCanvas; onDraw draws nothing
     * while it is false.
     */
    private boolean mDrawLines = false; // set this to false. You want the lines to not display until onScreenDraw runs
    /**
     * volatile because animationCycle reads it on the executor thread while the main thread and
     * the Handler write it.
     */
    private static volatile boolean mAnimate;
    static Handler mHandlerThread1;
    static ExecutorService executor;

    public MainView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupParameters();
        mLineItem = new LineItem[4];
        mSquareItem = new SquareItem[9];
        
        // Runs on the main looper, so path changes and invalidate happen on the UI thread;
        // messages that arrive after mAnimate is cleared change nothing.
        mHandlerThread1 = new Handler(MyImageMap.getSavedContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mAnimate) {
                    switch (msg.arg1) {
                        case REFRESH_LINE_1:
                            if (mLineItem[0] != null) {
                                mLineItem[0].setNewPath();
                                refreshCanvas();
                            }
                            break;
                        case REFRESH_LINE_2:
                            if (mLineItem[1] != null) {
                                mLineItem[1].setNewPath();
                                refreshCanvas();
                            }
                            break;
                        case REFRESH_LINE_3:
                            if (mLineItem[2] != null) {
                                mLineItem[2].setNewPath();
                                refreshCanvas();
                            }
                            break;
                        case REFRESH_LINE_4:
                            if (mLineItem[3] != null) {
                                mLineItem[3].setNewPath();
                                refreshCanvas();
                            }
                            break;
                        case REFRESH_SQUARE:
                            // All nine cells grow together, each by 100 px of hatching per
                            // message.
                            for (int i = 0; i < 9; i++) {
                                if (mSquareItem[i] != null) {
                                    mSquareItem[i].setNewPath();
                                }
                            }
                            refreshCanvas();
                            break;

                        default:
                            break;
                    }
                int tempStage = 1;
                for (int i=0; i<4; i++) {
                    if (mLineItem[i] != null) {
                        if (mLineItem[i].getCompleted()) {
                            ++tempStage;
                        }
                    }
                }
                mStage = tempStage;

                // Animation ends only once every non-null cell reports completed; onScreenDraw
                // resets each cell's flag, so the lines run first.
                Boolean stopRefreshSquares = true;
                for (int i=0; i<9; i++) {
                    if (mSquareItem[i] != null) {
                        if (!mSquareItem[i].getCompleted()) {
                            stopRefreshSquares = false;
                        }
                    }
                }
                if (stopRefreshSquares) {
                    mAnimate = false;
                }
            }
            }
        };

    }

    public void onScreenDraw(int width, int height) {
            // count everything but the actionbar
        int drawingSectionLength = height - MyImageMap.getActionBarHeight();
        // A sixth of each dimension is kept clear on both sides: for width 600, minOffsetWidth is
        // 100 and x falls in 100..499. Random.nextInt throws if its bound is not positive, so the
        // middle range must be non-empty.
        int minOffsetWidth = width / 6;
        int minOffsetHeight = drawingSectionLength / 6;

        Random r = new Random();

        // generate 2 random numbers in the middle of the screen, that are not too close to any edge
        float x = r.nextInt(width - 2 * minOffsetWidth) + minOffsetWidth;
        float y = r.nextInt(drawingSectionLength - 2 * minOffsetHeight) + minOffsetHeight;
        // The point's ranges come from the width and height passed here, but calculateCanvas lays
        // out lines with mScreenWidth and mScreenHeight from setScreenSize.
        calculateCanvas((int)x,(int)y);

        // setCompleted sets each item's completed flag to false; the Handler reads these flags to
        // compute the stage and to decide when to stop.
        for (int i=0; i<4; i++) {
            mLineItem[i].setCompleted();
        }
        for (int i=0; i<9; i++) {
            mSquareItem[i].setCompleted();
        }

        // animationCycle runs on this executor, off the UI thread; setAnimateOff shuts it down.
        // mAnimate is set here, not in the task, so a setAnimateOff that comes before the task
        // starts still stops it.
        mAnimate = true;
        // A new single-thread executor on each run; setAnimateOff shuts down whichever one this
        // field currently holds.
        executor = Executors.newSingleThreadExecutor();
        try {
            executor.submit(new animationCycle());

        } catch(Exception e) {
            // A failed submit is logged with this view's TAG and the exception message.
            String outputMessage = String.format(MyImageMap.getSavedContext().getString(R.string.error55), TAG, e.getMessage());
            MainActivity.outputLogEntry(TAG, outputMessage);
        }


    }

    /**
     * True from onScreenDraw until the Handler sees every cell finished or setAnimateOff runs.
     */
    public boolean checkAnimation() {
        return mAnimate;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Lines and cells are drawn from their grown segments, so they stay empty until the
        // Handler extends them. Cell color 1 is red, 2 blue, 3 yellow, and anything else white.
        if (mDrawLines) {
            for (int i = 0; i < 4; i++) {
                canvas.drawPath(mLineItem[i].getNewPath(), myPaintBlack);
            }
            for (int i = 0; i<9; i++) {

                Path testPath = mSquareItem[i].getNewPath();
                switch(mSquareItem[i].getColor()) {
                    case 1:
                        canvas.drawPath(testPath, myPaintRed);
                        break;
                    case 2:
                        canvas.drawPath(testPath, myPaintBlue);
                        break;
                    case 3:
                        canvas.drawPath(testPath, myPaintYellow);
                        break;
                    default:
                        canvas.drawPath(testPath, myPaintWhite);
                }
            }
        }
    }

    /**
     * Clears the flag so animationCycle leaves its loop after its current sleep, then blocks the
     * caller until that task returns; an interrupt while waiting is logged.
     */
    public static void setAnimateOff() {
        mAnimate = false;
        if (executor != null) {
            executor.shutdown();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                MainActivity.outputLogEntry("Terminating thread", String.format(MyImageMap.getSavedContext().getString(R.string.error53), TAG));
            }
        }
    }

    /**
     * Each Paint strokes outlines only. Black is 80 px wide for the grid lines, and the cell
     * colors are 8 px. Red and white use mitre joins, the others round joins.
     */
    private void setupParameters() {
        myPaintYellow = new Paint();
        myPaintYellow.setAntiAlias(true);
        myPaintYellow.setColor(Color.YELLOW);
        myPaintYellow.setStrokeWidth(8);
        myPaintYellow.setStyle(Paint.Style.STROKE);
        myPaintYellow.setStrokeJoin(Paint.Join.ROUND);
        myPaintYellow.setStrokeCap(Paint.Cap.SQUARE);

        myPaintBlue = new Paint();
        myPaintBlue.setAntiAlias(true);
        myPaintBlue.setColor(Color.BLUE);
        myPaintBlue.setStrokeWidth(8);
        myPaintBlue.setStyle(Paint.Style.STROKE);
        myPaintBlue.setStrokeJoin(Paint.Join.ROUND);
        myPaintBlue.setStrokeCap(Paint.Cap.SQUARE);

        myPaintRed = new Paint();
        myPaintRed.setAntiAlias(true);
        myPaintRed.setColor(Color.RED);
        myPaintRed.setStrokeWidth(8);
        myPaintRed.setStyle(Paint.Style.STROKE);
        myPaintRed.setStrokeJoin(Paint.Join.MITER);
        myPaintRed.setStrokeCap(Paint.Cap.SQUARE);

        myPaintBlack = new Paint();
        myPaintBlack.setAntiAlias(true);
        myPaintBlack.setColor(Color.BLACK);
        myPaintBlack.setStrokeWidth(80);
        myPaintBlack.setStyle(Paint.Style.STROKE);
        myPaintBlack.setStrokeJoin(Paint.Join.ROUND);

        myPaintWhite = new Paint();
        myPaintWhite.setAntiAlias(true);
        myPaintWhite.setColor(Color.WHITE);
        myPaintWhite.setStrokeWidth(8);
        myPaintWhite.setStyle(Paint.Style.STROKE);
        myPaintWhite.setStrokeJoin(Paint.Join.MITER);
        myPaintWhite.setStrokeCap(Paint.Cap.SQUARE);

    }
    /**
     * Lays out the grid from one point. x and y each fix one line of a pair, and the other line
     * goes halfway toward the far edge, or sits halfway from the near edge, depending on which
     * half the point lies in.
     */
    public void calculateCanvas(int x, int y) {

        int offsetY = y;
        int offsetY1, offsetY2;

        // With height 1000 and action bar 100, the split is at 550. y 300 gives lines at 300 and
        // 300 + (1000 - 400) / 2 = 600, while y 700 gives 700 and 100 + 350 = 450.
        if (offsetY < MyImageMap.getActionBarHeight() + (mScreenHeight - MyImageMap.getActionBarHeight()) / 2) {
            // first line is in the upper half, second halfway between it and the bottom
            offsetY1 = offsetY;
            offsetY2 = offsetY1 + (mScreenHeight - (offsetY1 + MyImageMap.getActionBarHeight())) / 2;
        } else {
            // second line is in the lower half, first one above it
            offsetY2 = offsetY;
            offsetY1 = MyImageMap.getActionBarHeight() + offsetY2 / 2;
        }
            mLineItem[0] = new LineItem(new Point(0, offsetY1),
                    new Point(mScreenWidth, offsetY1));
            mLineItem[1] = new LineItem(new Point(0, offsetY2),
                    new Point(mScreenWidth, offsetY2));


        // With width 600, x 200 gives vertical lines at 200 and 200 + 400 / 2 = 400, while x 450
        // gives 450 and 225.
        int offsetX = x;
        int offsetX1, offsetX2;

        // find location of third and fourth lines
        if (offsetX < mScreenWidth / 2) {
            // first line is left of midpoint, second halfway between it and the right edge
            offsetX1 = offsetX;
            offsetX2 = offsetX1 + (mScreenWidth - offsetX) / 2;
        } else {
            // second line is right of midpoint, first one at half its distance
            offsetX2 = offsetX;
            offsetX1 = offsetX2 / 2;
        }
            mLineItem[2] = new LineItem(new Point(offsetX1, 0),
                    new Point(offsetX1, mScreenHeight));
            mLineItem[3] = new LineItem(new Point(offsetX2, 0),
                    new Point(offsetX2, mScreenHeight));


// Square parameters A through D
        Point intersect1 = new Point((mLineItem[2].getPointA().x), (mLineItem[0].getPointA().y));
        Point intersect2 = new Point(mLineItem[3].getPointA().x, (mLineItem[0].getPointA().y));
        Point intersect3 = new Point(mLineItem[2].getPointA().x, mLineItem[1].getPointA().y);
        Point intersect4 = new Point(mLineItem[3].getPointA().x, mLineItem[1].getPointA().y);

        // Cells are stored row by row, 0 to 8 from the top left, with corners in the order top
        // left, top right, bottom right, bottom left. Each side facing a line is pulled back by
        // MARGIN, while sides on the view edge sit at 0 or full size.
        mSquareItem[0] = new SquareItem(new Point(0,0),
                new Point(intersect1.x - MARGIN, 0),
                new Point(intersect1.x - MARGIN, intersect1.y - MARGIN),
                new Point(0, intersect1.y - MARGIN));

        mSquareItem[1] = new SquareItem(new Point(intersect1.x + MARGIN,0),
                new Point(intersect2.x - MARGIN, 0),
                new Point(intersect2.x - MARGIN, intersect2.y - MARGIN),
                new Point(intersect1.x + MARGIN, intersect2.y - MARGIN));

        mSquareItem[2] = new SquareItem(new Point(intersect2.x + MARGIN,0),
                new Point(mScreenWidth,0),
                new Point(mScreenWidth,intersect2.y - MARGIN),
                new Point(intersect2.x + MARGIN, intersect2.y - MARGIN));

        mSquareItem[3] = new SquareItem(new Point(0, intersect1.y + MARGIN),
                new Point(intersect1.x - MARGIN, intersect1.y + MARGIN),
                new Point(intersect3.x - MARGIN, intersect3.y - MARGIN),
                new Point(0, intersect3.y - MARGIN));

        mSquareItem[4] = new SquareItem(new Point(intersect1.x + MARGIN, intersect1.y + MARGIN),
                new Point(intersect2.x - MARGIN, intersect2.y + MARGIN),
                new Point(intersect4.x - MARGIN, intersect4.y - MARGIN),
                new Point(intersect3.x + MARGIN, intersect3.y - MARGIN));

        mSquareItem[5] = new SquareItem(new Point(intersect2.x + MARGIN, intersect2.y + MARGIN),
                new Point(mScreenWidth,intersect2.y + MARGIN),
                new Point(mScreenWidth,intersect4.y - MARGIN),
                new Point(intersect4.x + MARGIN , intersect4.y - MARGIN));

        mSquareItem[6] = new SquareItem(new Point(0,intersect3.y + MARGIN),
                new Point(intersect3.x - MARGIN, intersect3.y + MARGIN),
                new Point(intersect3.x - MARGIN, mScreenHeight),
                new Point(0,mScreenHeight));

        mSquareItem[7] = new SquareItem(new Point(intersect3.x + MARGIN, intersect3.y + MARGIN),
                new Point(intersect4.x - MARGIN,intersect4.y + MARGIN),
                new Point(intersect4.x - MARGIN, mScreenHeight),
                new Point(intersect3.x + MARGIN, mScreenHeight));

        mSquareItem[8] = new SquareItem(new Point(intersect4.x + MARGIN, intersect4.y + MARGIN),
                new Point(mScreenWidth,intersect4.y + MARGIN),
                new Point(mScreenWidth,mScreenHeight),
                new Point(intersect4.x + MARGIN , mScreenHeight));


        // Each cell gets its hatch path here; setPath also rewinds its grown segment to empty.
        for (int i=0; i<9; i++) {
            SquareItem si = mSquareItem[i];
            si.setPath(createPath(si));
            PathMeasure pm = new PathMeasure(mSquareItem[i].getNewPath(), false);
        }


        // choose the square you want to colorize

        Boolean colorIt = true;
        // Assigns colors 1, 2 and 3 in turn to random cells still at 0, so exactly three distinct
        // cells get a color; picking a cell that already has one just retries.
        int restColor = 1;
        while (colorIt) {
            // find the position that needs a color
            int iColor = new Random().nextInt(9);

            if (mSquareItem[iColor].getColor() == 0) {
                mSquareItem[iColor].setColor(restColor);
                if (restColor == 3) {
                    colorIt = false;
                } else {
                    restColor++;
                }
            }
        }
        // onDraw may draw only from here on, once every LineItem and SquareItem exists.
        mDrawLines = true;
        invalidate();
    }

    /**
     * Fills a cell with horizontal strokes 20 px apart in a zigzag, using only A.x, B.x, A.y and
     * C.y. For A.y 0 and C.y 50 it draws strokes at y 0, 20 and 40, joined at alternating ends,
     * and stops when the next y would pass 50.
     */
    private Path createPath(SquareItem si) {
        int yOffset = si.getPointA().y;
        Path sPath = new Path();
        sPath.moveTo(si.getPointA().x, yOffset);
        Boolean isPainting = true;
        while (isPainting) {

            // draw a line left to right
            sPath.lineTo(si.getPointB().x, yOffset);
            yOffset += 20;
            if (yOffset > si.getPointC().y) {
                isPainting = false;
                // Leaving here skips the downward step, so the path ends on the last full stroke.
                continue;
            } else {
                sPath.lineTo(si.getPointB().x, yOffset);
            }

            // draw a line right to left
            sPath.lineTo(si.getPointA().x, yOffset);
            yOffset += 20;
            if (yOffset > si.getPointC().y) {
                isPainting = false;
            } else {
                sPath.lineTo(si.getPointA().x, yOffset);
            }
        }
        return sPath;

    }
    public void refreshCanvas() {
        invalidate();
    }

    /**
     * Hides the grid on the next draw; the items and any running animation stay as they are.
     */
    public void restoreBlankCanvas() {
        mDrawLines = false;
        invalidate();
    }

    /**
     * Must run before calculateCanvas, which reads these for every line and cell edge.
     */
    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * A straight line from pointA to pointB revealed in 100 px steps: path holds the whole line,
     * and newPath the part shown so far.
     */
    class LineItem {
        Point pointA;
        Point pointB;
        Path path;
        Path newPath;
        PathMeasure pathMeasure;
        float stopPoint;
        boolean completed;

        protected LineItem(Point a, Point b) {
            pointA = a;
            pointB = b;
            path = new Path();
            newPath = new Path();
            path.moveTo(pointA.x, pointA.y);
            path.lineTo(pointB.x, pointB.y);
            pathMeasure = new PathMeasure(path, false);
            stopPoint = 0;
            completed = false;
        }

        protected Point getPointA() {
            return pointA;
        }

        protected Point getPointB() {
            return pointB;
        }

        /**
         * Each call reveals 100 px more. A 1080 px line needs 11 calls, and the last one clamps to
         * 1080 and marks the line completed. The segment is rebuilt from 0 each time into the same
         * newPath object that onDraw draws.
         */
        protected void setNewPath() {
            stopPoint += 100;
            if (stopPoint > pathMeasure.getLength()) {
                stopPoint = pathMeasure.getLength();
                completed = true;
            }
            newPath.reset();
            pathMeasure.getSegment(0, stopPoint, newPath, true);
        }

        protected Path getNewPath() {
            return newPath;
        }

        protected boolean getCompleted() { return completed; }

        protected void setCompleted() { completed = false; }

    }

    /**
     * One grid cell: four corners, a color code that onDraw maps as 0 white, 1 red, 2 blue, 3
     * yellow, and a hatch path revealed in 100 px steps.
     */
    class SquareItem {
        Point pointA;
        Point pointB;
        Point pointC;
        Point pointD;
        int colorA;
        Path path;
        Path newPath;
        PathMeasure pathMeasure;
        float stopPoint;
        boolean completed;

        protected SquareItem(Point A, Point B, Point C, Point D) {
            pointA = A;
            pointB = B;
            pointC = C;
            pointD = D;
            colorA = 0;
            stopPoint = 0;
            completed = false;
            path = new Path();
            newPath = new Path();
            // Measures an empty path until setPath supplies the hatch; a setNewPath before that
            // reveals nothing and marks the cell completed at length 0.
            pathMeasure = new PathMeasure(path, false);

        }

        protected Point getPointA() {
            return pointA;
        }

        protected Point getPointB() {
            return pointB;
        }

        protected Point getPointC() {
            return pointC;
        }

        protected Point getPointD() {
            return pointD;
        }

        protected void setColor(int color) {
            colorA = color;
        }

        protected int getColor() {
            return colorA;
        }

        /**
         * Replaces the hatch and rewinds the reveal, so growth starts again from the first stroke.
         */
        protected void setPath(Path p) {
            path = p;
            pathMeasure = new PathMeasure(path, false);
            newPath.reset();
            stopPoint = 0;
        }

        /**
         * Reveals 100 px more along the zigzag, so a cell wider than 100 px gains less than one
         * stroke per call; the cell is completed once the full length is shown.
         */
        protected void setNewPath() {
            stopPoint += 100;
            if (stopPoint > pathMeasure.getLength()) {
                stopPoint = pathMeasure.getLength();
                completed = true;
            }
            newPath.reset();
            pathMeasure.getSegment(0, stopPoint, newPath, true);

        }

        protected Path getNewPath() {
            return newPath;
        }

        protected void setCompleted() { completed = false; }

        protected boolean getCompleted() {
        return completed;
    }
    }

    private static class animationCycle implements Runnable {
        String inputKey = "animationCycle";
        public void run() {
            // Starts at stage 1; the Handler then overwrites mStage after each message it handles.
            mStage = 1;
            while (mAnimate) {
                if (mStage == 1) {
                    try {
                        // An interrupted sleep is logged and that pass's message is skipped; the
                        // loop goes on while mAnimate is true.
                        Thread.sleep(50);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_LINE_1;
                        mHandlerThread1.sendMessage(msg);
                    } catch (InterruptedException e) {
                        String outputString = String.format(MyImageMap.getSavedContext().getString(R.string.error54), TAG);
                        MainActivity.outputLogEntry(inputKey, outputString);
                    }
                }
                if (mStage == 2) {
                    try {
                        Thread.sleep(50);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_LINE_3;
                        mHandlerThread1.sendMessage(msg);
                    } catch (InterruptedException e) {
                        String outputString = String.format(MyImageMap.getSavedContext().getString(R.string.error54), TAG);
                        MainActivity.outputLogEntry(inputKey, outputString);
                    }
                }
                if (mStage == 3) {
                    try {
                        Thread.sleep(50);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_LINE_2;
                        mHandlerThread1.sendMessage(msg);
                    } catch (InterruptedException e) {
                        String outputString = String.format(MyImageMap.getSavedContext().getString(R.string.error54), TAG);
                        MainActivity.outputLogEntry(inputKey, outputString);
                    }
                }
                if (mStage == 4) {
                    try {
                        Thread.sleep(50);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_LINE_4;
                        mHandlerThread1.sendMessage(msg);
                    } catch (InterruptedException e) {
                        String outputString = String.format(MyImageMap.getSavedContext().getString(R.string.error54), TAG);
                        MainActivity.outputLogEntry(inputKey, outputString);
                    }
                }
                if (mStage > 4) {
                    try {
                        // The cells step every 100 ms, twice the 50 ms interval of the lines.
                        Thread.sleep(100);
                        Message msg = new Message();
                        msg.arg1 = REFRESH_SQUARE;
                        mHandlerThread1.sendMessage(msg);
                    } catch (InterruptedException e) {
                        String outputString = String.format(MyImageMap.getSavedContext().getString(R.string.error54), TAG);
                        MainActivity.outputLogEntry(inputKey, outputString);
                    }
                }
            }
        }
    }
}
