/*
 * One test a job of the map screen, each through the activity as Robolectric starts it, then the
 * rules those jobs rest on. The views move on Timer threads: a test waits for what they report
 * with a bounded wait, then runs the main looper.
 */
package evrenor.ilhistorymaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs under Robolectric with native graphics, so the draw helper reads real rendered pixels
 * rather than blank bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ILHistoryMapsActivityTest {
    /**
     * The colour each test expects at the first map's right edge, halfway down, once that map is
     * fitted to the view's width.
     */
    private static final int IRON_AGE_COLOR = Color.rgb(200, 90, 80);

    /**
     * Set afresh by start() at the top of each test, which always begins from a new activity.
     */
    private ActivityController<ILHistoryMapsActivity> controller;
    private ILHistoryMapsActivity activity;
    private ZoomImageView zoomView;
    private TimelineView timelineView;
    private View strip;

    /**
     * With a null state the activity starts as if fresh. With any bundle, even an empty one, it is
     * recreated from saved state, which the splash test shows keeps the splash away. The views are
     * looked up only after setup() has run onCreate through onResume.
     */
    private void start(Bundle savedState) {
        controller = Robolectric.buildActivity(ILHistoryMapsActivity.class);
        controller = savedState == null ? controller.setup() : controller.setup(savedState);
        activity = controller.get();
        zoomView = activity.findViewById(R.id.zoomView1);
        timelineView = activity.findViewById(R.id.timeline_view);
        strip = activity.findViewById(R.id.smallTimeLineView);
    }

    /**
     * A fresh start, as a device opens the app, that draws the map once before any test reads it.
     */
    private void start() {
        start(null);
        // Past the splash, whose going lays the screen out anew.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        // Focus comes only after the splash has gone; the first focus is also where a saved map
        // index is restored.
        controller.windowFocusChanged(true);
        draw(zoomView);
    }

    @Test
    public void startShowsFirstMapFittedToWidthWithTimelineClosed() {
        start();

        // maps.txt's first line, a note on the format, has five fields and is skipped.
        assertEquals(4, activity.bitmaps.length);
        assertEquals("Iron Age", activity.bitmaps[0].name);
        assertEquals("maps/iron_age.png", activity.bitmaps[0].path);
        assertTrue(activity.bitmaps[0].isLoaded());
        // The first map's image is 200 pixels wide, so fitting it to the width gives a scale of
        // width / 200; a view 300 pixels wide would give 1.5.
        assertEquals(zoomView.getWidth() / 200f, scale(), 0.001f);
        Bitmap drawn = draw(zoomView);
        // The map's colour in the view's last column shows the fitted map reaches the right edge.
        assertEquals(IRON_AGE_COLOR, drawn.getPixel(zoomView.getWidth() - 1, zoomView.getHeight() / 2));
        assertEquals(View.INVISIBLE, timelineView.getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Half of the full 255 alpha, so the strip's background is half see-through.
        assertEquals(128, strip.getBackground().getAlpha());
    }

    @Test
    public void splashShowsOnFreshStartOnlyAndGoesAfterOneSecond() {
        start(null);
        ImageView splash = activity.findViewById(R.id.splashView);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(splash.getDrawable());
        // At 500 ms the splash is still up; at the full second it has gone.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, splash.getVisibility());

        // An empty bundle still counts as a restore.
        start(new Bundle());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.splashView)).getVisibility());
    }

    @Test
    public void verticalFlingAndDragBrowseMapsAndTimelineFollows() throws Exception {
        start();
        int h = zoomView.getHeight();

        // An upward swipe of 200 pixels in 100 ms, a fling, moves on one map. The map view reports
        // this from its Timer thread, so the test waits for the message before reading the
        // timeline.
        swipe(zoomView, 100, h - 20, 100, h - 220, 100);
        awaitMessage(ILHistoryMapsActivity.MESSAGE_ZOOMVIEW_BITMAP_CHANGED);
        assertEquals(1, zoomView.getCurrentBitmapIndex());
        assertEquals(1, field(timelineView, "currentIndex"));
        assertEquals("Classical Antiquity", field(timelineView, "currentTitle"));

        // A slow drag: past the map's bottom edge and more than half a page on.
        swipe(zoomView, 100, h - 5, 100, 5, 2000);
        awaitMessage(ILHistoryMapsActivity.MESSAGE_ZOOMVIEW_BITMAP_CHANGED);
        assertEquals(2, zoomView.getCurrentBitmapIndex());
        // Maps sit one view height plus 20 pixels apart, so map 2 starts at twice that; for h =
        // 400 this is 840.
        assertEquals(2 * (h + 20), field(zoomView, "listPosY"));
        assertEquals("Middle Ages", field(timelineView, "currentTitle"));

        // A downward fling goes back one map.
        swipe(zoomView, 100, 20, 100, 220, 100);
        awaitMessage(ILHistoryMapsActivity.MESSAGE_ZOOMVIEW_BITMAP_CHANGED);
        assertEquals(1, zoomView.getCurrentBitmapIndex());

        // A fling on to a narrower map fits that map to the width.
        BitmapData wide = new BitmapData(0, 0, "Wide", "");
        wide.image = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        BitmapData narrow = new BitmapData(0, 0, "Narrow", "");
        narrow.image = Bitmap.createBitmap(150, 300, Bitmap.Config.ARGB_8888);
        zoomView.setBitmapList(new BitmapData[] {wide, narrow});
        zoomView.setCurrentBitmap(0);
        swipe(zoomView, 100, h - 20, 100, h - 220, 100);
        awaitMessage(ILHistoryMapsActivity.MESSAGE_ZOOMVIEW_BITMAP_CHANGED);
        assertEquals(1, zoomView.getCurrentBitmapIndex());
        // Waits for the animated zoom rather than reading the scale at once.
        awaitZoom(zoomView.getWidth() / 150f);
    }

    @Test
    public void pinchDoubleTapDragAndInertiaZoomAndPan() throws Exception {
        start();
        // The fit-to-width scale; zooming out never goes below it.
        float fit = scale();

        // Spreading fingers zoom in, but not past 3x; closing them zooms out, but not below fit.
        pinch(100, 241, 10, 310);
        pinch(100, 241, 10, 310);
        assertEquals(3f, scale(), 0f);
        pinch(10, 310, 100, 241);
        pinch(10, 310, 100, 241);
        assertEquals(fit, scale(), 0f);
        // A gap growing from 20·√2 to 130·√2, about 1.44 times wider, leaves the scale between fit
        // and 3.
        pinch(100, 190, 80, 210);
        float pinched = scale();
        assertTrue(pinched > fit && pinched < 3f);

        // A double tap goes to 3x from any other scale, and back to fit from 3x.
        doubleTap();
        awaitZoom(3f);
        doubleTap();
        awaitZoom(fit);
        // Holding the tapped point still at x = 150 means docPosX + 150 / scale is the same before
        // and after. From fit with docPosX 0 this gives 150 / fit − 150 / 3; at fit 1.5 that is
        // 100 − 50 = 50.
        doubleTap();
        awaitZoom(3f);
        // The map point under the tap stays under it.
        assertEquals(150 / fit - 150 / 3f, (Float) field(zoomView, "docPosX"), 0.5f);

        // A slow 60-pixel leftward drag at 3x pans 60 / 3 = 20 map pixels and stays on the same
        // map.
        swipe(zoomView, 200, 200, 140, 200, 1000);
        assertEquals(150 / fit - 150 / 3f + 20, (Float) field(zoomView, "docPosX"), 0.5f);
        assertEquals(0, zoomView.getCurrentBitmapIndex());

        // A quick 40-pixel flick while zoomed. The pan keeps going after the finger lifts, past
        // the drag's own share, and still stays on the same map.
        swipe(zoomView, 100, 200, 100, 160, 20);
        float y = (Float) field(zoomView, "docPosY");
        await(() -> (Float) field(zoomView, "docPosY") > y + 10);
        assertEquals(0, zoomView.getCurrentBitmapIndex());
    }

    @Test
    public void stripFlingsAndTapOpenAndCloseTimeline() throws Exception {
        start();

        long t = SystemClock.uptimeMillis();
        // A touch going down on the strip opens the timeline.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, timelineView.getVisibility());

        // A leftward fling on the timeline closes it.
        swipe(timelineView, 60, 100, 0, 100, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, timelineView.getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());

        // A rightward fling on the map also opens the timeline.
        swipe(zoomView, 50, 200, 250, 200, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, timelineView.getVisibility());
        // Once the slide has run, the map sits right of the timeline and the strip is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // The looper time and the draws in between let the slide finish before the margin and the
        // strip are read.
        draw(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        draw(activity.getWindow().getDecorView());
        assertEquals(timelineView.getWidth(), ((ViewGroup.MarginLayoutParams) zoomView.getLayoutParams()).leftMargin);
        assertEquals(View.INVISIBLE, strip.getVisibility());

        // A leftward fling on the map closes it again.
        swipe(zoomView, 250, 200, 50, 200, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, timelineView.getVisibility());

        // A move on the strip, with no down before it, opens the timeline as well.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, timelineView.getVisibility());
        // A single tap on the map closes the open timeline; the check waits 400 ms of looper time
        // first.
        tap(SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, timelineView.getVisibility());
    }

    @Test
    public void timelineTouchSelectsNearestMapAndMapViewFollows() throws Exception {
        start();
        int h = timelineView.getHeight();
        // The timeline's width follows its height in a 171 : 919 ratio, in integer maths; a height
        // of 460 gives 85.
        assertEquals(h * 171 / 919, timelineView.getWidth());
        Bitmap drawn = draw(timelineView);
        // The timeline's drawing reaches its bottom rows, two pixels up from the edge.
        assertEquals(Color.rgb(245, 235, 200), drawn.getPixel(timelineView.getWidth() / 2, h - 2));

        // Year 1450 lies in the Middle Ages' range, but the Modern Era's midpoint is nearer.
        long t = SystemClock.uptimeMillis();
        // The touch down picks the title at once, but the map view stays on map 0 until the
        // message has run. yOf(1450, 919) gives 28 + 28.5 × 25.414 ≈ 752.
        timelineView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, yOf(1450, h), 0));
        assertEquals("Modern Era", field(timelineView, "currentTitle"));
        assertEquals(0, zoomView.getCurrentBitmapIndex());
        // Year 0 lies at 28 + 14 × 25.414 ≈ 384 on a 919-pixel timeline.
        timelineView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, yOf(0, h), 0));
        assertEquals("Classical Antiquity", field(timelineView, "currentTitle"));
        awaitMessage(ILHistoryMapsActivity.MESSAGE_TIMELINE_BITMAP_CHANGED);
        assertEquals(1, zoomView.getCurrentBitmapIndex());
        // After the idle no timeline message, delayed or not, is left queued, so the earlier
        // Modern Era pick moves nothing later.
        assertFalse(activity.handler.hasMessages(ILHistoryMapsActivity.MESSAGE_TIMELINE_BITMAP_CHANGED));
    }

    @Test
    public void aboutMenuItemOpensDialog() {
        start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The About item has id 0.
        MenuItem about = menu.findItem(0);
        assertEquals("About", about.getTitle().toString());
        activity.onOptionsItemSelected(about);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("History Maps", shadowOf(dialog).getTitle().toString());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        // The message is a custom view whose first child is the text.
        TextView text = (TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertTrue(text.getText().toString().contains("Swipe up or down for the next or previous map."));
        // The HTML is rendered, so no raw line-break tags are left in the text.
        assertFalse(text.getText().toString().contains("<br"));
        // LinkMovementMethod is what makes links in the text respond to taps.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void stopSavesMapIndexAndNextStartRestoresIt() {
        // Seeds the saved index before the activity exists, so start() picks it up when focus
        // first arrives.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("currBmpIndex", 3).commit();
        start();
        assertEquals(3, zoomView.getCurrentBitmapIndex());
        assertEquals("Modern Era", field(timelineView, "currentTitle"));

        // Only the first focus restores it.
        zoomView.setCurrentBitmap(2);
        // Losing and regaining focus does not read the saved index again.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(2, zoomView.getCurrentBitmapIndex());
        // Stopping writes the current index, not the one that was restored.
        controller.pause().stop();
        assertEquals(2, activity.prefs.getInt("currBmpIndex", -1));
    }

    @Test
    public void indexOutOfRangeLeavesSelectionAlone() {
        start();
        // Four maps give valid indices 0 to 3, so the 4 and the −1 are dropped. The map message
        // with 2 moves the timeline to the Middle Ages, and the timeline message with 1 moves the
        // map view to map 1; the title stays on the Middle Ages.
        activity.handler.obtainMessage(ILHistoryMapsActivity.MESSAGE_ZOOMVIEW_BITMAP_CHANGED, 2, 0).sendToTarget();
        activity.handler.obtainMessage(ILHistoryMapsActivity.MESSAGE_ZOOMVIEW_BITMAP_CHANGED, 4, 0).sendToTarget();
        activity.handler.obtainMessage(ILHistoryMapsActivity.MESSAGE_TIMELINE_BITMAP_CHANGED, 1, 0).sendToTarget();
        activity.handler.obtainMessage(ILHistoryMapsActivity.MESSAGE_TIMELINE_BITMAP_CHANGED, -1, 0).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Middle Ages", field(timelineView, "currentTitle"));
        assertEquals(1, zoomView.getCurrentBitmapIndex());
    }

    @Test
    public void unreadableMapDrawsNothing() {
        start();
        // A path with no asset behind it.
        BitmapData missing = new BitmapData(0, 100, "Missing", "maps/missing.png");
        zoomView.setBitmapList(new BitmapData[] {missing});
        zoomView.setCurrentBitmap(0);
        Bitmap drawn = draw(zoomView);
        assertFalse(missing.isLoaded());
        // The centre keeps the white that draw() erased to, so nothing was painted there.
        assertEquals(Color.WHITE, drawn.getPixel(zoomView.getWidth() / 2, zoomView.getHeight() / 2));
    }

    // ---- helpers

    private static Bitmap draw(View view) {
        // The view must already be laid out, since a bitmap of zero width or height can't be
        // created.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // White first, so any pixel the view leaves unpainted reads as WHITE.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private float scale() {
        // Reads the private field by reflection and unboxes the Float.
        return (Float) field(zoomView, "scaleFactor");
    }

    /**
     * Maps a year to a touch y on the timeline. The layout is 919 units high, 28 units down to
     * 1400 BC, then 25.414 units per century, scaled to the real height.
     */
    private static int yOf(int year, int height) {
        return Math.round((28 + (year + 1400) / 100f * 25.414f) * height / 919);
    }

    /** A one-finger drag from (x0, y0) to (x1, y1) over the given milliseconds. */
    private static void swipe(View view, float x0, float y0, float x1, float y1, long millis) {
        // Every event shares one down time. Their event times are spread evenly over millis
        // without sleeping, so the speed the view sees depends only on millis; 200 pixels over 100
        // ms is 2000 px/s.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Two fingers on a diagonal, each at (from, from) and (to, to), moving to (from1, from1) and (to1, to1). */
    private void pinch(float from, float to, float from1, float to1) {
        // The first finger goes down alone, then pointer index 1 joins. After ten moves 10 ms
        // apart the second finger lifts before the first. With both fingers on the diagonal, their
        // gap is √2 × |to − from|.
        long t = SystemClock.uptimeMillis();
        zoomView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, from, 0));
        zoomView.dispatchTouchEvent(twoFingers(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, to));
        for (int i = 1; i <= 10; i++) {
            zoomView.dispatchTouchEvent(twoFingers(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    from + (from1 - from) * i / 10, to + (to1 - to) * i / 10));
        }
        zoomView.dispatchTouchEvent(twoFingers(t, t + 110, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from1, to1));
        zoomView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, from1, from1, 0));
    }

    /**
     * Pointer ids 0 and 1, each with x equal to y. The remaining obtain arguments leave meta
     * state, buttons, device, edge flags, source and flags at zero, with precision 1.
     */
    private static MotionEvent twoFingers(long down, long time, int action, float a, float b) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = coords[i].y = i == 0 ? a : b;
            coords[i].pressure = coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A tap on the map at (150, 150), its finger down at the given time. */
    private void tap(long t) {
        // 50 ms from down to up.
        zoomView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        zoomView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 150, 0));
    }

    private void doubleTap() {
        long t = SystemClock.uptimeMillis();
        tap(t);
        // The second tap goes down 150 ms after the first.
        tap(t + 150);
    }

    /** Waits, five seconds at most, for what a view's Timer thread does. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Uses the wall clock and real sleeps, because the views' Timer threads run outside the
        // paused main looper.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Checks the condition once more, so a success just at the deadline still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for the zoom task to reach the scale and end. */
    private void awaitZoom(float scale) throws InterruptedException {
        // Needs the exact scale and a finished zoom task, so a zoom still in motion does not
        // count.
        await(() -> scale() == scale && field(zoomView, "zoomTimerTask") == null);
    }

    private void awaitMessage(int what) throws InterruptedException {
        // The message comes from a Timer thread. It sits in the queue until the idle runs it on
        // the main looper.
        await(() -> activity.handler.hasMessages(what));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object object, String name) {
        try {
            // Looks only at fields declared on the object's own runtime class, not on its
            // superclasses.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test.
            throw new AssertionError(e);
        }
    }
}
