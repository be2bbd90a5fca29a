/*
 * Edits a picture by touch with three tools chosen from EraserActivty's static flags: erase along
 * a stroke, paint the original back along a stroke, or clear a similar-coloured area around a tap.
 * A touch-down copies the applied bitmap into a working bitmap. Moves paint onto that copy in
 * bitmap pixels, after each touch is mapped back from the fitted, centred view position. The lift
 * hands the copy over as the new applied bitmap and writes a PNG step file. undo and redo move an
 * index through the step list and decode the chosen file back as the applied bitmap.
 */
package com.qualaro.editoreffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The eraser: shows the picture fitted to the view over a transparent background and edits an
 * ARGB_8888 copy of it, keeping the original for drawing back. The tool follows EraserActivty's
 * static flags at each touch. A stroke or tap is pending while the finger is down and is applied
 * when it lifts; each applied action is one undo step, kept as a file in external storage's Temp1.
 */
public class EraserView extends View {

    private static final int MODE_DRAW = 1;
    private static final int MODE_ERASE = 2;
    private static final int MODE_AUTO_ERASE = 3;

    /**
     * Never drawn into; draw-back mode reads its pixels through a shader at the same coordinates,
     * so it must stay the same size as the edited bitmap.
     */
    private final Bitmap originalBitmap;
    /**
     * The applied state. While an action is pending, workingBitmap holds it with the action drawn
     * in, and is shown in its place.
     */
    private Bitmap editedBitmap;
    private Bitmap workingBitmap;

    /**
     * In dp; the brush diameter on screen, so the ring's radius is half of it.
     */
    private int brushSize = 30;
    private int offsetDistance = 150;
    /**
     * Largest difference allowed on each colour channel, 0 to 255, when auto-erase compares
     * pixels.
     */
    private int threshold = 20;

    /**
     * Captured at touch-down, so a flag change mid-stroke does not switch the tool; 0 means
     * nothing is pending.
     */
    private int pendingMode;
    /**
     * In bitmap pixels, in touch order; the last one is where auto-erase starts.
     */
    private final ArrayList<PointF> pendingPoints = new ArrayList<>();
    /**
     * The spot the brush acts on, in view coordinates, or null when the finger is up.
     */
    private PointF brushSpot;

    private final File stepsDir = new File(Environment.getExternalStorageDirectory() + "/Temp1");
    /**
     * Step files, oldest first; index 0 is the picture as it arrived, and currentStep points at
     * the one shown.
     */
    private final ArrayList<File> steps = new ArrayList<>();
    private int currentStep = -1;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraserView(Context context, Bitmap bitmap) {
        super(context);
        originalBitmap = bitmap;
        if (bitmap != null) {
            // A mutable ARGB_8888 copy, so strokes never touch originalBitmap and cleared pixels
            // can hold zero alpha.
            editedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            saveStep();
        }
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.RED);
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setOffsetDistanceSize(int offsetDistance) {
        this.offsetDistance = offsetDistance;
    }

    public void setThresholdSize(int threshold) {
        this.threshold = threshold;
    }

    public void setEraseMode(boolean erase) {
        // The flag is static on EraserActivty, so getMode and every other view see the change.
        EraserActivty.eraseMode = erase;
    }

    /**
     * 3 for auto-erase, 2 for erase and 1 for draw back, in that order of precedence, or 0 when no
     * tool is set.
     */
    public int getMode() {
        if (EraserActivty.autoEraseMode) {
            return MODE_AUTO_ERASE;
        } else if (EraserActivty.eraseMode) {
            return MODE_ERASE;
        } else if (EraserActivty.drawMode) {
            return MODE_DRAW;
        }
        return 0;
    }

    /**
     * Drops a stroke or tap in progress without applying it.
     */
    public void resetTool() {
        pendingMode = 0;
        pendingPoints.clear();
        workingBitmap = null;
        brushSpot = null;
    }

    public void refreshTool() {
        invalidate();
    }

