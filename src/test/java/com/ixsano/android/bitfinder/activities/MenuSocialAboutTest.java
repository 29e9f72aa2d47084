/*
 * Tests the secondary screens. The settings entry is checked from the options menu of four
 * activities, and SettingsActivity must define its five preference keys. The social screen's rate,
 * share and buy buttons are checked, as are the about screen's version and upgrade buttons.
 * Billing state is checked as it moves from unknown to unpaid or paid and switches ads. Intents
 * are observed through the shadow activity's started-activity queue, and messages through logs and
 * toasts.
 */
package com.ixsano.android.bitfinder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsano.android.bitfinder.AppTest;
import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.utils.Billing;
import com.ixsano.android.bitfinder.utils.FitbitDevice;
import com.ixsano.android.bitfinder.utils.iab.IabHelper;
import com.ixsano.android.bitfinder.utils.iab.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Settings from the options menu, the social screen, about and upgrade. */
public class MenuSocialAboutTest extends AppTest {

    @Test
    public void optionsMenuOpensTheSettingsWithTheirFiveKeys() {
        radioOn();
        // The same intent is reused for every screen by changing only its class. DetailActivity is
        // among the screens and is given the device extra.
        Intent intent = new Intent().putExtra(BitFinderApplication.EXTRA_DEVICE,
                new FitbitDevice(device("E2:9A:4B:00:00:02", "Versa")));
        for (Class<? extends Activity> screen : new Class[] {MainActivity.class, MapsActivity.class,
                SocialActivity.class, DetailActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
            // clickMenuItem returns true only when the menu item is handled, and the handler must
            // start SettingsActivity.
            assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
            assertEquals(SettingsActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        for (String key : new String[] {SettingsActivity.PREF_NOTIFICATIONS, SettingsActivity.PREF_SOUND,
                SettingsActivity.PREF_TRACKING, SettingsActivity.PREF_EXPERIMENTAL_SOUND, SettingsActivity.PREF_LEGACY}) {
            assertNotNull(key, settings.findPreference(key));
        }
    }

    @Test
    public void socialButtonsRateShareAndBuy() {
        SocialActivity social = Robolectric.setupActivity(SocialActivity.class);
        // With no activity registered for the market intent, the rate button starts nothing and
        // only logs "Can't rate app".
        tap(social.findViewById(R.id.rate_app_button));
        assertNull(shadowOf(social).getNextStartedActivity());
        assertTrue(logs("BitFinderApplication").contains("Can't rate app"));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        // After a resolver is registered for the market URI, the same tap starts an activity with
        // that exact URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        tap(social.findViewById(R.id.rate_app_button));
        assertEquals(market.getData(), shadowOf(social).getNextStartedActivity().getData());

        tap(social.findViewById(R.id.share_button));
        Intent chooser = shadowOf(social).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so the subject, plain text and HTML text are
        // read from the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.i_found_my_fitbit_with_bit_finder), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.i_found_my_fitbit_with_bit_finder_extra), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_HTML_TEXT).startsWith("<p>"));

        tap(social.findViewById(R.id.buy_from_amazon));
        // The buy button starts a view intent for a fixed web search URL.
        assertEquals("https://www.amazon.com/s?k=fitbit", shadowOf(social).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndUpgradesEndInTheBillingToast() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        LinearLayout buttons = about.findViewById(R.id.upgrade_buttons);
        // One upgrade button exists for each SKU in Billing.SKUS.
        assertEquals(Billing.SKUS.length, buttons.getChildCount());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // The toast record is reset before each tap, so each check sees only the toast from
            // that button. Every button ends in the same billing-unavailable error.
            ShadowToast.reset();
            tap(buttons.getChildAt(i));
            assertEquals("Billing Error: Billing Unavailable", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void billingIsUnknownThenUnpaidOrPaidAndDrivesTheAds() {
        // isPaid is null until the main looper runs the billing setup. With no owned purchases it
        // then settles to FALSE, and ads are shown.
        Billing unpaid = Billing.initialize(app, false, null);
        assertNull(unpaid.isPaid());
        idle();
        assertEquals(Boolean.FALSE, unpaid.isPaid());
        assertTrue(Billing.getShowAds());

        // The premium purchase is added to the owned list before the second initialize, so that
        // setup finds it, reports TRUE and turns ads off.
        IabHelper.OWNED_PURCHASES.add(new Purchase(Billing.BITFINDER_PREMIUM_SKU, 0));
        Billing paid = Billing.initialize(app, false, null);
        idle();
        assertEquals(Boolean.TRUE, paid.isPaid());
        assertFalse(Billing.getShowAds());
    }
}
