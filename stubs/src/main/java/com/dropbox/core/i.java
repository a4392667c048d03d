// Stand-in for the Dropbox SDK's request configuration (DbxRequestConfig, called as i): newBuilder
// a(userAgent), withHttpRequestor a(requestor) and build a(); nothing goes over the network here.
package com.dropbox.core;

public class i {
    public static i a(String userAgent) {
        return new i();
    }

    public i a(com.dropbox.core.a.b_2 requestor) {
        return this;
    }

    public i a() {
        return this;
    }
}
