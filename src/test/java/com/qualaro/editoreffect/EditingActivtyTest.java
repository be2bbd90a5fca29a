/*
 * Robolectric tests of EditingActivty, each launched on a 100 by 60 picture at
 * .temp/background.png; the pixel checks rely on its left side being red and its right side blue.
 * They press the editor's buttons and check which frames are visible, which copies are mirrored,
 * the flip icon, the saved composition and the activity it opens, and the back dialog. They also
 * cover bundled and downloaded backgrounds, and panning and pinch zoom read back from screen
 * captures. A server started through Host supplies downloads; one test swaps it for a server over
 * an empty directory, and another goes offline.
 */
package com.qualaro.editoreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EditingActivtyTest {

    /**
     * Frame containers in button order: index i belongs to frame button i + 1, so frame9 shows
     * index 8.
     */
    private static final int[] FRAME_LAYOUTS = {R.id.First_Frame, R.id.Second_Frame, R.id.Third_Frame,
            R.id.Fourth_Frame, R.id.Five_Frame, R.id.Sixth_Frame, R.id.Seven_Frame, R.id.Eight_Frame,
            R.id.Nine_Frame, R.id.Ten_Frame, R.id.Leven_Frame, R.id.Twelve_Frame, R.id.First_13,
            R.id.First_14, R.id.First_15, R.id.First_16, R.id.First_17, R.id.First_18, R.id.First_19,
            R.id.First_20, R.id.First_21};

    private StandInServer server;
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        File picture = Host.externalFile(".temp/background.png");
        intent = new Intent().putExtra("image_Uri", Host.writePicture(picture, 100, 60, Color.RED, Color.BLUE).toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private EditingActivty launch() {
        return Robolectric.buildActivity(EditingActivty.class, intent).setup().get();
    }

    private static Bitmap shown(EditingActivty editor, int viewId) {
        // Assumes the view holds a BitmapDrawable; any other drawable makes the cast fail.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(viewId)).getDrawable()).getBitmap();
    }

    private static int drawableRes(View view) {
        ImageView image = (ImageView) view;
        // The resource id the drawable was loaded from, as Robolectric records it.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mirrorFramesShowCopiesAndRememberBadges() {
        EditingActivty editor = launch();
        View frames = editor.findViewById(R.id.Frames_Scroll);
        // The mirror button toggles the frames strip: visible now, invisible after the second
        // press below.
        editor.findViewById(R.id.mirror).performClick();
        assertEquals(View.VISIBLE, frames.getVisibility());
        editor.findViewById(R.id.frame9).performClick();
        // Picking frame 9 leaves its container as the only visible one.
        for (int i = 0; i < FRAME_LAYOUTS.length; i++) {
            assertEquals(i == 8 ? View.VISIBLE : View.GONE, editor.findViewById(FRAME_LAYOUTS[i]).getVisibility());
        }
        assertEquals(Color.RED, shown(editor, R.id.imagef9_1).getPixel(0, 0));
        // The first copy shows the picture as it is and the fourth shows it mirrored, so the blue
        // right side appears at its left edge.
        assertEquals(Color.BLUE, shown(editor, R.id.imagef9_4).getPixel(0, 0));

        editor.findViewById(R.id.frame13).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.First_13).getVisibility());
        // Opening frame 13 records 13 under mirror13 in the Mirror preferences.
        assertEquals(13, editor.getSharedPreferences("Mirror", Context.MODE_PRIVATE).getInt("mirror13", 0));
        editor.findViewById(R.id.mirror).performClick();
        assertEquals(View.INVISIBLE, frames.getVisibility());

        EditingActivty next = launch();
        // A fresh editor reads that record: frame 13's button has lost its drawable, while frame
        // 14, never opened, keeps one.
        assertNull(((ImageButton) next.findViewById(R.id.frame13)).getDrawable());
        assertTrue(((ImageButton) next.findViewById(R.id.frame14)).getDrawable() != null);
    }

    @Test
    public void flipMirrorsEveryFrameAndSwapsIcon() {
        EditingActivty editor = launch();
        ImageButton flip = editor.findViewById(R.id.flip);
        flip.performClick();
        // One flip mirrors every copy, so the first copy of frame 1 now starts blue and the
        // mirrored fourth copy of frame 9 starts red.
        assertEquals(Color.BLUE, shown(editor, R.id.imagef1_1).getPixel(0, 0));
        assertEquals(Color.RED, shown(editor, R.id.imagef9_4).getPixel(0, 0));
        assertEquals(R.drawable.swap2, drawableRes(flip));
        flip.performClick();
        // The second flip restores the first orientation, checked here on the last frame.
        assertEquals(Color.RED, shown(editor, R.id.imagef21_5).getPixel(0, 0));
        assertEquals(R.drawable.swap, drawableRes(flip));
        // The seventh tool click loads a full-screen ad, which never fills; the flip carries on.
        for (int i = 0; i < 5; i++) {
            flip.performClick();
        }
        // Seven presses in all is an odd count, so the copies end mirrored.
        assertEquals(Color.BLUE, shown(editor, R.id.imagef1_1).getPixel(0, 0));
    }

    @Test
    public void saveWritesCompositionAndOpensDone() throws Exception {
        EditingActivty editor = launch();
        editor.findViewById(R.id.save).performClick();
        Host.settle(1500);
        // Exactly one file, named Echo followed by digits, is written in the Echo Mirror Magic
        // folder.
        File[] saved = Host.externalFile("Echo Mirror Magic").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Echo\\d+\\.png"));
        Bitmap composition = BitmapFactory.decodeFile(saved[0].getPath());
        View root = editor.findViewById(R.id.rootRelative);
        // The composition is captured at the root layout's width.
        assertEquals(root.getWidth(), composition.getWidth());
        // The first copy of frame 1 sits at (5, 0), 100 by 100, with the picture centred in it.
        assertEquals(Color.RED, composition.getPixel(20, 50));
        assertEquals(Color.BLUE, composition.getPixel(90, 50));
        Intent done = shadowOf(editor).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
        // The editor passes the saved file's path, not a URI, to DoneActivity and then finishes.
        assertEquals(saved[0].getPath(), done.getStringExtra("imageToShare-uri"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void failedSaveKeepsEditorOpen() throws Exception {
        // A plain file where the output folder belongs makes the save fail.
        assertTrue(Host.externalFile("Echo Mirror Magic").createNewFile());
        EditingActivty editor = launch();
        editor.findViewById(R.id.save).performClick();
        Host.settle(1500);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        EditingActivty editor = launch();
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No closes the dialog and keeps the editor open; yes on a second dialog finishes it.
        dialog.findViewById(R.id.dialogButton_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonyes).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backgroundsBundledAndDownloaded() throws Exception {
        EditingActivty editor = launch();
        View strip = editor.findViewById(R.id.backgrounds);
        editor.findViewById(R.id.backgrond_button).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        ImageView background = editor.findViewById(R.id.background);
        // bg11 is shown before any choice; the second thumbnail switches to bg1.
        assertEquals(R.drawable.bg11, drawableRes(background));
        editor.findViewById(R.id.backgrond2).performClick();
        assertEquals(R.drawable.bg1, drawableRes(background));

        ImageView thumbnail = editor.findViewById(R.id.backgrond18);
        // Clicking thumbnail 18 downloads its picture from the server into
        // Cut_Paste_Photo_Editor/background18.jpg.
        thumbnail.performClick();
        Host.settle(1000);
        assertEquals("Download Over", ShadowToast.getTextOfLatestToast());
        File file = Host.externalFile("Cut_Paste_Photo_Editor/background18.jpg");
        assertTrue(file.isFile());
        int expected = BitmapFactory.decodeFile(file.getPath()).getPixel(5, 5);
        // The pixel at (5, 5) of the saved file and of the thumbnail's source bitmap must match,
        // which shows the thumbnail uses the downloaded picture.
        assertEquals(expected, ((RoundedDrawable) thumbnail.getDrawable()).getSourceBitmap().getPixel(5, 5));
        // A second click on the downloaded thumbnail sets it as the background.
        thumbnail.performClick();
        assertEquals(expected, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5));
        editor.findViewById(R.id.backgrond_button).performClick();
        assertEquals(View.INVISIBLE, strip.getVisibility());
    }

    @Test
    public void backgroundDownloadFailsOrNeedsNetwork() throws Exception {
        server.stop();
        // A server over an empty temporary directory has no background to send, so the download of
        // thumbnail 20 fails and leaves no file.
        server = new StandInServer(Files.createTempDirectory("empty").toFile());
        server.start();
        EditingActivty editor = launch();
        editor.findViewById(R.id.backgrond20).performClick();
        Host.settle(1000);
        assertEquals("Download failed Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.externalFile("Cut_Paste_Photo_Editor/background20.jpg").exists());

        // With the network off, clicking thumbnail 21 asks for a connection.
        Host.offline();
        editor.findViewById(R.id.backgrond21).performClick();
        assertEquals("Please Connect to Internet", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The length of the run of pure blue pixels on row y, and where it starts.
     */
    private static int[] blueRun(Bitmap bitmap, int y) {
        int start = -1;
        int length = 0;
        // length counts every pure blue pixel on the row, so it is a run length only while those
        // pixels are contiguous, as they are for one picture.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, y) == Color.BLUE) {
                if (start < 0) {
                    start = x;
                }
                length++;
            }
        }
        return new int[]{start, length};
    }

    private static MotionEvent twoFingers(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count 2, no meta or button state, precision 1 on both axes, and zero device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @Config(qualifiers = "w640dp-h900dp")
    public void dragPansAndPinchZooms() {
        EditingActivty editor = launch();
        View zoomView = editor.findViewById(R.id.zoomView);
        // Before any touch the blue half starts at x = 55 on row 50.
        assertEquals(55, blueRun(editor.captureScreen(), 50)[0]);
        long down = SystemClock.uptimeMillis();
        zoomView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Dragging by (+100, +30) moves the picture the same amount: blue now starts at 55 + 100 =
        // 155 on row 80 and stays 50 pixels wide, unscaled.
        zoomView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 150, 80, 0));
        zoomView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 150, 80, 0));
        int[] moved = blueRun(editor.captureScreen(), 80);
        assertEquals(155, moved[0]);
        assertEquals(50, moved[1]);
        // Past the right limit the picture stops, and the next drag moves it from where it stopped.
        drag(zoomView, down + 1000, 50, 550);
        int stopped = blueRun(editor.captureScreen(), 80)[0];
        // Dragging back 30 pixels moves the picture from where it stopped, not from where the
        // 500-pixel drag would have taken it.
        drag(zoomView, down + 2000, 300, 270);
        assertEquals(stopped - 30, blueRun(editor.captureScreen(), 80)[0]);
        editor.findViewById(R.id.close_zoom_pan).performClick();
        assertNotEquals(View.VISIBLE, editor.findViewById(R.id.ZoomPan_Layout).getVisibility());

        EditingActivty zoomed = launch();
        zoomView = zoomed.findViewById(R.id.zoomView);
        down = SystemClock.uptimeMillis() + 1000;
        zoomView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 40, 0));
        // The second finger, pointer index 1, lands at x = 60, 40 pixels from the first.
        zoomView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 60, 40));
        // The fingers spread from 40 to 60 pixels apart, a factor of 1.5, so the 50-pixel blue
        // half becomes about 75 wide.
        zoomView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 10, 70, 40));
        zoomView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 70, 40));
        int[] scaled = blueRun(zoomed.captureScreen(), 60);
        assertEquals(75, scaled[1], 2);
        // Zooming also moves where the blue half starts.
        assertNotEquals(55, scaled[0]);
        // The finger left down drags the zoomed picture on.
        zoomView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 30, 40, 0));
        zoomView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 30, 40, 0));
        int[] dragged = blueRun(zoomed.captureScreen(), 60);
        assertEquals(scaled[1], dragged[1]);
        // Finger 0 was last at x = 10 and moves to 30, so the picture shifts 20 pixels at the same
        // size.
        assertEquals(scaled[0] + 20, dragged[0]);
    }

    /**
     * Moves one finger along row 80 from fromX to toX and lifts it.
     */
    private static void drag(View zoomView, long down, float fromX, float toX) {
        zoomView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 80, 0));
        // A single move jumps straight to toX, so the whole distance arrives in one step.
        zoomView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, toX, 80, 0));
        zoomView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, toX, 80, 0));
    }
}
