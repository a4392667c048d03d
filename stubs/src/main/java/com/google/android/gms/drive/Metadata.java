// Stand-in for the Google Drive API's Metadata (called as h) of a file in the stand-in drive:
// b() getTitle, c() isFolder, d() isTrashed (nothing is ever trashed here), a() getDriveId.
package com.google.android.gms.drive;

import java.io.File;

public class h {
    private final File file;

    h(File file) {
        this.file = file;
    }

    public String b() {
        return file.getName();
    }

    public boolean c() {
        return file.isDirectory();
    }

    public boolean d() {
        return false;
    }

    public DriveId a() {
        return new DriveId(file.getName());
    }
}