    /**
     * Readies auto-erase: the next tap clears the colour around the tapped spot.
     */
    public void startAutoErase() {
        resetTool();
        invalidate();
    }

    public boolean isActionPending() {
        return pendingMode != 0;
    }

    /**
     * Applies the pending action as one undo step. A later redo history is dropped.
     */
    public void applyPendingAction() {
        if (!isActionPending()) {
            return;
        }
        if (pendingMode == MODE_AUTO_ERASE) {
            // The flood starts from the last touched point, which for a tap is where the finger
            // went down.
            PointF spot = pendingPoints.get(pendingPoints.size() - 1);
            autoErase(workingBitmap, (int) spot.x, (int) spot.y);
        }
        // The working copy becomes the applied state; resetTool then drops the working reference,
        // and the next touch makes a fresh copy.
        editedBitmap = workingBitmap;
        resetTool();
        // Example: with steps s0, s1, s2 and currentStep 0 after two undos, s2 and then s1 are
        // removed and their files deleted, and the new state is saved as the second step.
        while (steps.size() > currentStep + 1) {
            steps.remove(steps.size() - 1).delete();
        }
        saveStep();
        invalidate();
    }

    public void undo() {
        // Step 0 is the starting picture, so undo stops there.
        if (currentStep > 0) {
            loadStep(currentStep - 1);
        }
    }

    public void redo() {
        if (currentStep < steps.size() - 1) {
            loadStep(currentStep + 1);
        }
    }

