// Stand-in for the Google Drive API's Metadata of a file in the stand-in drive (nothing is ever
// trashed here).
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {
    private final File file;

    Metadata(File file) {
        this.file = file;
    }

    public String getTitle() {
        return file.getName();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public boolean isTrashed() {
        return false;
    }

    public DriveId getDriveId() {
        return new DriveId(file.getName());
    }
}
