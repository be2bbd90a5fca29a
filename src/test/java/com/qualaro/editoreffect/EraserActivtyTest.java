/*
 * Drives EraserActivty under Robolectric through its touch, button and save paths and checks the
 * edited bitmap pixel by pixel. Each test opens the activity with an intent, usually an image_Uri
 * for the striped picture, and then takes the EraserView as the paint layout's first child.
 * viewPoint maps a picture pixel to a view coordinate from that view's size, and brush adds a 150
 * pixel downward finger offset before touching. setUp resets EraserActivty's static mode flags and
 * starts the server, and tearDown stops it.
 */
package com.qualaro.editoreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EraserActivtyTest {

    private StandInServer server;
    private EraserActivty eraser;
    private View paintView;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        // These flags are static, so without this reset one test's mode clicks would carry into
        // the next test run in the same JVM.
        EraserActivty.eraseMode = true;
        EraserActivty.drawMode = true;
        EraserActivty.autoEraseMode = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A 100 by 100 picture, red with a blue stripe from x 40 to 60 that parts a left and a right
     * red area.
     */
    private Uri writeStripedPicture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // Blue covers columns 40 to 59, so column 39 is the last red pixel on the left and 60 the
        // first on the right; the auto erase test checks both edges.
        canvas.drawRect(40, 0, 60, 100, paint);
        // The file lands under the external storage that Host.start marks as mounted.
        File file = Host.externalFile(".temp/striped.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void open(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible, then settle runs
        // the main looper so that work the activity posted can finish before the view is read.
        eraser = Robolectric.buildActivity(EraserActivty.class, intent).setup().get();
        Host.settle(100);
        // Everything below casts this child to EraserView, so the layout must keep the editing
        // view at index 0.
        paintView = ((RelativeLayout) eraser.findViewById(R.id.paintlayout)).getChildAt(0);
    }

    private float scale() {
        // Assumes the 100 by 100 picture is fitted inside the view keeping its shape, so the
        // smaller axis ratio is the scale; a 480 by 800 view gives min(4.8, 8.0) = 4.8 view pixels
        // per picture pixel.
        return Math.min(paintView.getWidth() / 100f, paintView.getHeight() / 100f);
    }

    /**
     * The view point that shows picture pixel (x, y).
     */
    private float[] viewPoint(float x, float y) {
        float scale = scale();
        // The fitted picture is centred, so half the unused width or height comes first; with a
        // 480 by 800 view and scale 4.8, pixel (20, 20) maps to (0 + 96, 160 + 96) = (96, 256).
        return new float[]{(paintView.getWidth() - 100 * scale) / 2 + x * scale,
                (paintView.getHeight() - 100 * scale) / 2 + y * scale};
    }

    /**
     * Touches the view with the finger lifted at the end, or left down.
     */
    private void touch(float[] finger, boolean lift) {
        long down = SystemClock.uptimeMillis();
        // All events share one down time, and a one pixel move follows the down so the stroke has
        // at least two points.
        paintView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, finger[0], finger[1], 0));
        paintView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, finger[0] + 1, finger[1], 0));
        // Leaving out ACTION_UP keeps the stroke open, which saveAppliesPendingStroke uses to
        // check that save completes it.
        if (lift) {
            paintView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, finger[0] + 1, finger[1], 0));
        }
    }

    /**
     * Brushes picture pixel (x, y): the finger goes the offset distance, 150, below it.
     */
    private void brush(float x, float y, boolean lift) {
        float[] spot = viewPoint(x, y);
        // The 150 is in view pixels, not picture pixels, so on screen the edited spot sits the
        // same distance above the finger whatever the scale.
        touch(new float[]{spot[0], spot[1] + 150}, lift);
    }

    private Bitmap edited() {
        // Returns the view's working bitmap, read pixel by pixel by the tests.
        return ((EraserView) paintView).getBitmap();
    }

    private Intent save() throws Exception {
        eraser.findViewById(R.id.save).performClick();
        // Saving gets 1.2 seconds of looper time, after which the activity must be finishing with
        // result code 2 and a result intent.
        Host.settle(1200);
        assertTrue(eraser.isFinishing());
        assertEquals(2, shadowOf(eraser).getResultCode());
        return shadowOf(eraser).getResultIntent();
    }

    @Test
    public void editorHandsPictureToEraserAndShowsResult() throws Exception {
        // Left half red and right half blue, so pixels (20, 20) and (20, 60) both start red.
        Uri picture = Host.writePicture(Host.externalFile(".temp/background.png"), 100, 100, Color.RED, Color.BLUE);
        EditingActivty editor = Robolectric.buildActivity(EditingActivty.class,
                new Intent().putExtra("image_Uri", picture.toString())).setup().get();
        editor.findViewById(R.id.eraser).performClick();
        Host.settle(600);
        // The editor starts the eraser for a result, and the recorded intent is the one used to
        // open EraserActivty, so the test exercises the extras the editor sends.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(EditingActivty.ERASE_REQUEST_CODE, request.requestCode);
        open(request.intent);
        assertEquals(Color.RED, edited().getPixel(20, 20));

        brush(20, 20, true);
        assertEquals(0, Color.alpha(edited().getPixel(20, 20)));
        Intent result = save();
        // Feeding the result back under the same intent makes the editor show the returned
        // picture: the brushed pixel transparent and an untouched one still red.
        shadowOf(editor).receiveResult(request.intent, 2, result);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imagef5_9)).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(shown.getPixel(20, 20)));
        assertEquals(Color.RED, shown.getPixel(20, 60));
        // The Temp1 folder must be left empty once the result has been shown.
        assertEquals(0, Host.externalFile("Temp1").list().length);
    }

    @Test
    public void failedSaveKeepsEraserOpenWithItsWork() throws Exception {
        open(new Intent().putExtra("image_Uri", writeStripedPicture().toString()));
        // A directory now stands where background.png would be written, so the save fails; the
        // work must survive: a toast, the activity still open and the brushed pixel still erased.
        assertTrue(Host.externalFile(".Magic Mirror/background.png").mkdirs());
        brush(20, 20, true);
        eraser.findViewById(R.id.save).performClick();
        Host.settle(1200);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(eraser.isFinishing());
        assertEquals(0, Color.alpha(edited().getPixel(20, 20)));
    }

    @Test
    public void unreadablePictureClosesEraserWithoutResult() {
        File gone = Host.externalFile(".temp/gone.png");
        EraserActivty fromUri = Robolectric.buildActivity(EraserActivty.class,
                new Intent().putExtra("image_Uri", Uri.fromFile(gone).toString())).setup().get();
        assertTrue(fromUri.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fromUri).getResultCode());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(gone.getPath());
        EraserActivty fromPath = Robolectric.buildActivity(EraserActivty.class,
                new Intent().putExtra("value", 1).putStringArrayListExtra("array_list", paths)).setup().get();
        assertTrue(fromPath.isFinishing());
        assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraseActsAtOffsetSpotAndDrawBackRestores() throws Exception {
        open(new Intent().putExtra("image_Uri", writeStripedPicture().toString()));
        // A fresh open is in mode 2, the erase mode setUp selects; the draw button switches to 1
        // and auto erase to 3.
        assertEquals(2, ((EraserView) paintView).getMode());
        brush(20, 20, true);
        assertEquals(0, Color.alpha(edited().getPixel(20, 20)));
        // Under the finger, 150 view pixels lower, nothing changed.
        int fingerY = Math.round(20 + 150 / scale());
        assertEquals(Color.RED, edited().getPixel(20, fingerY));

        eraser.findViewById(R.id.draw).performClick();
        assertEquals(1, ((EraserView) paintView).getMode());
        // Brushing the erased spot in draw mode brings the picture's red back.
        brush(20, 20, true);
        assertEquals(Color.RED, edited().getPixel(20, 20));
    }

    @Test
    public void autoEraseClearsConnectedSimilarColour() throws Exception {
        open(new Intent().putExtra("image_Uri", writeStripedPicture().toString()));
        eraser.findViewById(R.id.auto_erase).performClick();
        assertEquals(3, ((EraserView) paintView).getMode());
        // Auto erase works at the touched point with no offset; the tap at (10, 50) clears the
        // whole left red area, from (0, 0) to (39, 99), while the blue stripe and the red area
        // beyond it stay.
        touch(viewPoint(10, 50), true);
        assertEquals(0, Color.alpha(edited().getPixel(0, 0)));
        assertEquals(0, Color.alpha(edited().getPixel(39, 99)));
        assertEquals(Color.BLUE, edited().getPixel(50, 50));
        assertEquals(Color.RED, edited().getPixel(80, 50));
    }

    @Test
    public void undoAndRedoStepThroughActions() throws Exception {
        open(new Intent().putExtra("image_Uri", writeStripedPicture().toString()));
        // One lifted stroke is one undo step: undo brings the red back and redo clears it again.
        brush(20, 20, true);
        eraser.findViewById(R.id.undo).performClick();
        assertEquals(Color.RED, edited().getPixel(20, 20));
        eraser.findViewById(R.id.redo).performClick();
        assertEquals(0, Color.alpha(edited().getPixel(20, 20)));
    }

    @Test
    public void saveAppliesPendingStroke() throws Exception {
        open(new Intent().putExtra("image_Uri", writeStripedPicture().toString()));
        // The finger stays down, so the stroke is still pending at save; the file named by the
        // erase_image extra must show it applied, and nothing may stay pending afterwards.
        brush(80, 20, false);
        assertTrue(((EraserView) paintView).isActionPending());
        Intent result = save();
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(result.getStringExtra("erase_image")).getPath());
        assertEquals(0, Color.alpha(saved.getPixel(80, 20)));
        assertFalse(((EraserView) paintView).isActionPending());
    }

    @Test
    public void slidersSetBrushOffsetAndThreshold() throws Exception {
        open(new Intent().putExtra("image_Uri", writeStripedPicture().toString()));
        eraser.findViewById(R.id.brush).performClick();
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.seekbar_layout).getVisibility());
        ((android.widget.SeekBar) eraser.findViewById(R.id.seek)).setProgress(10);
        ((android.widget.SeekBar) eraser.findViewById(R.id.seek_distance)).setProgress(0);
        // seek_distance at 0 changes the offset, so the finger is placed 50 view pixels below the
        // spot rather than 150.
        float[] spot = viewPoint(20, 20);
        touch(new float[]{spot[0], spot[1] + 50}, true);
        // The spot is now 50 view pixels above the finger, and the brush 10 pixels wide.
        assertEquals(0, Color.alpha(edited().getPixel(20, 20)));
        // A pixel four picture rows below the spot must stay red, bounding how far the 10 pixel
        // brush reaches.
        assertEquals(Color.RED, edited().getPixel(20, 24));

        // The threshold button toggles its panel: one click shows it, the next hides it as
        // INVISIBLE rather than GONE.
        eraser.findViewById(R.id.threshold).performClick();
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.Threshold_layout).getVisibility());
        eraser.findViewById(R.id.threshold).performClick();
        assertEquals(View.INVISIBLE, eraser.findViewById(R.id.Threshold_layout).getVisibility());
    }
}
