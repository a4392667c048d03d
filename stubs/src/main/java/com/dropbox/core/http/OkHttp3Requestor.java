// Stand-in for the Dropbox SDK's shared HTTP requestor (OkHttp3Requestor.INSTANCE); nothing goes
// over the network here.
package com.dropbox.core.http;

public class OkHttp3Requestor {
    public static final OkHttp3Requestor INSTANCE = new OkHttp3Requestor();
}
