// Stand-in for the Dropbox SDK's Auth (sign-in): no account can be reached here, so starting the
// sign-in grants a token at once, handed back by getOAuth2Token as the SDK does after its round trip.
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
    private static String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = "local-" + appKey;
    }

    public static String getOAuth2Token() {
        return token;
    }
}
