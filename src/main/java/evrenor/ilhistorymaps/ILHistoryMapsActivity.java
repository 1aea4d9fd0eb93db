/*
 * Hosts the map screen: it reads the map list, gives the same array to the zoomable map view and
 * the timeline, and relays their messages so each follows the other's selection. The views talk to
 * it only through its Handler: the small strip asks to open the timeline, the timeline asks to
 * close it or reports a new index, and the zoom view reports its index. It also fades out a splash
 * on a fresh start, shows an About dialog, and keeps the current map index in default shared
 * preferences across stops.
 */
package evrenor.ilhistorymaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class ILHistoryMapsActivity extends Activity implements Handler.Callback {
    public final String TAG = getClass().getName();
    public SharedPreferences prefs;
    private static final int ABOUT_ID = 0;
    private static final int PREFERENCES_GROUP_ID = 0;
    public static final int MESSAGE_OPEN_CLOSE_TIMELINE = 0;
    public static final int MESSAGE_ZOOMVIEW_BITMAP_CHANGED = 1;
    public static final int MESSAGE_TIMELINE_BITMAP_CHANGED = 2;

    private ZoomImageView zoomView;
    private TimelineView timelineView;
    private SmallTimelineView smallTimelineView;
    private ImageView splashView;
    /**
     * Built with this activity as callback, so every message the views send lands in
     * handleMessage.
     */
    public Handler handler = new Handler(this);
    /**
     * Guards loadPreferences so the saved index is applied only on the first focus gain of this
     * instance.
     */
    private boolean isPreferencesLoaded;
    public BitmapData[] bitmaps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // May be null if the index asset can't be read; the timeline's setters check for null
        // before using the array.
        bitmaps = BitmapData.loadBitmapList(this, "maps.txt");

        zoomView = (ZoomImageView) findViewById(R.id.zoomView1);
        timelineView = (TimelineView) findViewById(R.id.timeline_view);
        smallTimelineView = (SmallTimelineView) findViewById(R.id.smallTimeLineView);
        splashView = (ImageView) findViewById(R.id.splashView);

        zoomView.setHandler(handler);
        zoomView.setBitmapList(bitmaps);
        timelineView.setHandler(handler);
        timelineView.setBitmapList(bitmaps);
        smallTimelineView.setHandler(handler);
        // Half-transparent background, alpha 128 of 255.
        smallTimelineView.getBackground().setAlpha(128);

        // Splash only on a fresh start, not when the activity is recreated with saved state; it
        // begins fading after one second.
        if (savedInstanceState == null) {
            showSplash();
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    hideSplash();
                }}, 1000);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 carries the open flag or the new bitmap index; each view's change is forwarded only
        // to the other view, so the sender is not told about its own change.
        switch(msg.what) {
        case MESSAGE_OPEN_CLOSE_TIMELINE:
            showTimeline(msg.arg1 != 0);
            break;
        case MESSAGE_TIMELINE_BITMAP_CHANGED:
            zoomView.setCurrentBitmap(msg.arg1);
            break;
        case MESSAGE_ZOOMVIEW_BITMAP_CHANGED:
            timelineView.setCurrentBitmap(msg.arg1);
            break;
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private void showTimeline(final boolean show) {
        boolean isShown = timelineView.getVisibility() == View.VISIBLE;

        // Nothing happens when the timeline is already in the requested state, so repeated open
        // requests from drags on the strip don't restart the animation.
        if (show != isShown) {
            Log.d(TAG, "show timeline: " + show);
            final int timelineWidth = timelineView.getWidth();

            // The map slides right by the timeline's width when opening and back left when
            // closing, in 150 ms, while the timeline slides in from or out to the left over the
            // same time.
            Animation zoomviewAnimation = new TranslateAnimation(0, show ? timelineWidth : -timelineWidth, 0, 0);
            zoomviewAnimation.setDuration(150);
            zoomviewAnimation.setInterpolator(new LinearInterpolator());
            zoomviewAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    zoomView.inAnimation = false;
                    zoomView.clearAnimation();
                    // A translate animation only moves pixels, so at its end the margins make the
                    // shift real; a negative right margin equal to the left margin keeps the map's
                    // width unchanged.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)zoomView.getLayoutParams();
                    mlp.leftMargin = show ? timelineWidth : 0;
                    mlp.rightMargin = show ? -timelineWidth : 0;
                    zoomView.setLayoutParams(mlp);

                    if (show) {
                        // The strip is hidden only after the map has moved, whereas on closing it
                        // is shown at once below.
                        smallTimelineView.setVisibility(View.INVISIBLE);
                    }
                }});
            // Set before the animation starts and cleared in onAnimationEnd.
            zoomView.inAnimation = true;

            Animation timelineAnimation = new TranslateAnimation(show ? -timelineWidth : 0, show ? 0 : -timelineWidth, 0, 0);
            timelineAnimation.setDuration(150);
            timelineAnimation.setInterpolator(new LinearInterpolator());
            timelineView.setAnimation(timelineAnimation);

            zoomView.setAnimation(zoomviewAnimation);

            if (!show) {
                smallTimelineView.setVisibility(View.VISIBLE);
            }
            timelineView.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(PREFERENCES_GROUP_ID, ABOUT_ID, Menu.NONE, "About")
        .setIcon(android.R.drawable.ic_menu_info_details);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case ABOUT_ID:
            showAbout();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSplash() {
        Log.d(TAG, "show splash");
        splashView.setImageDrawable(getResources().getDrawable(R.drawable.splash));
        splashView.setDrawingCacheEnabled(true);
        splashView.buildDrawingCache();
        splashView.setVisibility(View.VISIBLE);
    }

    private void hideSplash() {
        Log.d(TAG, "hide splash");

        Animation splashAnimation = new AlphaAnimation(1, 0);
        splashAnimation.setDuration(1000);
        // Fades from opaque to transparent over one second; on completion the drawable is dropped
        // so the view no longer holds the splash image.
        splashView.setAnimation(splashAnimation);
        splashAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashView.setImageDrawable(null);
            }});

        splashView.setVisibility(View.GONE);
    }

    private void showAbout() {
        TextView htmlView = new TextView(this);
        String aboutHtmlText = getResources().getString(R.string.aboutText);

        htmlView.setPadding(10, 5, 10, 5);
        htmlView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // LinkMovementMethod makes links in the HTML text respond to taps.
        htmlView.setMovementMethod(LinkMovementMethod.getInstance());
        htmlView.setTextColor(htmlView.getCurrentTextColor());
        htmlView.setText(Html.fromHtml(aboutHtmlText));

        // Links turn green while pressed and otherwise keep the TextView's default link color.
        ColorStateList csl = new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_pressed}, new int[] {}},
                new int[] {Color.GREEN, htmlView.getLinkTextColors().getDefaultColor()});

        htmlView.setLinkTextColor(csl);
        htmlView.setLongClickable(false);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(htmlView);

        new AlertDialog.Builder(this)
        .setIcon(R.drawable.icon)
        .setTitle(R.string.app_name)
        .setView(scrollView)
        .setPositiveButton("Ok", null)
        .show();
    }

    private void savePreferences() {
        Log.d(TAG, "save preferences");
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Saves the zoom view's index, which the message relay keeps in step with the timeline.
        prefEditor.putInt("currBmpIndex", zoomView.getCurrentBitmapIndex());
        prefEditor.commit();
    }

    private void loadPreferences() {
        Log.d(TAG, "load preferences");
        int currentBitmapIndex = prefs.getInt("currBmpIndex", 0);
        // Index 0 is skipped because setBitmapList already selected it on the timeline.
        if (currentBitmapIndex != 0) {
            Log.d(TAG, "current bitmap index = " + currentBitmapIndex);
            zoomView.setCurrentBitmap(currentBitmapIndex);
            timelineView.setCurrentBitmap(currentBitmapIndex);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Applied once per instance on the first focus gain rather than in onCreate; later focus
        // changes leave the selection alone.
        if (hasFocus && !isPreferencesLoaded) {
            loadPreferences();
            isPreferencesLoaded = true;
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // Saving on every stop keeps the index even if the process is ended while in the
        // background.
        savePreferences();
    }
}
