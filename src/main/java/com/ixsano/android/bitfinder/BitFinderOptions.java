/*
 * Reads interstitial-ad settings and a URL from Firebase Remote Config, backed by XML defaults,
 * and decides when an interstitial should show. One may show while fewer than interstitial_max
 * have been shown and a random draw below interstitial_modulus comes out zero. The shown count
 * lives only in this object, so a caller must call incrementNumInterstitialAdsDisplayed after each
 * interstitial it shows.
 */
package com.ixsano.android.bitfinder;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Random;

public class BitFinderOptions {

    private int numInterstitialAdsDisplayed = 0;
    private final Random random;
    FirebaseRemoteConfig remoteConfig;

    public BitFinderOptions()
    {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // fetch returns a Task that completes later, so the values read just after it are the
        // defaults or earlier activated values.
        remoteConfig.fetch();
        // The seed is fixed here, so the sequence of draws is the same for every object built with
        // the same seed.
        random = new Random(getInterstitialSeed());
    }

    public int getInterstitialMax()
    {
        return (int)remoteConfig.getLong("interstitial_max");
    }

    public int getInterstitialSeed(){
       return (int)remoteConfig.getLong("interstitial_seed");
    }

    public String getAmazonUrl(){
        return remoteConfig.getString("amazon_url");
    }

    public int getNumInterstitialAdsDisplayed() {
        return numInterstitialAdsDisplayed;
    }

    public int getInterstitialModulus() {
        return (int)remoteConfig.getLong("interstitial_modulus");
    }

    public boolean isShowInterstitial()
    {
        // For example, with max 3, two shown and modulus 4, this returns true with chance 1 in 4.
        // The modulus must be positive, or nextInt throws IllegalArgumentException.
        return (numInterstitialAdsDisplayed < getInterstitialMax())
                && (random.nextInt(getInterstitialModulus()) == 0);
    }

    public void incrementNumInterstitialAdsDisplayed() {
        numInterstitialAdsDisplayed += 1;
    }
}
