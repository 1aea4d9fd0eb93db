/*
 * A strip shown while the timeline is closed; any press or drag on it asks the activity, through
 * the handler, to open the full timeline.
 */
package evrenor.ilhistorymaps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmallTimelineView extends View {
    private Handler uiHandler;

    public SmallTimelineView(Context context) {
        super(context);
    }

    public SmallTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandler(Handler handler) {
        uiHandler = handler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            showTimeline();
            break;
        }

        // Every touch event is consumed, so views under the strip never receive them, even when no
        // handler is set.
        return true;
    }

    private void showTimeline() {
        if (uiHandler != null) {
            Message msg = new Message();
            msg.what = ILHistoryMapsActivity.MESSAGE_OPEN_CLOSE_TIMELINE;
            // arg1 of 1 means open; TimelineView sends 0 to close.
            msg.arg1 = 1;
            uiHandler.sendMessage(msg);
        }
    }
}
