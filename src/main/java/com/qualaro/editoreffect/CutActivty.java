/*
 * Lets the user trace a region on a picture scaled to the screen, cuts that region out with a
 * feathered edge, and passes the result to EditingActivty. onCreate decodes the image given as the
 * "image_Uri" extra, scales it into static sourceBitmap and places a CropView over it. The done
 * button posts cropRunnable; applyCrop masks sourceBitmap with CropView's static points and shows
 * the trimmed cut in imageView. saveImage then posts openEditorRunnable, which captures the root
 * layout as a PNG and opens the editor. Each step is posted 500 ms apart on the main thread, so
 * the screen can update between them.
 */
package com.qualaro.editoreffect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mehdi.sakout.fancybuttons.FancyButton;

public class CutActivty extends AppCompatActivity
{
    CropView cropView;
    Uri backgroundUri;
    ImageView showView;
    ImageView imageView;
    RelativeLayout cropLayout;
    FancyButton resetButton;
    RelativeLayout closeLayout;
    ImageButton closeButton;
    private InterstitialAd interstitialAd;
    FancyButton doneButton;
    android.app.ProgressDialog progressDialog;
    Uri imageUri;
    ImageButton drawButton;
    RelativeLayout rootLayout;
    int screenWidth;
    int screenHeight;
    /**
     * Posted from the done button after the progress dialog is shown; the delay lets the dialog
     * appear before the masking work blocks the main thread.
     */
    private Runnable cropRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            applyCrop();
        }
    };

    /**
     * Shrinks the bitmap to the box around pixels whose ARGB value is not 0. A transparent pixel
     * with any colour bits set still counts as content. A bitmap with no content comes back as it
     * is.
     */
    static public Bitmap trimBitmap(Bitmap bitmap)
    {

        // Color.TRANSPARENT is 0, so only fully zero pixels count as empty.
        int transparent = Color.TRANSPARENT;

        int imgHeight = bitmap.getHeight();
        int imgWidth = bitmap.getWidth();

        //get top
        int top;
        // If no row has content, top ends at imgHeight; the same happens to each scan, which the
        // check below relies on.
        for (top = 0; top < imgHeight; top++)
        {
            boolean hasContent = false;
            for (int x = 0; x < imgWidth; x++)
            {
                if (bitmap.getPixel(x, top) != transparent)
                {
                    hasContent = true;
                    break;
                }
            }
            if (hasContent)
            {
                break;
            }
        }

        //get bottom
        int bottom;
        for (bottom = imgHeight - 1; bottom >= 0; bottom--)
        {
            boolean hasContent = false;

            for (int x = 0; x < imgWidth; x++)
            {
                if (bitmap.getPixel(x, bottom) != transparent)
                {
                    hasContent = true;
                    break;
                }
            }
            if (hasContent)
            {
                break;
            }
        }

        //get left
        int left;
        for (left = 0; left < imgWidth; left++)
        {
            boolean hasContent = false;

            for (int y = 0; y < imgHeight; y++)
            {
                if (bitmap.getPixel(left, y) != transparent)
                {
                    hasContent = true;
                    break;
                }
            }
            if (hasContent)
            {
                break;
            }
        }

        //get right
        int right;
        for (right = imgWidth - 1; right >= 0; right--)
        {
            boolean hasContent = false;

            for (int y = 0; y < imgHeight; y++)
            {
                if (bitmap.getPixel(right, y) != transparent)
                {
                    hasContent = true;
                    break;
                }
            }
            if (hasContent)
            {
                break;
            }
        }

        // An empty bitmap leaves left at imgWidth and right at -1, so right is below left and the
        // crop is skipped; for a 100x50 empty bitmap, right is -1 and left is 100.
        if (right < left)
        {
            return bitmap;
        }
        // The crop box comes from the four scans. Right and bottom are the last column and row with
        // content, so both are kept.
        bitmap = Bitmap.createBitmap(bitmap, left, top, (right - left + 1), (bottom - top + 1));

        return bitmap;
    }

    /**
     * Errors from deletion are swallowed, so a partly cleared cache is left as it is.
     */
    public static void clearCache(Context context)
    {
        try
        {
            deleteRecursive(context.getCacheDir());
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Deletes children depth first and stops at the first failed delete, returning false; a null
     * path or one that is neither file nor directory also gives false.
     */
    static public boolean deleteRecursive(File fileOrDirectory)
    {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
        {
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                {
                    return false;
                }
            return fileOrDirectory.delete();
        }
        else if (fileOrDirectory != null && fileOrDirectory.isFile())
        {
            return fileOrDirectory.delete();
        }
        return false;
    }

    // resize and scale the image
    protected Bitmap scaleBitmap(Bitmap image, int maxWidth, int maxHeight)
    {
        int resizedWidth = image.getWidth();
        int resizedHeight = image.getHeight();
        if (resizedHeight != maxHeight || resizedWidth != maxWidth)
        {
            float widthRatio = (float) maxWidth / resizedWidth;
            float heightRatio = (float) maxHeight / resizedHeight;
            float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
            resizedWidth *= ratio;
            resizedHeight *= ratio;
        }

        return Bitmap.createScaledBitmap(image, resizedWidth, resizedHeight, true);
    }

    // apply the crop to source
    protected void applyCrop()
    {
        rootLayout.setVisibility(View.VISIBLE);
        if (CropView.points.size() == 0)
        {
            // With no traced points the dialog is dismissed here, because saveImage and
            // openEditorRunnable, which normally dismiss it, are not reached.
            Toast.makeText(this, "please Crop it", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
        else
        {
            applyMask(CropView.isKeepInside());
            saveImage();
        }
    }

    /**
     * Draws the traced polygon, filled and blurred by a radius of 40 px, as an alpha mask on a
     * screen-sized canvas, then draws sourceBitmap over it at 0,0. So CropView's points must be in
     * the same coordinates as sourceBitmap's top-left corner. SRC_IN keeps source pixels where the
     * mask has alpha, SRC_OUT keeps them where it has none, so the blur softens the cut edge
     * either way.
     */
    protected void applyMask(boolean keepInsideSelection)
    {
        Bitmap mutableBitmap = Bitmap.createBitmap(screenWidth, screenHeight, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(mutableBitmap);
        Paint maskPaint = new Paint();
        maskPaint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        maskPaint.setAntiAlias(true);

        Path path = new Path();
        path.moveTo(CropView.points.get(0).x, CropView.points.get(0).y);
        for (int i = 0; i < CropView.points.size(); i++)
        {
            path.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);
        }

        canvas.drawPath(path, maskPaint);

        if (keepInsideSelection)
        {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        else
        {
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        canvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);
        // Trimming drops the transparent border of the screen-sized canvas, so the view shows only
        // the cut.
        imageView.setImageBitmap(trimBitmap(mutableBitmap));
    }

    /**
     * Clears the shown cut and swaps in a fresh CropView sized to sourceBitmap, which drops any
     * traced selection.
     */
    protected void resetCrop()
    {
        imageView.setImageBitmap(null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        layoutParams.height = sourceBitmap.getHeight();
        layoutParams.width = sourceBitmap.getWidth();
        cropLayout.setLayoutParams(layoutParams);
        cropLayout.removeView(cropView);
        cropView = new CropView(this, sourceBitmap);
        cropLayout.addView(cropView);
    }

    protected void saveBitmap(Bitmap bitmap)
    {
        // Writes to a fixed name under a hidden folder in external storage, so each save replaces
        // the last one.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File tempDirectory = new File(path + "/.temp/");
        tempDirectory.mkdirs();
        File cropped = new File(tempDirectory, "background.png");
        // Cleared when writing fails, so the editor is not opened on a missing or stale file.
        backgroundUri = Uri.fromFile(cropped);
        try
        {
            FileOutputStream crop_file = new FileOutputStream(cropped);
            // PNG is lossless, so the quality value of 100 has no effect, and PNG keeps the
            // transparency the mask left.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, crop_file);
            crop_file.flush();
            crop_file.close();
        }
        catch (Exception error)
        {
            error.printStackTrace();
            backgroundUri = null;
        }
    }

    protected Bitmap captureLayout()
    {
        // Stays null when capture fails. saveBitmap then fails on the null bitmap inside its try,
        // which clears backgroundUri and makes the runnable show its error toast.
        Bitmap bitmap = null;
        try
        {
            // create a bitmap screenshot of current layout view
            RelativeLayout screenView = findViewById(R.id.rootRelative);
            // The transparent background makes everything around the cut image come out
            // transparent in the saved PNG.
            screenView.setBackgroundColor(Color.TRANSPARENT);
            // Uses the measured size, so the root layout must have been laid out, as it is by the
            // time this runnable runs.
            bitmap = Bitmap.createBitmap(screenView.getMeasuredWidth(), screenView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screenView.draw(canvas);
        }
        catch (Exception ignored)
        {
        }

        return bitmap;
    }

    /**
     * Runs 500 ms after applyCrop, which lets the view with the new cut be drawn before the layout
     * is captured.
     */
    private Runnable openEditorRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bitmap image = captureLayout();
            saveBitmap(image);
            if (backgroundUri == null)
            {
                Toast.makeText(CutActivty.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            Intent intentToEdit = new Intent(CutActivty.this, EditingActivty.class);
            intentToEdit.putExtra("image_Uri", backgroundUri.toString());
            startActivity(intentToEdit);
            imageView.setImageBitmap(null);
            progressDialog.dismiss();
            // The activity finishes right after starting the editor, so the cut screen is not kept
            // on the back stack.
            doneButton.setVisibility(View.VISIBLE);
            finish();
        }
    };

    /**
     * Static so CropView and the other methods share the scaled image that every crop and reset
     * works from.
     */
    static Bitmap sourceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // hide the action bar
        getSupportActionBar().hide();

        setContentView(R.layout.crop_view);

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError)
            {
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // The interstitial is shown as soon as it loads, whatever the user is doing on
                // this screen.
                interstitialAd.show();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad)
            {

            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
            }

            @Override
            public void onAdClicked(Ad ad)
            {
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();

        cropLayout = findViewById(R.id.crop_it);
        resetButton = findViewById(R.id.reset);
        doneButton = findViewById(R.id.done);
        closeLayout = findViewById(R.id.closeView);
        closeButton = findViewById(R.id.CloseView);
        showView = findViewById(R.id.show);
        imageView = findViewById(R.id.our_image);

        // hide the root layout on activity start
        rootLayout = findViewById(R.id.rootRelative);
        // Stays invisible until applyCrop makes it visible.
        rootLayout.setVisibility(View.INVISIBLE);

        // intiialize screen height and width
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // target size for the scaled image, a little smaller than the screen
        float density = getResources().getDisplayMetrics().density;
        // The side margin is one density unit and the bottom margin sixty. On a 1080x2160 screen
        // with density 3, that gives 3 and 180, so the image is fitted into 1077x1980.
        int sideMargin = (int) density;
        int imageMargin = (int) (density * 60);

        int cropWidth = screenWidth - sideMargin;
        int cropHeight = screenHeight - imageMargin;

        // The extra must hold a URI string; the content resolver opens it, so content and file
        // URIs both work.
        imageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));

        InputStream imageStream = null;
        try
        {
            imageStream = this.getContentResolver().openInputStream(imageUri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        // create a bitmap and scale the image to get screen rez.
        sourceBitmap = BitmapFactory.decodeStream(imageStream);
        // Checked before closing the stream or using the size, so an image that cannot be opened
        // ends the activity at once.
        if (sourceBitmap == null)
        {
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try
        {
            imageStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        sourceBitmap = scaleBitmap(sourceBitmap, cropWidth, cropHeight);

        // The crop area is sized to the scaled bitmap, so touch points on CropView match bitmap
        // pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        layoutParams.height = sourceBitmap.getHeight();
        layoutParams.width = sourceBitmap.getWidth();
        cropLayout.setLayoutParams(layoutParams);

        cropView = new CropView(this, sourceBitmap);
        cropLayout.addView(cropView);

        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetCrop();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeLayout.setVisibility(View.INVISIBLE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progressDialog = android.app.ProgressDialog.show(CutActivty.this, "Please Wait", "Image is saving");
                new Handler().postDelayed(cropRunnable, 500);
            }
        });

        // Replaces the CropView added above with a new one built the same way, leaving a single
        // fresh CropView in the layout.
        resetCrop();

        drawButton = findViewById(R.id.draw_on_image);
        drawButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(CutActivty.this, "Draw on Image ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Deletes the app's cache directory each time this activity is destroyed; the saved PNG
        // lives in external storage and is not touched.
        clearCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    protected void saveImage()
    {
        // The same 500 ms delay gives the layout a frame to show the masked result before it is
        // captured.
        new Handler().postDelayed(openEditorRunnable, 500);
    }
}
