/*
 * Keeps one Dropbox API client for the whole process. initClient must run before getClient, which
 * throws IllegalStateException until then, and later initClient calls are ignored even when they
 * pass a different token.
 */
package com.syvedex.calendar.alarm;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientHolder {

	/**
	 * Sent as the user agent of every request made by the client built in initClient.
	 */
	private static String userAgent = "koreacalendar/1.2";
    private static DbxClientV2 client;


    public static DbxClientV2 getClient() {
        // Use this to access the client object.
        if (client != null) {
            return client;
        } else {
            throw new IllegalStateException("Client not initialized.");
        }
    }

    public static void initClient(String accessToken) {
        // Initialize the client object with the user's token.
        if (client == null) {
        	DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(userAgent).withHttpRequestor(OkHttp3Requestor.INSTANCE).build();
            client = new DbxClientV2(requestConfig, accessToken);
        }
    }

}
