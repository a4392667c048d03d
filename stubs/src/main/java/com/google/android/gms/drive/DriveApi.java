// Stand-in for the Google Drive API's DriveApi: the drive is the folder "drive" of the app's own
// storage, holding each file under its title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

/**
 * Unlike the Drive API, no server is reached: the root folder is the app's files/drive folder,
 * made on first use, and a DriveId is simply the file's title.
 */
public class DriveApi {
    static File folder(GoogleApiClient client) {
        File dir = new File(client.getContext().getFilesDir(), "drive");
        dir.mkdirs();
        return dir;
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(folder(client));
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult(new Status(true), new DriveContents(null, null)));
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(new File(folder(client), id.encodeToString()));
    }

    public static class DriveContentsResult {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static class MetadataBufferResult {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }
}
