/*
 * Robolectric tests that open CutActivty on a 200 by 200 one-colour picture, trace on its crop
 * view with synthetic touch events, and press done. Each test starts a server through Host. Each
 * then checks the PNG written to .temp/background.png, the next started activity and the latest
 * toast. Together they cover inside and outside cuts, a trace never lifted, a cut of clear pixels,
 * a failed write, a missing trace and reset.
 */
package com.qualaro.editoreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CutActivtyTest {

    private StandInServer server;
    private CutActivty cut;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        // Every test begins with a red picture; a test that needs another colour opens a second
        // activity.
        cut = open(Color.RED);
    }

    private static CutActivty open(int colour) throws Exception {
        File picture = new File(Host.externalFile("Pictures"), "picture.png");
        Intent intent = new Intent().putExtra("image_Uri",
                Host.writePicture(picture, 200, 200, colour, colour).toString());
        return Robolectric.buildActivity(CutActivty.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Traces a 120-pixel square from (corner, corner) in picture pixels, leaving the finger down.
     */
    private View traceSquare(float corner) {
        RelativeLayout cropLayout = cut.findViewById(R.id.crop_it);
        // The crop view is taken to be the last child of the crop layout.
        View cropView = cropLayout.getChildAt(cropLayout.getChildCount() - 1);
        long down = SystemClock.uptimeMillis();
        // Offsets from the corner run clockwise from the middle of the top edge round to the
        // middle of the left edge, so the finger stops 60 pixels below where it went down.
        float[][] trace = {{60, 0}, {120, 0}, {120, 60}, {120, 120}, {60, 120}, {0, 120}, {0, 60}};
        cropView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, corner, corner, 0));
        for (float[] point : trace) {
            cropView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, corner + point[0], corner + point[1], 0));
        }
        return cropView;
    }

    /**
     * Traces the square and lifts the finger at the given point.
     */
    private void traceSquare(float corner, float endX, float endY) {
        long down = SystemClock.uptimeMillis();
        traceSquare(corner).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, endX, endY, 0));
    }

    private Bitmap pressDone() throws Exception {
        cut.findViewById(R.id.done).performClick();
        Host.settle(1500);
        return BitmapFactory.decodeFile(Host.externalFile(".temp/background.png").getPath());
    }

    @Test
    public void closedTraceKeepsInsideAndOpensEditor() throws Exception {
        // Lifting at (104, 104), about 5.7 pixels from the first point at (100, 100), closes the
        // trace, so the inside is kept.
        traceSquare(100, 104, 104);
        Bitmap saved = pressDone();
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertEquals(255, Color.alpha(centre));
        assertEquals(Color.RED, centre);
        // The corner lies outside the square and is mostly transparent.
        assertTrue(Color.alpha(saved.getPixel(0, 0)) < 32);
        Intent editor = shadowOf(cut).getNextStartedActivity();
        assertEquals(EditingActivty.class.getName(), editor.getComponent().getClassName());
        assertEquals("file://" + Host.externalFile(".temp/background.png").getPath(), editor.getStringExtra("image_Uri"));
        assertTrue(cut.isFinishing());
    }

    @Test
    public void openTraceKeepsOutside() throws Exception {
        // The lift at (100, 300) is 200 pixels from the start, so the trace counts as open and the
        // outside is kept.
        traceSquare(100, 100, 300);
        Bitmap saved = pressDone();
        assertEquals(0, Color.alpha(saved.getPixel(160, 160)));
        int outside = saved.getPixel(50, 160);
        assertTrue(Color.alpha(outside) > 200);
        assertEquals(255, Color.red(outside));
    }

    @Test
    public void doneWhileStillTracingCutsNoWedgeFromTheCorner() throws Exception {
        // Without a lift, the closing point is never appended and the inside flag stays false from
        // the down event.
        traceSquare(100);
        Bitmap saved = pressDone();
        assertEquals(0, Color.alpha(saved.getPixel(160, 160)));
        // (60, 80) lies outside the traced square and stays opaque.
        assertTrue(Color.alpha(saved.getPixel(60, 80)) > 240);
    }

    @Test
    @Config(qualifiers = "w640dp-h900dp")
    public void cutOfClearPartStillOpensEditor() throws Exception {
        cut = open(Color.TRANSPARENT);
        // A cut that holds only transparent pixels is still saved and still hands over to the
        // editor.
        traceSquare(160, 164, 164);
        Bitmap saved = pressDone();
        assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        assertEquals(EditingActivty.class.getName(), shadowOf(cut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsavedCutStaysOpen() throws Exception {
        // A directory at the output path makes writing the PNG fail.
        assertTrue(Host.externalFile(".temp/background.png").mkdirs());
        traceSquare(100, 104, 104);
        pressDone();
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cut).getNextStartedActivity());
        assertFalse(cut.isFinishing());
    }

    @Test
    public void doneWithoutTraceAsksForOne() throws Exception {
        cut.findViewById(R.id.done).performClick();
        Host.settle(1500);
        assertEquals("please Crop it", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cut).getNextStartedActivity());
    }

    @Test
    public void resetClearsTraceAndCloseHidesHint() {
        traceSquare(100, 104, 104);
        cut.findViewById(R.id.reset).performClick();
        assertEquals(0, CropView.points.size());
        // CloseView is the button and closeView the hint it hides; the two ids differ only in
        // case.
        cut.findViewById(R.id.CloseView).performClick();
        assertEquals(View.INVISIBLE, cut.findViewById(R.id.closeView).getVisibility());
    }
}
