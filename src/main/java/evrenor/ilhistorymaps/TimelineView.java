/*
 * Draws a vertical timeline scaled from a background asset, highlights the year range of the
 * selected map, and lets the user pick a map by touching a height on it. A touch position becomes
 * a year, then the map whose range midpoint is nearest; the highlight is redrawn at once, but the
 * activity is told only after a short delay, which merges rapid drags into one message. A leftward
 * fling asks the activity to close the timeline.
 */
package evrenor.ilhistorymaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class TimelineView extends View {
    private final String TAG = getClass().getName();
    private static final String backgroundPath = "timeline960_cropped.gif";
    /**
     * Smallest highlight height in pixels, so a map covering only a few years stays visible.
     */
    private static final int MinSelectionHeight = 8;
    private static final long UpdateBitmapDelay = 100;

    private Context context;
    public Handler uiHandler;
    private BitmapData[] bitmaps;
    private Bitmap background;
    private int firstYear;
    private int lastYear;
    private String currentTitle;
    private volatile int currentIndex;

    private Paint paint;
    private GestureDetector gestureDetector;
    /**
     * True while an update task is pending; read and written by both the UI thread and the Timer
     * thread.
     */
    public volatile boolean isCurrentBitmapChanged;
    private Timer timer;
    /**
     * Thread that built the view, taken by redraw as the UI thread.
     */
    private long uiThreadID;
    private PorterDuffXfermode xferModeSrc;


    public TimelineView(Context context) {
        super(context);
        init(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(15);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setFilterBitmap(false);
        // SRC mode makes the background replace whatever lies under it instead of blending.
        xferModeSrc = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        gestureDetector = new GestureDetector(new GestureListener());
        timer = new Timer();
        uiThreadID = Thread.currentThread().getId();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // keep the background image's aspect ratio (171 x 919)
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Width follows height in the 171:919 ratio, e.g. height 919 gives 171 and height 1838
        // gives 342. Setting the layout params causes another layout pass, which sees matching
        // widths and stops.
        int newWidth = getHeight() * 171/919;

        if (lp.width != newWidth) {
            Log.d(TAG, "timeline width = " + newWidth);
            lp.width = newWidth;
            setLayoutParams(lp);
            // The background is rescaled only when the width actually changes.
            loadBackground(newWidth, getHeight());
        }
    }

    private void loadBackground(int width, int height) {
        try {
            InputStream is = context.getResources().getAssets().open(backgroundPath);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
            is.close();
            background = Bitmap.createScaledBitmap(bmp, width, height, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int y0 = yearToYcoord(firstYear);
        int y1 = yearToYcoord(lastYear);

        // Example: y0 of 100 and y1 of 103 differ by 3, so the band is recentred at 101 and
        // widened to 97..105.
        if (y1 - y0 < MinSelectionHeight) {
            int yc = (y0 + y1)/2;
            y0 = yc - MinSelectionHeight/2;
            y1 = yc + MinSelectionHeight/2;
        }

        if (background != null) {
            paint.setXfermode(xferModeSrc);
            canvas.drawBitmap(background, 0, 0, paint);
            paint.setXfermode(null);
        }

        paint.setColor(0x8050A050);
        canvas.drawRect(new Rect(0, y0, canvas.getWidth(), y1), paint);

        // The title is drawn only when the view is taller than wide, with its baseline at -ascent
        // so the text's top meets the view's top edge.
        if (getWidth() < getHeight()) {
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            canvas.drawText(currentTitle, 3, -paint.ascent(), paint);
            paint.setAntiAlias(false);
        }
    }

    public void setHandler(Handler handler) {
        uiHandler = handler;
    }

    public void setBitmapList(BitmapData[] bitmaps) {
        this.bitmaps = bitmaps;
        setCurrentBitmap(0);
    }

    public void setCurrentBitmap(int index) {
        // Out-of-range indexes and a null list are ignored, leaving the selection as it was.
        if (bitmaps != null && index >= 0 && index < bitmaps.length) {
            firstYear = bitmaps[index].firstYear;
            lastYear = bitmaps[index].lastYear;
            currentTitle = bitmaps[index].name;
            currentIndex = index;
            redraw();
        }
    }

    private void redraw() {
        // invalidate must run on the UI thread; from any other thread postInvalidate schedules the
        // redraw there.
        if (uiThreadID == Thread.currentThread().getId()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private int yearToYcoord(int year) {
        float hFactor = (float)getHeight()/919;
        // Linear map from year to pixel scaled to the view's height; e.g. at height 919, year 600
        // gives 28 + 20 * 25.414 = 536.28, rounded to 536. yCoordToYear inverts it up to rounding.
        return Math.round((28 + (float)(year + 1400)/100 * 25.414f) * hFactor);
    }

    private int yCoordToYear(float y) {
        float hFactor = (float)getHeight()/919;
        return Math.round(((y/hFactor - 28)/25.414f) * 100 - 1400);
    }

    private int findNearestBitmap(int year) {
        int result = 0;

        if (bitmaps != null) {
            int minError = Integer.MAX_VALUE;

            for (int i = 0; i < bitmaps.length; i++) {
                // The entry whose range midpoint is closest wins; on a tie the earlier entry is
                // kept because the test is strict, and an empty or null list yields 0.
                int yc = (bitmaps[i].firstYear + bitmaps[i].lastYear) / 2;
                int error = Math.abs(yc - year);

                if (error < minError) {
                    minError = error;
                    result = i;
                }
            }
        }

        return result;
    }

    private void onCurrentBitmapChanged(int index) {
        if (bitmaps != null && index >= 0 && index < bitmaps.length && uiHandler != null) {
            Message msg = new Message();
            msg.what = ILHistoryMapsActivity.MESSAGE_TIMELINE_BITMAP_CHANGED;
            msg.arg1 = index;
            uiHandler.sendMessage(msg);
        }
    }

    private void hideTimeline() {
        if (uiHandler != null) {
            Message msg = new Message();
            msg.what = ILHistoryMapsActivity.MESSAGE_OPEN_CLOSE_TIMELINE;
            msg.arg1 = 0;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event first, so flings are recognised while selection handling
        // below still runs.
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            int year = yCoordToYear(event.getY());
            int index = findNearestBitmap(year);
            // Only a real change of selection schedules a report, so a drag within one map's zone
            // sends nothing.
            if (index != currentIndex) {
                setCurrentBitmap(index);
                startUpdateTimerTask();
            }
            break;
        }

        return true;
    }

    private void startUpdateTimerTask() {
        // While a task is pending, later changes only update currentIndex; that single task reads
        // currentIndex when it runs 100 ms later, so the activity gets the latest selection once.
        if (!isCurrentBitmapChanged) {
            isCurrentBitmapChanged = true;
            timer.schedule(new UpdateTimerTask(), UpdateBitmapDelay);
            timer.purge();
        }
    }

    private class UpdateTimerTask extends TimerTask {
        public final String TAG = getClass().getName();

        public UpdateTimerTask() {
        }

        @Override
        public void run() {
            Log.d(TAG, "update task run");

            if (isCurrentBitmapChanged) {
                isCurrentBitmapChanged = false;
                // Runs on the Timer thread; the message is processed on the handler's own thread.
                onCurrentBitmapChanged(currentIndex);
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public final String TAG = getClass().getName();

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float absVelocityX = Math.abs(velocityX);
            float absVelocityY = Math.abs(velocityY);
            long time = e2.getEventTime() - e1.getEventTime();
            Log.d(TAG, "fling " + absVelocityX + ", " + absVelocityY + ", time = " + time);

            // Hides only for a fling more horizontal than vertical and faster than 500 pixels per
            // second to the left.
            if (absVelocityY < absVelocityX && velocityX < -500)
                hideTimeline();
            else
                Log.d(TAG, "unrecognized fling");

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
