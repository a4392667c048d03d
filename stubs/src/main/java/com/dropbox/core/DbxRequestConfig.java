// Stand-in for the Dropbox SDK's request configuration (DbxRequestConfig): newBuilder(userAgent),
// withHttpRequestor and build; nothing goes over the network here.
package com.dropbox.core;

import com.dropbox.core.http.OkHttp3Requestor;

public class DbxRequestConfig {
    public static Builder newBuilder(String userAgent) {
        return new Builder();
    }

    public static class Builder {
        public Builder withHttpRequestor(OkHttp3Requestor requestor) {
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig();
        }
    }
}
