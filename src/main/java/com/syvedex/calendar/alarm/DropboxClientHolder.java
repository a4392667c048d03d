package com.syvedex.calendar.alarm;

public class DropboxClientHolder {

	private static String userAgent = "koreacalendar/1.2";
    private static com.dropbox.core.e.a_2 client;


    /**
     * initClient must run first; otherwise this throws.
     */
    public static com.dropbox.core.e.a_2 getClient() {
        // Use this to access the client object.
        if (client != null) {
            return client;
        } else {
            throw new IllegalStateException("Client not initialized.");
        }
    }

    /**
     * Only the first token takes effect; later calls keep the existing client.
     */
    public static void initClient(String accessToken) {
        // Initialize the client object with the user's token.
        if (client == null) {
        	com.dropbox.core.i requestConfig = com.dropbox.core.i.a(userAgent).a(com.dropbox.core.a.b_2.c).a();
            client = new com.dropbox.core.e.a_2(requestConfig, accessToken);
        }
    }

}
