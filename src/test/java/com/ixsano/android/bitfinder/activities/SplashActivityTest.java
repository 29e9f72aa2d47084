/*
 * Robolectric tests of SplashActivity for the three states of the Google Play services package,
 * which installPlayServices puts into the shadow PackageManager. With a signed package, the splash
 * starts MainActivity and finishes. With no package, an error dialog shows, and cancelling it
 * finishes the splash without starting anything. With an unsigned package, a "not supported" toast
 * shows and the splash finishes. Each test sets the package state before building the activity,
 * because the results are already there once setup returns.
 */
package com.ixsano.android.bitfinder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.ixsano.android.bitfinder.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash screen checks for Google Play services. */
public class SplashActivityTest extends AppTest {

    private void installPlayServices(boolean signed) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        // A null signature array makes the availability check treat the package as not genuine,
        // while any non-empty array lets it pass.
        info.signatures = signed ? new Signature[] {new Signature("0102")} : null;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void playServicesPresentOpensTheList() {
        installPlayServices(true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void playServicesMissingOffersTheResolutionAndCancelClosesTheSplash() {
        // Nothing is installed, so the check finds the package missing, which the user can
        // resolve, so a dialog is offered instead of a toast.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
        dialog.cancel();
        idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void playServicesNotGenuineIsNotSupported() {
        installPlayServices(false);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("This device is not supported.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
