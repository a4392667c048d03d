// Stand-in for the Google Drive API's DriveFile: a file opened for reading hands back the bytes it holds, one opened for writing takes new bytes on commit.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveFile {
    public static final int MODE_READ_ONLY = 0x10000000;
    public static final int MODE_WRITE_ONLY = 0x20000000;

    private final File file;

    DriveFile(File file) {
        this.file = file;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object progressListener) {
        try {
            byte[] data = mode == MODE_READ_ONLY ? DriveContents.read(file) : null;
            return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult(new Status(true), new DriveContents(file, data)));
        } catch (IOException e) {
            return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult(new Status(false), null));
        }
    }
}
