// Stand-in for the Google Drive API's DriveId: a file of the stand-in drive is known by its title.
package com.google.android.gms.drive;

public class DriveId {
    private final String title;

    DriveId(String title) {
        this.title = title;
    }

    public String encodeToString() {
        return title;
    }

    public static DriveId decodeFromString(String encoded) {
        return new DriveId(encoded);
    }
}
