/*
 * Keeps one touch trace as a shared static list of points plus a flag for which side to keep. The
 * constructor resets both, and each down event resets them again. Moves extend the list, and the
 * lift sets the flag and appends a copy of the first point. onDraw paints the picture, then the
 * polyline through the list.
 */
package com.qualaro.editoreffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the picture and lets the user trace a shape over it. The view is placed at the bitmap's
 * size, so touch coordinates are bitmap pixels. The trace lives in the static points, which
 * CutActivty reads when it cuts the picture.
 */
public class CropView extends View {

    /**
     * The traced points in order. Every CropView draws from this one list, and a new CropView
     * empties it, which is how resetCrop starts a new trace.
     */
    public static ArrayList<Point> points = new ArrayList<>();

    /**
     * A trace that ends within this many dp of its first point counts as closed by the user.
     */
    private static final float CLOSE_DISTANCE_DP = 30f;

    /**
     * Static like points, so it describes the one shared trace; false until a lift lands within
     * the close distance.
     */
    private static boolean keepInside = false;

    private final Bitmap bitmap;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        points.clear();
        keepInside = false;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.YELLOW);
        // 3dp converted to pixels, for example 9 pixels at density 3.
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * True when the last trace ended near its first point, so the inside is kept; a trace that
     * ended away from it keeps the outside.
     */
    public static boolean isKeepInside() {
        return keepInside;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        // One point makes no segment, so nothing is drawn until the first move adds a second.
        if (points.size() > 1) {
            Path path = new Path();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            canvas.drawPath(path, linePaint);
        }
    }

    /**
     * Down starts a new trace, a move adds a point, and up ends the trace and closes it back to
     * its first point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point point = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                keepInside = false;
                points.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(point);
                break;
            case MotionEvent.ACTION_UP:
                points.add(point);
                Point first = points.get(0);
                float closeDistance = CLOSE_DISTANCE_DP * getResources().getDisplayMetrics().density;
                // At density 2 the limit is 60 pixels: lifting at (104, 104) after starting at
                // (100, 100) is about 5.7 pixels away, so the inside is kept. This reads the first
                // point, so it relies on a down event having started the trace.
                keepInside = Math.hypot(point.x - first.x, point.y - first.y) <= closeDistance;
                // A copy, so the closing point is a separate object from the first one.
                points.add(new Point(first));
                break;
            default:
                // Other actions, such as a cancel, leave the trace unchanged and skip the redraw.
                return true;
        }
        invalidate();
        return true;
    }
}