    /**
     * The edited picture at its own size, or null when there is no picture.
     */
    public Bitmap getBitmap() {
        return editedBitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editedBitmap == null) {
            return false;
        }
        float density = getResources().getDisplayMetrics().density;
        int mode = pendingMode != 0 ? pendingMode : getMode();
        // Auto-erase acts where the finger is; the brush acts above it, so the finger does not
        // hide the spot.
        float offset = mode == MODE_AUTO_ERASE ? 0 : offsetDistance * density;
        // Example: offsetDistance 150 at density 2 puts the brush 300 view pixels above the
        // finger.
        PointF spot = new PointF(event.getX(), event.getY() - offset);
        PointF point = toBitmap(spot);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetTool();
                if (mode == 0) {
                    // With no tool set, the touch is still consumed so the rest of the gesture
                    // arrives here, but nothing is drawn.
                    return true;
                }
                pendingMode = mode;
                brushSpot = spot;
                workingBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                pendingPoints.add(point);
                // A zero-length segment with a round cap leaves a dot, so a tap without moving
                // still marks the picture.
                paintBrush(point, point);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isActionPending()) {
                    brushSpot = spot;
                    // Each move paints from the previous point to the new one, so fast moves still
                    // leave a joined line.
                    paintBrush(pendingPoints.get(pendingPoints.size() - 1), point);
                    pendingPoints.add(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                applyPendingAction();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetTool();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A pending action shows its working copy, so the stroke appears before it is applied.
        Bitmap shown = workingBitmap != null ? workingBitmap : editedBitmap;
        if (shown == null) {
            return;
        }
        float scale = fitScale();
        canvas.save();
        // Translating and then scaling maps bitmap pixel (x, y) to view (left + x * scale, top + y
        // * scale), the inverse of toBitmap.
        canvas.translate(fitLeft(scale), fitTop(scale));
        canvas.scale(scale, scale);
        canvas.drawBitmap(shown, 0, 0, null);
        canvas.restore();
        // Drawn after restore because brushSpot is already in view coordinates.
        if (brushSpot != null && pendingMode != MODE_AUTO_ERASE) {
            float radius = brushSize * getResources().getDisplayMetrics().density / 2f;
            canvas.drawCircle(brushSpot.x, brushSpot.y, radius, ringPaint);
        }
    }

    /**
     * Erases or draws the original back along one segment of the stroke, in bitmap pixels. A tap
     * for auto-erase draws nothing until it is applied.
     */
    private void paintBrush(PointF from, PointF to) {
        if (pendingMode == MODE_AUTO_ERASE) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is in bitmap pixels, chosen to look brushSize dp wide on screen: brushSize 30
        // at density 2, with the picture shown at half size, gives 120 bitmap pixels, which is 60
        // on screen and matches the ring.
        paint.setStrokeWidth(Math.max(1f, brushSize * getResources().getDisplayMetrics().density / fitScale()));
        if (pendingMode == MODE_ERASE) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // SRC with the original as shader replaces each stroked pixel, alpha included, with
            // the original's pixel at the same place.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        new Canvas(workingBitmap).drawLine(from.x, from.y, to.x, to.y, paint);
    }

    /**
     * Clears the pixels connected to (x, y) whose colour is within the threshold of that pixel's
     * colour on every channel. Transparent pixels stop the fill.
     */
    private void autoErase(Bitmap bitmap, int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A tap in the margin around the fitted picture maps to coordinates outside it and changes
        // nothing.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        if (Color.alpha(seed) == 0) {
            return;
        }
        boolean[] seen = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * width + x);
        // Marking pixels when they are queued keeps each one from being queued twice.
        seen[y * width + x] = true;
        while (!queue.isEmpty()) {
            int index = queue.poll();
            pixels[index] = Color.TRANSPARENT;
            int px = index % width;
            int py = index / width;
            // The four side neighbours, or -1 where the pixel sits on an edge; diagonal contact
            // does not spread the fill.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int next : neighbours) {
                // Every pixel is compared with the seed colour, not with its neighbour, so a slow
                // gradient cannot carry the fill past the threshold.
                if (next >= 0 && !seen[next] && isSimilar(pixels[next], seed)) {
                    seen[next] = true;
                    queue.add(next);
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private boolean isSimilar(int color, int seed) {
        // Alpha only matters when it is zero. With threshold 20 and a seed of (200, 100, 50),
        // (215, 90, 60) matches and (225, 100, 50) does not.
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }

    private float fitScale() {
        // Before layout the view has no size; returning 1 keeps later divisions by the scale
        // finite.
        if (getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        // Fits the picture inside the view: a 2000 by 1000 picture in a 1080 by 1920 view scales
        // by min(0.54, 1.92) = 0.54 and is drawn 1080 by 540.
        return Math.min((float) getWidth() / editedBitmap.getWidth(), (float) getHeight() / editedBitmap.getHeight());
    }

    private float fitLeft(float scale) {
        // Centres the picture; in the example above fitLeft is 0 and fitTop is (1920 - 540) / 2 =
        // 690.
        return (getWidth() - editedBitmap.getWidth() * scale) / 2f;
    }

    private float fitTop(float scale) {
        return (getHeight() - editedBitmap.getHeight() * scale) / 2f;
    }

    private PointF toBitmap(PointF viewPoint) {
        float scale = fitScale();
        // With that fit, view point (540, 960) maps to (540 / 0.54, (960 - 690) / 0.54) = (1000,
        // 500), the picture's centre.
        return new PointF((viewPoint.x - fitLeft(scale)) / scale, (viewPoint.y - fitTop(scale)) / scale);
    }

    /**
     * Writes the applied state as the next undo step.
     */
    private void saveStep() {
        stepsDir.mkdirs();
        File step = new File(stepsDir, "step" + System.nanoTime() + ".png");
        try (OutputStream out = new FileOutputStream(step)) {
            editedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only printed and the step is still listed; loadStep leaves the
            // state as it is when a file does not decode.
            e.printStackTrace();
        }
        steps.add(step);
        currentStep = steps.size() - 1;
    }

    private void loadStep(int step) {
        Bitmap loaded = BitmapFactory.decodeFile(steps.get(step).getPath());
        if (loaded == null) {
            return;
        }
        resetTool();
        // Decoded bitmaps are immutable by default, so a mutable copy is made for later strokes.
        editedBitmap = loaded.copy(Bitmap.Config.ARGB_8888, true);
        currentStep = step;
        invalidate();
    }
}
