/*
 * Builds ad requests that register a fixed set of test devices and loads them into an ad view.
 * loadAd is the entry point and asks buildAdRequest for a new request on every call, so no request
 * object is shared between views.
 */
package com.syvedex.calendar.alarm;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {

    /**
     * Builds a fresh request on each call; each addTestDevice(...) adds one fixed test device
     * before build().
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder()
            .addTestDevice("947B22E25767EE0005DEB2518DB8460F")
            .addTestDevice("669693BD1948859C7F8C9BC77AE995F4")
            .addTestDevice("1791613159D2E22EA32C75411656F1A8")
            .addTestDevice("BF10B9BEC8E5B2632761665F7C6424C5")
            .addTestDevice("AA85C6D8F4CB507FE53CF2D323316A74")
            .addTestDevice("36598AF9341E774261CD1E1A0A4C29C6")
            .addTestDevice("0A310952F3EA9D7C6B064BB28CBC63B2")
                .addTestDevice("0F676493520CC9A14FBAEDE6C1D1BE3A")
                .addTestDevice("BF2E94DB01B165A8D475F87C24CB1D02")
                .addTestDevice("878D78332E7108E7AEFD0317A1F2E673")

                .addTestDevice("3AD4A67E06B116FF3618A4320CFC0622")
                .addTestDevice("B4ACA783F557B5D67B64BE39816395B0")

                .addTestDevice("EBCB989F3793A4F1831A66E4233AFF88")
                .build();
    }

    public static void loadAd(AdView adView) {
        // A null view makes the call a no-op instead of throwing, so nothing is built or loaded
        // for it.
        if (adView != null) {
            adView.loadAd(buildAdRequest());
        }
    }
}
