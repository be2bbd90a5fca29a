package com.qualaro.editoreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchShowsButtonsAndFillsMoreApps() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Gallery", ((Button) home.findViewById(R.id.btn_gallary)).getText().toString());
        assertEquals("My Work", ((Button) home.findViewById(R.id.btn_albume)).getText().toString());
        assertEquals("Rate", ((Button) home.findViewById(R.id.btn_rate)).getText().toString());
        assertNotNull(home.getSupportActionBar().getCustomView());
        Host.settle(1500);
        GridView grid = home.findViewById(R.id.app_grid1);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void rateOpensStorePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_rate).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.qualaro.editoreffect", intent.getDataString());
    }
}
