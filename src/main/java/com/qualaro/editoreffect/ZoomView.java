/*
 * ViewGroup that pans and zooms its children through one Matrix. dispatchTouchEvent maps touches
 * into content coordinates for the children, and onTouchEvent maps them back to screen pixels
 * before driving the gesture. A one-finger drag pans, a two-finger pinch scales about the fingers'
 * midpoint, and a double tap followed by a vertical drag scales about the tap point. Each gesture
 * works from savedMatrix, so every move replaces the previous result instead of adding to it.
 * dispatchDraw clamps the matrix, applies it to the canvas and refreshes inverseMatrix, keeping
 * touch mapping in line with what is drawn.
 */
package com.qualaro.editoreffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ZoomView extends ViewGroup {

	private static final byte MODE_NONE = 0;
	private static final byte MODE_DRAG = 1;
	private static final byte MODE_ZOOM = 2;
	private byte mode = MODE_NONE;
	private Matrix matrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();
	/**
	 * Copy of matrix at the start of the gesture; each move resets matrix to it and applies the
	 * total change since then.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Screen point where the current drag or single-finger zoom began.
	 */
	private PointF downPoint = new PointF();
	private PointF zoomCenter = new PointF();
    /**
     * Finger spacing when the second finger went down; the pinch scale is the current spacing
     * divided by this value.
     */
    private float oldDist = 1f;
	private float[] touchPoints = null;
	/**
	 * Down time of the last tap that could open a double tap; 0 means none is pending.
	 */
	private long lastClickTime = 0;
	/**
	 * Reused buffers that the mapping methods overwrite in place.
	 */
	private float[] screenPoint = new float[2];
	private float[] contentPoint = new float[2];
    private static final float UNIT_SCALE = 1f;
    float viewHeight;
    float viewWidth;

	/**
	 * Distance between pointers 0 and 1, so the event must carry at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void init(Context context) {
		
	}

	private void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

	/**
	 * mapToScreen applies matrix, and mapToContent applies inverseMatrix.
	 */
	private float[] mapToScreen(float src[]) {
		matrix.mapPoints(src);
		return src;
	}

	private float[] mapToContent(float src[]) {
		inverseMatrix.mapPoints(src);
		return src;
	}

	/**
	 * Clamps the values used for drawing and writes them back to matrix and its inverse, so touch
	 * mapping and the next gesture start from what is shown. Translation is clamped before scale.
	 * For example, at scale 2 on a 1000 px canvas, x may range from -1000 to the view width minus
	 * 600. Scale is kept between 0.2 and 2.5.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		float mValues[] = new float[9];
		matrix.getValues(mValues);
		float mWidthMoveRange = canvas.getWidth() * mValues[Matrix.MSCALE_X] * 0.5f;
        float mHeightMoveRange = canvas.getHeight() * mValues[Matrix.MSCALE_Y] * 0.5f;

		canvas.save();
		if (mValues[Matrix.MTRANS_X] < -mWidthMoveRange) {
			mValues[Matrix.MTRANS_X] = -mWidthMoveRange;
		}
		if (mValues[Matrix.MTRANS_Y] < -mHeightMoveRange) {
			mValues[Matrix.MTRANS_Y] = -mHeightMoveRange;
		}


		if (mValues[Matrix.MTRANS_X] > getWidth() - (mValues[Matrix.MSCALE_X] * 300f)) {
			mValues[Matrix.MTRANS_X] = getWidth() - (mValues[Matrix.MSCALE_X] * 300f);
		}
		if (mValues[Matrix.MTRANS_Y] > getHeight() - (mValues[Matrix.MSCALE_Y] * 300f)) {
			mValues[Matrix.MTRANS_Y] = getHeight() - (mValues[Matrix.MSCALE_X] * 300f);
		}

		if (mValues[Matrix.MSCALE_X] < 0.2f) {
			mValues[Matrix.MSCALE_X] = 0.2f;
		}
        if (mValues[Matrix.MSCALE_X] > 2.5f) {
            mValues[Matrix.MSCALE_X] = 2.5f;
        }

		if (mValues[Matrix.MSCALE_Y] < 0.2f) {
			mValues[Matrix.MSCALE_Y] = 0.2f;
		}
        if (mValues[Matrix.MSCALE_Y] > 2.5f) {
            mValues[Matrix.MSCALE_Y] = 2.5f;
        }

		matrix.setValues(mValues);
		matrix.invert(inverseMatrix);
		canvas.translate(mValues[Matrix.MTRANS_X], mValues[Matrix.MTRANS_Y]);

		canvas.scale(mValues[Matrix.MSCALE_X], mValues[Matrix.MSCALE_Y]);

		super.dispatchDraw(canvas);
		canvas.restore();

		canvas.save();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Children hit-test in unscaled content coordinates, so the event location is rewritten
		// through inverseMatrix before dispatch.
		screenPoint[0] = event.getX();
		screenPoint[1] = event.getY();
		screenPoint = mapToContent(screenPoint);
		event.setLocation(screenPoint[0], screenPoint[1]);
		return super.dispatchTouchEvent(event);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

    public ZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
	public ZoomView(Context context, int viewHeight, int viewWidth){
		super (context);
		init(context);
		this.viewHeight=viewHeight;
		this.viewWidth=viewWidth;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every visible child gets its measured size, all placed from the same top-left corner.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(l, t, l + child.getMeasuredWidth(), t
                        + child.getMeasuredHeight());
            }
        }
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    final int count = getChildCount();
	    for (int i = 0; i < count; i++) {
	        final View child = getChildAt(i);
	        if (child.getVisibility() != GONE) {
	            measureChild(child, widthMeasureSpec, heightMeasureSpec);
	        }
	    }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        final float density = this.getResources().getDisplayMetrics().density;
        contentPoint[0] = event.getX();
		contentPoint[1] = event.getY();
		// Undoes the content mapping applied in dispatchTouchEvent, so the gesture math below
		// works in screen pixels.
		contentPoint = mapToScreen(contentPoint);
		event.setLocation(contentPoint[0], contentPoint[1]);
		// ACTION_MASK removes the pointer index bits, so both ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);

		    mode = MODE_DRAG;
			touchPoints = null;
			
		    long clickTime = event.getDownTime();
	        
	        // A second down within 300 ms and within 40 dp of the first starts a single-finger
	        // zoom about the tap point; at density 2 that means within 80 px. Resetting
	        // lastClickTime means a third tap starts a new count.
	        if (clickTime - lastClickTime < 300) {
	            if (Math.max(Math.abs(downPoint.x - event.getX()), Math.abs(downPoint.y - event.getY())) < 40f 
	            		* this.getResources().getDisplayMetrics().density) {
	        		savedMatrix.set(matrix);
	        		zoomCenter.set(event.getX(), event.getY());
	    		    mode = MODE_ZOOM;
	    			touchPoints = new float[4];
	    			touchPoints[0] = touchPoints[1] = event.getX();
	    			touchPoints[2] = touchPoints[3] = event.getY();
	            } 
	            lastClickTime = 0;
	        } else {
	            lastClickTime = clickTime;
	        }
		    downPoint.set(event.getX(), event.getY());
		    
		    break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A pinch starts only when the fingers are more than 10 px apart; otherwise the mode
			// stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(zoomCenter, event);
			    mode = MODE_ZOOM;
			}
			touchPoints = new float[4];
			touchPoints[0] = event.getX(0);
			touchPoints[1] = event.getX(1);
			touchPoints[2] = event.getY(0);
			touchPoints[3] = event.getY(1);
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_ZOOM) {
				if (event.getPointerCount() <= 1) {

					float[] mValues = new float[9];
					matrix.getValues(mValues);
					matrix.set(savedMatrix);
					
					// The scale follows the finger's height relative to where it went down. Going
					// down at y 400 and moving to 600 gives 1.5, and moving to 200 gives 0.5.
					float scale = (event.getY() / (downPoint.y)) / UNIT_SCALE;

					matrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);

					matrix.invert(inverseMatrix);
					break;
				}
				// For example, fingers 200 px apart at the start and 300 px now give a scale of
				// 1.5 about the starting midpoint. A spacing of 10 dp or less falls through to the
				// drag below.
				float newDist = spacing(event);
				if (newDist > 10f * density) {
					matrix.set(savedMatrix);
					float scale = (newDist / oldDist) / UNIT_SCALE;
					matrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);
					matrix.invert(inverseMatrix);
					break;
				}
			}
			// drag, or a pinch too small to zoom
			matrix.set(savedMatrix);
			float translateX = event.getX() - downPoint.x;
			float translateY = event.getY() - downPoint.y;

			matrix.postTranslate(translateX, translateY);
			matrix.invert(inverseMatrix);
			// Moving more than 20 dp from the down point cancels any pending double tap.
			if (Math.max(Math.abs(downPoint.x - event.getX()), Math.abs(downPoint.y - event.getY())) > density * 20f){
	            lastClickTime = 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// A finger left down drags on from where it is, keeping the zoom; the gesture then
			// ends as on ACTION_UP.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			// Rebasing on the remaining finger lets the next drag continue without a jump.
			savedMatrix.set(matrix);
			downPoint.set(event.getX(remaining), event.getY(remaining));
		case MotionEvent.ACTION_UP:
			mode = MODE_NONE;
			touchPoints = null;
			break;
			
		}
		// Redraws after every event, so dispatchDraw clamps and applies the new matrix.
		invalidate();
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
