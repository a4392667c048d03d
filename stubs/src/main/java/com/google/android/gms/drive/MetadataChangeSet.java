// Stand-in for the Google Drive API's MetadataChangeSet (called as j); its Builder a_2 has
// b(title) setTitle, a(mimeType) setMimeType and a() build.
package com.google.android.gms.drive;

public class j {
    final String title;
    final String mimeType;

    j(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }

    public static class a_2 {
        private String title;
        private String mimeType;

        public a_2 b(String title) {
            this.title = title;
            return this;
        }

        public a_2 a(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public j a() {
            return new j(title, mimeType);
        }
    }
}
