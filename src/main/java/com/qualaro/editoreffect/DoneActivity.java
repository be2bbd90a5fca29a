package com.qualaro.editoreffect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.o;
import com.facebook.ads.q;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Shows the saved image and offers share, folder and home actions. Expects the "imageToShare-uri"
 * extra as a filesystem path.
 */
public class DoneActivity extends Activity {
    /**
     * Set in setupViews and never cleared here, so it keeps the last instance after it finishes.
     */
    public static Activity instance;
    ImageView shareImageView;
    FancyButton shareButton;
    FancyButton folderButton;
    FancyButton homeButton;
    private o interstitialAd;

    private void setupViews() {
        setContentView(R.layout.activity_final);
        instance = this;
        shareImageView = findViewById(R.id.share_image);
        InputStream imageStream = null;
        Bitmap bmpReceive = null;
        try {
            imageStream = this.getContentResolver().openInputStream(Uri.parse("file://" + Uri.parse(getIntent().getStringExtra("imageToShare-uri"))));
            bmpReceive = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If decoding fails, the view keeps whatever image the layout gave it.
        if (bmpReceive != null) {
            shareImageView.setImageBitmap(bmpReceive);
        }
        shareButton = findViewById(R.id.share);
        folderButton = findViewById(R.id.folder_folder);
        homeButton = findViewById(R.id.home);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolder();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goHome runs directly only when c() is false. Otherwise leaving relies on the
                // listener's c callback, which calls goHome.
                if (interstitialAd.c()) {
                    interstitialAd.d();
                } else {
                    goHome();
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    protected void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri imageUri = Uri.fromFile(new File(getIntent().getStringExtra("imageToShare-uri")));
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, "Echo Mirror Magic");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Created by Echo Mirror Magic App");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/" + getPackageName().toString());
        // setFlags replaces all flags, so it must come before addFlags for both grants to stay
        // set.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Echo Mirror Magic"));
    }

    protected void openFolder() {
        // Finishes any open FolderActivity first so only the new one stays on the back stack.
        if (FolderActivity.currentActivity != null) {
            FolderActivity.currentActivity.finish();
        }
        Intent intentToFolder = new Intent(DoneActivity.this, FolderActivity.class);
        startActivity(intentToFolder);
        finish();
    }

    protected void goHome() {
        if (FolderActivity.currentActivity != null) {
            FolderActivity.currentActivity.finish();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity, and goHome also closes an open FolderActivity.
        super.onBackPressed();
        goHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new o(this, "YOUR_PLACEMENT_ID");
        q interstitialAdListener = new q() {

            @Override
            public void a(com.facebook.ads.b ad, com.facebook.ads.d adError) {
            }

            @Override
            public void a(com.facebook.ads.b ad) {

            }

            @Override
            public void b(com.facebook.ads.b ad) {

            }

            @Override
            public void c(com.facebook.ads.b ad) {
                goHome();
            }

            @Override
            public void d(com.facebook.ads.b ad) {

            }

            @Override
            public void e(com.facebook.ads.b ad) {

            }
        };
        interstitialAd.a(interstitialAdListener);
        interstitialAd.a();
        // Must follow the interstitialAd assignment, because the home button handler uses it.
        setupViews();
    }
}
