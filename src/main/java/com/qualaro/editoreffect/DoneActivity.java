/*
 * Shows a finished image from the file path in the "imageToShare-uri" extra and offers sharing it,
 * opening FolderActivity, or going home. onCreate starts loading an interstitial before building
 * the views. The home button shows that ad when it is ready, and its dismissal leads to goHome.
 * openFolder and goHome both finish the FolderActivity held in FolderActivity.currentActivity, if
 * any, before this activity finishes.
 */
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import mehdi.sakout.fancybuttons.FancyButton;

public class DoneActivity extends Activity {
    public static Activity instance;
    ImageView shareImageView;
    FancyButton shareButton;
    FancyButton folderButton;
    FancyButton homeButton;
    private InterstitialAd interstitialAd;

    private void setupViews() {
        setContentView(R.layout.activity_final);
        // Keeps a static handle to this screen so other code can reach the current instance.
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
        // A missing or undecodable file leaves the image view empty instead of failing.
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
                // goHome runs directly only when no ad has loaded. Otherwise leaving relies on the
                // listener's onInterstitialDismissed, which calls goHome.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    goHome();
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    protected void shareImage() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The same path extra is wrapped as a file URI for the share target.
        Uri imageUri = Uri.fromFile(new File(getIntent().getStringExtra("imageToShare-uri")));
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, "Echo Mirror Magic");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Created by Echo Mirror Magic App");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/" + getPackageName());
        // setFlags replaces any earlier flags with read permission, and addFlags then adds write
        // permission on top.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Echo Mirror Magic"));
    }

    protected void openFolder() {
        // Finishing the old FolderActivity first means only the one started here remains open.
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
        // super finishes this activity; goHome then also closes any open FolderActivity.
        super.onBackPressed();
        goHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                goHome();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        // Loading starts before the views are built, so the ad may be ready by the time home is
        // pressed.
        interstitialAd.loadAd();
        setupViews();
    }
}
