/*
 * A custom view that shows a vertical list of same-width bitmaps one screen at a time, with pinch
 * zoom, panning and flings. touch events go through dispatchTouchEvent to the scale and gesture
 * detectors, which update the document offset (docPosX/docPosY), the zoom (scaleFactor) and the
 * list offset (listPosY). Animated snaps, zooms and inertial moves run as TimerTasks on one shared
 * Timer thread, so shared-state methods are synchronized and redraw picks invalidate or
 * postInvalidate. onDraw lazily loads the bitmaps near the current slot and unloads the rest, and
 * list changes and timeline requests go to the activity through uiHandler messages.
 */
package evrenor.ilhistorymaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ZoomImageView extends View
{
	private final String TAG = getClass().getName();
	
	/**
	 * Each task period is in milliseconds, so every animation ticks about 100 times a second; the
	 * min scale deltas compare the distance between scaleFactor and the fit-to-width scale.
	 */
	private final static float MaxScaleFactor               = 3.0f;
	private final static int InertialMoveTaskPeriod         = 10;
	private final static float InertialMoveMinVelocity         = 0.03f;
	private final static float InertialMoveStartVelocityFactor = 0.01f;
	private final static float InertialMoveFrictionFactor      = 0.975f;
	private final static int ZoomTaskPeriod                 = 10;
	private final static long FlingMaxTimeY                 = 300;
	private final static float FlingMinVelocityY            = 1000;
	private final static int SnapTaskPeriod                 = 10;
	private final static int   DocVertGap                      = 20;
	private final static float InertialMoveMinScaleDelta       = 0.3f;
	private final static float ChangeDocMinScaleDelta          = 0.4f;
	private final static float OpenCloseTimelineMinScaleDelta  = 0.1f;
	
	private Context context;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private long uiThreadID;
	private Timer timer;
	private ZoomTimerTask zoomTimerTask;
	private InertialMoveTimerTask inertialMoveTimerTask;
	private SnapTimerTask snapTimerTask;
	
	private BitmapData[] bitmaps;
	
	/**
	 * docPosX/docPosY are the bitmap-pixel coordinates of the view's top-left corner; scaleFactor
	 * is screen pixels per bitmap pixel.
	 */
	private float docPosX = 0, docPosY = 0;
	private float scaleFactor = 1;
	private float prevScaleSpan;
	private boolean isScaleFactorInitialized;
	
	/**
	 * Any of these motion flags makes onDraw switch off bitmap filtering for speed.
	 */
	public boolean inAnimation;
	public Handler uiHandler;
	
	private boolean inScroll;
	private boolean inScale;
	private boolean inZoom;
	private boolean inInertialMove;
	private boolean inSnap;
	private boolean isTimelineScroll;
	
	private int listPosY = 0; // in pixels, 0 - top of first doc
	
	Paint paint;

	public ZoomImageView(Context context)
	{
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		Log.d(TAG, "ZoomImageView init");
		this.context = context;
		gestureDetector = new GestureDetector(new GestureListener());
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		paint = new Paint();
		paint.setDither(false);
		paint.setAntiAlias(false);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		// SRC mode overwrites destination pixels, so each frame's bitmaps and black gap bars fully
		// replace the previous frame.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		timer = new Timer();
		// Remembered so redraw can tell whether it runs on the constructing (UI) thread or on the
		// Timer thread.
		uiThreadID = Thread.currentThread().getId();
	}
	
	public void setHandler(Handler h)
	{
		uiHandler = h;
	}
	
	public void setBitmapList(BitmapData[] bitmaps)
	{
		this.bitmaps = bitmaps;
	}
	
	/**
	 * Loads a bitmap on demand and returns null for an out-of-range index or a failed load; the
	 * first successful load sets scaleFactor to fit the bitmap's width to the view.
	 */
	private Bitmap getBitmap(int index)
	{
		Bitmap image = null;

		if(bitmaps != null && index >= 0 && index < bitmaps.length)
		{
			if(!bitmaps[index].isLoaded())
			{
				Log.d(TAG, "loading bitmap #" + index + " from " + bitmaps[index].path);
				
				bitmaps[index].load(context);
				if(bitmaps[index].image == null)
				{
					Log.e(TAG, "loading bitmap #" + index + " failed !");
				}
				else if(!isScaleFactorInitialized)
				{
					scaleFactor = calcMinScaleFactor(bitmaps[index].image);
					isScaleFactorInitialized = true;
					Log.d(TAG, "view size: " + getWidth() + " x " + getHeight() + ", min scale factor = " + scaleFactor);
				}
			}
			image = bitmaps[index].image;
		}
		return image;
	}
	
	private void freeBitmap(int index)
	{
		if(bitmaps != null && index >= 0 && index < bitmaps.length && bitmaps[index].isLoaded())
		{
			Log.d(TAG, "freeing bitmap #" + index);
			bitmaps[index].unload();
		}
	}
	
	private Bitmap getCurrentBitmap()
	{
		return getBitmap(getCurrentBitmapIndex());
	}
	
	/**
	 * A list slot is one view height plus the black gap drawn under each document.
	 */
	private int getDocHeight()
	{
		return getHeight() + DocVertGap;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		boolean highQuality = !(inScale || inScroll || inSnap || inZoom || inAnimation || inInertialMove);
		paint.setFilterBitmap(highQuality);
		// Draws up to four slots around the current index. Example with slot 800 and listPosY
		// 1000: i=-1 gives yy=-1000 (index 0 freed), i=0 gives -200 and i=1 gives 600 (indexes 1
		// and 2 drawn), i=2 gives 1400 (index 3 freed).
		for(int i = -1; i < 3; i++)
		{
			int yy = getDocHeight()*i - listPosY % getDocHeight();
			int index = getCurrentBitmapIndex() + i;
			// At exactly ±one slot a neighbour is kept loaded but not drawn, so it is ready before
			// it scrolls in; a timeline jump skips that prefetch.
			boolean bitmapReqInMem = yy >= -getDocHeight() && yy <= getDocHeight();
			boolean bitmapVisible = yy > -getDocHeight() && yy < getDocHeight();
			if(isTimelineScroll) bitmapReqInMem = bitmapVisible;
			
			if(bitmapReqInMem)
			{
				Bitmap bitmap = getBitmap(index);
				if(bitmap != null && bitmapVisible)
				{
					// Every visible document shows the same docPosX/docPosY window, width
					// getWidth()/scaleFactor bitmap pixels, stretched onto the whole view shifted
					// by yy.
					Rect src = new Rect((int)docPosX, (int)docPosY, (int)(docPosX+getWidth()/scaleFactor), (int)(docPosY+getHeight()/scaleFactor));
					Rect dst = new Rect(0, yy, getWidth(), getHeight()+yy);
					canvas.drawBitmap(bitmap, src, dst, paint);
					canvas.drawRect(new Rect(dst.left, dst.bottom, dst.right, dst.bottom + DocVertGap), paint);
				}
			}
			else
			{
				freeBitmap(index);
			}
		}
		isTimelineScroll = false;
	}
	
	/**
	 * Starts a snap only when none is running; an existing task keeps its own target.
	 */
	private synchronized void snapToPosition(int destY)
	{
		if(listPosY != destY)
		{
			if(snapTimerTask == null)
			{
				inSnap = true;
				Log.d(TAG, "start Snap task: destY = " + destY);
				snapTimerTask = new SnapTimerTask(destY);
				timer.schedule(snapTimerTask, 0, SnapTaskPeriod);
			}
		}
		else
		{
			redraw();
		}
	}

	/**
	 * If a zoom is already running, only its target changes and it keeps its original focus point.
	 */
	private void zoomToScale(float destScale, float zoomCenterX, float zoomCenterY)
	{
		if(destScale != scaleFactor)
		{
			if(zoomTimerTask == null)
			{
				inZoom = true;
				Log.d(TAG, "start Zoom task: destScale = " + destScale);
				zoomTimerTask = new ZoomTimerTask(destScale, zoomCenterX, zoomCenterY);
				timer.schedule(zoomTimerTask, 0, ZoomTaskPeriod);
			}
			else
			{
				Log.d(TAG, "Zoom task: setDestScale = " + destScale);
				zoomTimerTask.setDestScaleFactor(destScale);
			}
		}
	}
	
	private boolean isInertialVelocityNotZero(float velX, float velY)
	{
		return Math.abs(velX) > InertialMoveMinVelocity || Math.abs(velY) > InertialMoveMinVelocity;
	}
	private void startInertialMove(float velX, float velY)
	{
		if(isInertialVelocityNotZero(velX, velY))
		{
			if(inertialMoveTimerTask == null)
			{
				inInertialMove = true;
				Log.d(TAG, "start Inertial Move task: vx = " + velX + ", vy = " + velY);
				inertialMoveTimerTask = new InertialMoveTimerTask(velX, velY);
				timer.schedule(inertialMoveTimerTask, 0, InertialMoveTaskPeriod);
			}
		}
	}
	
	/**
	 * Rounds listPosY to the nearest slot start, half away from zero, then truncates. With slot
	 * 800: 700 gives (700+400)/800*800 = 800, 300 gives 0, and -30 gives -430/800 = 0.
	 */
	private int calcSnapPosition()
	{
		return (listPosY + (int) Math.signum(listPosY)*getDocHeight()/2) / getDocHeight() * getDocHeight();
	}
	
	private float calcMinScaleFactor(Bitmap bitmap)
	{
		return  bitmap == null ? 1 : (float)getWidth() / bitmap.getWidth();
	}
	
	/**
	 * Clamps newScale to [fit-width, 3] and keeps the document point under (px, py) still.
	 * Example: docPosX 100, px 200, scale 1 to 2 puts docX at 300, newX = (100-300)*1/2+300 = 200,
	 * and 200+200/2 is 300 again.
	 */
	public synchronized void setViewScale(float newScale, float px, float py)
	{
		float docX = docPosX + (px / scaleFactor);
		float docY = docPosY + (py / scaleFactor);
		float prevScale = scaleFactor;
		
		float minScale = calcMinScaleFactor(getCurrentBitmap());
		if(newScale < minScale)
			newScale = minScale;
		else if(newScale > MaxScaleFactor)
			newScale = MaxScaleFactor;
		
		scaleFactor = newScale;
		
		if(scaleFactor != prevScale)
		{
			float newX = ((docPosX - docX) * prevScale / scaleFactor) + docX;
			float newY = ((docPosY - docY) * prevScale / scaleFactor) + docY;
			setViewPos(newX, newY, false);
		}
		
		redraw();
	}
	
	/**
	 * Clamps the offset to the bitmap bounds and returns false if there is no current bitmap. With
	 * checkDocSwitch, the part that goes past the top or bottom edge is converted to screen pixels
	 * and scrolls the list instead.
	 */
	private synchronized boolean setViewPos(float px, float py, boolean checkDocSwitch)
	{
		Bitmap bitmap = getCurrentBitmap();
		if(bitmap == null)
			return false;
		
		float maxPosX = Math.max(0, bitmap.getWidth()  - getWidth()/scaleFactor);
		float maxPosY = Math.max(0, bitmap.getHeight() - getHeight()/scaleFactor);
		if(px < 0)
			px = 0;
		else if(px > maxPosX)
			px = maxPosX;
		if(py < 0)
		{
			if(checkDocSwitch)
				scrollList((int)(py*scaleFactor));
			py = 0;
		}
		else if(py > maxPosY)
		{
			if(checkDocSwitch)
				scrollList((int)((py-maxPosY)*scaleFactor));
			py = maxPosY;
		}
			
		docPosX = px;
		docPosY = py;
		return true;
	}
	
	/**
	 * ACTION_DOWN stops every running animation so the finger takes control; ACTION_UP ends scroll
	 * and scale and snaps the list to the nearest document. All events are consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			cancelSnapTask();
			cancelZoomTask();
			cancelInertialMoveTask();
		}
			
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		if(ev.getActionMasked() == MotionEvent.ACTION_UP)
		{
			inScale = inScroll = false;
			snapToPosition(calcSnapPosition());
		}
		return true;
	}
	
	/**
	 * Allows listPosY in [-overScrollLimit, (count-1)*slot + overScrollLimit]; callers pass 50 to
	 * allow a little overscroll while dragging and 0 for fling targets.
	 */
	private int limitScrollListPosition(int pos, int overScrollLimit)
	{
		if(pos < -overScrollLimit)
			return -overScrollLimit;

		int bottomLimit = (bitmaps.length-1)*getDocHeight() + overScrollLimit;
		if(pos > bottomLimit)
			return bottomLimit;

		return pos;
	}
	
	private synchronized void scrollList(int shiftY)
	{
		listPosY = limitScrollListPosition(listPosY + shiftY, 50);
		redraw();
	}
	
	/**
	 * Timer tasks call this from the Timer thread, where only postInvalidate may be used.
	 */
	private void redraw()
	{
		if(Thread.currentThread().getId() == uiThreadID)
			invalidate();
		else
			postInvalidate();
	}
	
	/**
	 * Only a snap that was actually running reports the current index to the activity, so a bare
	 * touch without a snap sends nothing.
	 */
	private synchronized void cancelSnapTask()
	{
		inSnap = false;
		if(timer != null && snapTimerTask != null)
		{
			snapTimerTask.cancel();
			snapTimerTask = null;
			Log.d(TAG, "cancel Snap task (" + timer.purge() + " tasks purged)");
			onCurrentBitmapChanged();
		}
	}

	private synchronized void cancelZoomTask()
	{
		inZoom = false;
		if(timer != null && zoomTimerTask != null)
		{
			zoomTimerTask.cancel();
			zoomTimerTask = null;
			Log.d(TAG, "cancel Zoom task (" + timer.purge() + " tasks purged)");
		}
	}
	
	private synchronized void cancelInertialMoveTask()
	{
		inInertialMove = false;
		if(timer != null && inertialMoveTimerTask != null)
		{
			inertialMoveTimerTask.cancel();
			inertialMoveTimerTask = null;
			Log.d(TAG, "cancel Inertial Move task (" + timer.purge() + " tasks purged)");
		}
	}
	
	/**
	 * Jumps straight to a slot without animation; isTimelineScroll lasts for the next onDraw only.
	 */
	public void setCurrentBitmap(int index)
	{
		if(bitmaps != null && index >= 0 && index < bitmaps.length)
		{
			listPosY = index * getDocHeight();
			isTimelineScroll = true;
			redraw();

			freeInvisibleBitmaps();
		}
	}
	
	/**
	 * Integer division, so an overscroll above the first slot (-slot < listPosY < 0) still gives
	 * index 0.
	 */
	public int getCurrentBitmapIndex()
	{
		return listPosY / getDocHeight();
	}
	
	private void onCurrentBitmapChanged()
	{
		int index = getCurrentBitmapIndex();
		if(bitmaps != null && index >= 0 && index < bitmaps.length)
		{
			if(uiHandler != null)
			{
				Message msg = new Message();
				msg.what = ILHistoryMapsActivity.MESSAGE_ZOOMVIEW_BITMAP_CHANGED;
				msg.arg1 = index;
				uiHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Frees every loaded bitmap whose computed yy falls outside listPosY ± one slot.
	 */
	private void freeInvisibleBitmaps()
	{
		if(bitmaps != null)
		{
			for(int index = 0; index < bitmaps.length; index++)
			{
				int yy = getDocHeight()*index - listPosY % getDocHeight();
				if(yy < listPosY - getDocHeight() || yy > listPosY + getDocHeight())
				{
					freeBitmap(index);
				}
			}
		}
	}
	
// ----------------------------------------------------------
// Scale listener
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// A zero span would make the first onScale divide by zero, so it is replaced by a
			// small positive value.
			prevScaleSpan = detector.getCurrentSpan();
			if(prevScaleSpan == 0)
				prevScaleSpan = 0.1f;
			return super.onScaleBegin(detector);
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			inScale = true;
			float scaleSpan = detector.getCurrentSpan();
			// Applies the span ratio since the last event, so the zoom follows the fingers step by
			// step rather than from the gesture start.
			float scale = scaleFactor * scaleSpan / prevScaleSpan;
			prevScaleSpan = scaleSpan;
			setViewScale(scale, detector.getFocusX(), detector.getFocusY());
			return super.onScale(detector);
		}
	}
	
// ----------------------------------------------------------
// Gesture listener

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		public final String TAG = getClass().getName();
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Log.d(TAG, "single tap");
			showTimeline(false);
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Toggles between fit-width and the maximum scale: with fit 0.5 and max 3 the midpoint
			// is 1.75, so 1.2 zooms to 3 and 2.0 zooms back to 0.5.
			float dstScale = calcMinScaleFactor(getCurrentBitmap());
			if(scaleFactor < (dstScale + MaxScaleFactor)/2)
				dstScale = MaxScaleFactor;
			zoomToScale(dstScale, e.getX(), e.getY());
			return super.onDoubleTap(e);
		}
	
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// At fit scale, mostly horizontal drags are ignored so they do not pan the list and
			// are left to onFling.
			if(!inScale && (scaleFactor > calcMinScaleFactor(getCurrentBitmap()) || Math.abs(distanceY) >= Math.abs(distanceX)))
			{
				// distanceX/Y are previous minus current finger positions in screen pixels;
				// dividing by scaleFactor turns them into bitmap pixels.
				if(setViewPos(docPosX + (distanceX / scaleFactor), docPosY + (distanceY / scaleFactor), true))
				{
					inScroll = true;
					redraw();
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
		    if(!inScale)
		    {
		    	float absVelocityX = Math.abs(velocityX);
		    	float absVelocityY = Math.abs(velocityY);
		    	float minScale = calcMinScaleFactor(getCurrentBitmap());
		    	long ftimeY = e2.getEventTime() - e1.getEventTime();
		    	Log.d(TAG, "fling " + absVelocityX + ", " + absVelocityY + ", time = " + ftimeY);
		    	
		    	// Only a quick (<300 ms), fast (>1000 px/s), mostly vertical fling near fit scale
		    	// moves to another document.
		    	if(absVelocityY > absVelocityX && absVelocityY > FlingMinVelocityY && ftimeY < FlingMaxTimeY && Math.abs(scaleFactor - minScale) < ChangeDocMinScaleDelta)
		    	{
		    		// change doc
		    		int snapPos = calcSnapPosition();
		    		// A downward fling (positive velocityY) goes to the previous slot and an
		    		// upward one to the next, with no overscroll allowed.
		    		int snapPos1 = limitScrollListPosition(snapPos - (int)Math.signum(velocityY)*getDocHeight(), 0);
		    		Log.d(TAG, "snap to " + snapPos1);
		    		snapToPosition(snapPos1);
		    		// Loads the target bitmap so the zoom can head for its fit-width scale.
		    		zoomToScale(calcMinScaleFactor(getBitmap(snapPos1 / getDocHeight())), 0, 0);
		    	}
		    	else if(absVelocityY < absVelocityX && Math.abs(scaleFactor - minScale) < OpenCloseTimelineMinScaleDelta)
		    	{
		    		// open/close timeline
		    		showTimeline(velocityX > 0);
		    	}
		    	else if(Math.abs(scaleFactor - minScale) > InertialMoveMinScaleDelta)
		    	{
		    		// inertial scroll
		    		startInertialMove(-velocityX * InertialMoveStartVelocityFactor / scaleFactor, -velocityY * InertialMoveStartVelocityFactor / scaleFactor);
		    	}
		    	else
		    	{
		    		Log.d(TAG, "unrecognized fling");
		    	}
			}
		    return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		private void showTimeline(boolean open)
		{
			if(uiHandler != null)
			{
				Message msg = new Message();
				msg.what = ILHistoryMapsActivity.MESSAGE_OPEN_CLOSE_TIMELINE;
				msg.arg1 = open ? 1 : 0;
				uiHandler.sendMessage(msg);
			}
		}
	}

// ----------------------------------------------------------
// task classes
	
	private class SnapTimerTask extends TimerTask
	{	
		int destPosY;
		
		public SnapTimerTask(int destY)
		{
			this.destPosY = destY;
		}

		@Override
		public void run()
		{
			if(listPosY != destPosY)
			{
				// Moves one eighth of the remaining distance per tick, at least one pixel, so the
				// snap slows down as it nears the target.
				int shift = (destPosY - listPosY) / 8;
				if(shift == 0)
					shift = (int)Math.signum(destPosY - listPosY);
				scrollList(shift);
			}
			else
			{
				// Cancelling here also reports the new current index; the redraw restores filtered
				// drawing.
				cancelSnapTask();
				redraw();
			}
		}
	}
	
	private class ZoomTimerTask extends TimerTask
	{
		float focusX, focusY, destScaleFactor;
		
		public ZoomTimerTask(float dstScale, float focusX, float focusY)
		{
			this.destScaleFactor = dstScale;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		public void setDestScaleFactor(float destScaleFactor)
		{
			this.destScaleFactor = destScaleFactor;
		}

		@Override
		public void run()
		{
			if(scaleFactor != destScaleFactor)
			{
				// Eases one eighth of the remaining scale difference per tick and jumps to the
				// target once within 0.1.
				float newScale = scaleFactor + (destScaleFactor - scaleFactor) / 8;
				if(Math.abs(newScale - destScaleFactor) < 0.1f)
					newScale = destScaleFactor;
				setViewScale(newScale, focusX, focusY);
			}
			else
			{
				cancelZoomTask();
				// After the zoom the list may sit between slots, so it is snapped again.
				snapToPosition(calcSnapPosition());
			}
		}
	}
	
	private class InertialMoveTimerTask extends TimerTask
	{
		float vx, vy;
		
		public InertialMoveTimerTask(float vx, float vy)
		{
			this.vx = vx;
			this.vy = vy;
		}

		@Override
		public void run()
		{
			// Velocity falls by 2.5% per 10 ms tick: starting at 10 it drops below 0.03 after
			// about 230 ticks, about 2.3 s. Reaching the bitmap edge does not stop it.
			if(isInertialVelocityNotZero(vx, vy))
			{
				if(setViewPos(docPosX + vx, docPosY + vy, false))
				{
					vx *= InertialMoveFrictionFactor;
					vy *= InertialMoveFrictionFactor;
					redraw();
				}
				else
				{
					// With no current bitmap the velocity is zeroed, so the next tick cancels the
					// task.
					vx = vy = 0;
				}
			}
			else
			{
				cancelInertialMoveTask();
				redraw();
			}
		}
	}
}
