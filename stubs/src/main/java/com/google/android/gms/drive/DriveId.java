// Stand-in for the Google Drive API's DriveId: a file of the stand-in drive is known by its title;
// a() is encodeToString, a(String) decodeFromString.
package com.google.android.gms.drive;

public class DriveId {
    private final String title;

    DriveId(String title) {
        this.title = title;
    }

    public String a() {
        return title;
    }

    public static DriveId a(String encoded) {
        return new DriveId(encoded);
    }
}
