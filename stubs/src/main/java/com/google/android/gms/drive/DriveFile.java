// Stand-in for the Google Drive API's DriveFile: a(client, mode, listener) is open; a file opened
// for reading hands back the bytes it holds, one opened for writing takes new bytes on commit.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveFile {
    public static final int MODE_READ_ONLY = 0x10000000;

    private final File file;

    DriveFile(File file) {
        this.file = file;
    }

    public PendingResult<b_2.a_2> a(GoogleApiClient client, int mode, Object progressListener) {
        try {
            byte[] data = mode == MODE_READ_ONLY ? c_2.read(file) : null;
            return new PendingResult<b_2.a_2>(new b_2.a_2(new Status(true), new c_2(file, data)));
        } catch (IOException e) {
            return new PendingResult<b_2.a_2>(new b_2.a_2(new Status(false), null));
        }
    }
}
