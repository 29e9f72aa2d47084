/*
 * Offers three buttons: open a store page from the app options, rate the app in a marketplace, and
 * share a text through a chooser. ButterKnife binds the buttons and routes their clicks to the
 * annotated methods. Each handler first tracks a UX event, and any exception is reported so a
 * click never crashes the screen.
 */
package com.ixsano.android.bitfinder.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;

/**
 * Connection failures from a Google API client are only logged.
 */
public class SocialActivity extends AbstractMenuActivity implements GoogleApiClient.OnConnectionFailedListener{

    @BindView(R.id.rate_app_button) Button btnRateApp;
    @BindView(R.id.share_button) Button btnShare;
    @BindView(R.id.buy_from_amazon) Button btnBuyAFitbit;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("SocialActivity", "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);

        // Has to run after setContentView so the bound button ids exist in the inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.buy_from_amazon)
    public void buyOnAmazon(View view) {
        try {
            BitFinderApplication bitfinderApplication = BitFinderApplication.getInstance(this);
            bitfinderApplication.trackUxEvent("Buy on Amazon");

            // The target URL comes from the application's options object, and the page opens in
            // whichever app handles ACTION_VIEW for it.
            Uri uri = Uri.parse(bitfinderApplication.getBitFinderOptions().getAmazonUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);

            startActivity(intent);
        } catch (Exception e) {
            BitFinderApplication.report(e);
        }
    }

    @OnClick(R.id.rate_app_button)
    public void rateApp(View view) {
        try {
            BitFinderApplication.getInstance(this).trackUxEvent("Rate App");

            // The market: scheme points at this app's own package page in an installed marketplace
            // app.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager pkgManager = getPackageManager();
            // Checking for a handler first avoids ActivityNotFoundException on devices without a
            // marketplace; in that case only a log line is written.
            List<ResolveInfo> activities = pkgManager.queryIntentActivities(intent, 0);

            if (activities.size() > 0) //Device has marketplace
                startActivity(intent);
            else
                BitFinderApplication.log("Can't rate app");
        } catch (Exception e) {
            BitFinderApplication.report(e);
        }
    }


    @OnClick(R.id.share_button)
    public void shareApp(View view) {
        try {
            BitFinderApplication bitfinderApplication = BitFinderApplication.getInstance(this);
            bitfinderApplication.trackUxEvent("Share Button");

            // The plain type plus both plain and HTML text extras lets each receiving app use the
            // form it supports.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            Resources res = getResources();

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    res.getString(R.string.i_found_my_fitbit_with_bit_finder));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    res.getString(R.string.i_found_my_fitbit_with_bit_finder_extra));

            String html = res.getString(R.string.i_found_my_fitbit_with_bit_finder_extra_html);
            sharingIntent.putExtra(Intent.EXTRA_HTML_TEXT, html);

            // createChooser always shows the app picker rather than going straight to a remembered
            // default.
            startActivity(Intent.createChooser(sharingIntent,
                    res.getString(R.string.i_found_my_fitbit)));
        } catch (Exception e) {
            BitFinderApplication.report(e);
        }
    }


}
