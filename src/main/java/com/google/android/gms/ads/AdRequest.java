package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.mn;

import java.util.Date;

/**
 * Specifies parameters for fetching an ad, built with a {@link Builder}.
 */
public final class AdRequest {
    /**
     * Identifier for the emulator used as a test device, taken from mn.
     */
    public static final String DEVICE_ID_EMULATOR = mn.a;
    private final mn b;

    private AdRequest(Builder builder) {
        // The builder's internal state is wrapped once here; later builder calls do not reach this
        // request through this class.
        b = new mn(builder.a);
    }

    /**
     * Returns the internal request used to load an ad.
     */
    public mn a() {
        return b;
    }

    public static final class Builder {
        /**
         * Every setter forwards to this internal builder and returns the same Builder for
         * chaining.
         */
        private final mn.a_2 a = new mn.a_2();

        /**
         * Constructs a {@code Builder} that already treats the emulator as a test device.
         */
        public Builder() {
            a.b(AdRequest.DEVICE_ID_EMULATOR);
        }

        /**
         * Sets the user's gender.
         */
        public Builder setGender(int gender) {
            a.a(gender);
            return this;
        }

        /**
         * Sets the location to include in the request.
         */
        public Builder setLocation(Location location) {
            a.a(location);
            return this;
        }

        /**
         * Adds an extras bundle for the given adapter class. For the AdMob adapter with
         * "_emulatorLiveAds" set, the emulator is also passed to the internal builder's c().
         */
        public Builder addNetworkExtrasBundle(Class<? extends com.google.android.gms.ads.mediation.MediationAdapter> networkExtras, Bundle
                bundle) {
            a.a(networkExtras, bundle);

            // Throws if bundle is null, since getBoolean is called on it after forwarding.
            if (networkExtras.equals(AdMobAdapter.class) && bundle.getBoolean("_emulatorLiveAds")) {
                // Only this adapter with the flag set passes the emulator identifier to c().
                a.c(AdRequest.DEVICE_ID_EMULATOR);
            }
            return this;
        }

        public Builder a(String string) {
            a.a(string);
            return this;
        }

        /**
         * Sets the user's birthday for the request.
         */
        public Builder setBirthday(Date date) {
            a.a(date);
            return this;
        }

        public Builder a(boolean value) {
            a.a(value);
            return this;
        }

        /**
         * Builds an {@code AdRequest} object based on the state of the {@code AdRequest.Builder}.
         */
        public AdRequest build() {
            // Each call makes a new request from the builder's current state.
            return new AdRequest(this);
        }

        /**
         * Adds a device ID to be treated as a test device.
         *
         * @param testDeviceId Test device hash ID or emulator ID.
         */
        public Builder addTestDevice(String testDeviceId) {
            a.b(testDeviceId);
            return this;
        }

        public Builder b(boolean value) {
            a.b(value);
            return this;
        }
    }
}
