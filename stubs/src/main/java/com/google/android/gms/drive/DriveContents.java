// Stand-in for the Google Drive API's DriveContents: getInputStream gives the bytes the file held
// when opened; commit writes what was written to getOutputStream.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes are held in memory and reach the file only on commit or createFile; unlike the Drive API,
 * commit ignores the metadata change set and discard does nothing.
 */
public class DriveContents {
    private final File file;
    private final byte[] data;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    DriveContents(File file, byte[] data) {
        this.file = file;
        this.data = data;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void discard(GoogleApiClient client) {
    }

    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        return new PendingResult<Status>(save(file));
    }

    Status save(File target) {
        try {
            FileOutputStream fileOut = new FileOutputStream(target);
            try {
                fileOut.write(out.toByteArray());
            } finally {
                fileOut.close();
            }
            return new Status(true);
        } catch (IOException e) {
            return new Status(false);
        }
    }

    static byte[] read(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }
}
