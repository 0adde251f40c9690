/*
 * Hosts the ViewPager of the main tabs, saving the selected tab in AppPrefs, and the inline ad
 * area that AdHost calls can show, hide or mark as loading. Each creation starts an AdWaterfall
 * run over ReflectiveAdsBridge with a new empty bundle.
 */
package com.calvetix.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import app.core.AdHost;
import app.core.AdWaterfall;
import app.core.AppPrefs;
import app.core.MainPagerAdapter;
import app.core.ReflectiveAdsBridge;

/**
 * The main screen: local videos, favourites, search and settings in a ViewPager, and the inline
 * ad under them.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ActionBarActivity implements AdHost {

    private View adContainer;
    private View adControls;
    private View adLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adContainer = findViewById(R.id.root);
        adControls = findViewById(R.id.ad_close);
        adLoading = findViewById(R.id.ad_loading);
        adControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inline ad is the fragment held in R.id.root; closing removes it, then hides
                // the controls, the container and the loading view.
                Fragment ad = getSupportFragmentManager().findFragmentById(R.id.root);
                if (ad != null) {
                    getSupportFragmentManager().beginTransaction().remove(ad).commit();
                }
                hideAdControls();
            }
        });

        final AppPrefs prefs = new AppPrefs(this);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only saves the tab; nothing in this activity restores it.
                prefs.setActiveTab(position);
            }
        });

        // Runs on every onCreate, so recreating the activity, for example on rotation, starts a
        // new run.
        new AdWaterfall(new ReflectiveAdsBridge()).start(this, new Bundle());
    }

    @Override
    public void showAdControls() {
        adControls.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAdControls() {
        adControls.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        // Hiding the controls also stops the loading indicator, so a closed ad leaves nothing
        // shown.
        setLoading(false);
    }

    @Override
    public void setLoading(boolean loading) {
        adLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyAdAdded() {
        // The container shows only once an ad has been added; hideAdControls hides it again.
        adContainer.setVisibility(View.VISIBLE);
    }
}
