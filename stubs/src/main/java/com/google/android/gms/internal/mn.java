// Stand-in for the Google Mobile Ads SDK's internal ad-request data (the SDK is not served); it
// keeps what the request builder was given. No ad is ever fetched.
package com.google.android.gms.internal;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class mn {
    /** The emulator's test-device id. */
    public static final String a = "B3EEABB8EE11C2BE770B684D95219ECB";

    final List<String> testDevices;
    final List<String> keywords;
    final Map<Class<?>, Bundle> extras;

    public mn(a_2 builder) {
        testDevices = new ArrayList<String>(builder.testDevices);
        keywords = new ArrayList<String>(builder.keywords);
        extras = new HashMap<Class<?>, Bundle>(builder.extras);
    }

    /** The request builder behind AdRequest.Builder. */
    public static class a_2 {
        final List<String> testDevices = new ArrayList<String>();
        final List<String> keywords = new ArrayList<String>();
        final Map<Class<?>, Bundle> extras = new HashMap<Class<?>, Bundle>();
        int gender;
        Location location;
        Date birthday;
        boolean childDirected;
        boolean forFamilies;
        boolean emulatorLiveAds;

        /** addTestDevice */
        public void b(String deviceId) {
            testDevices.add(deviceId);
        }

        public void a(int gender) {
            this.gender = gender;
        }

        public void a(Location location) {
            this.location = location;
        }

        public void a(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
        }

        /** the emulator asked for live ads: it is no longer a test device */
        public void c(String deviceId) {
            emulatorLiveAds = testDevices.remove(deviceId);
        }

        public void a(String keyword) {
            keywords.add(keyword);
        }

        public void a(Date birthday) {
            this.birthday = birthday;
        }

        public void a(boolean childDirected) {
            this.childDirected = childDirected;
        }

        public void b(boolean forFamilies) {
            this.forFamilies = forFamilies;
        }
    }
}
