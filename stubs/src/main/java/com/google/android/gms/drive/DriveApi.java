// Stand-in for the Google Drive API's DriveApi (called as b_2): the drive is the folder "drive" of
// the app's own storage, holding each file under its title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class b_2 {
    static File folder(GoogleApiClient client) {
        File dir = new File(client.getContext().getFilesDir(), "drive");
        dir.mkdirs();
        return dir;
    }

    /** getRootFolder */
    public e b(GoogleApiClient client) {
        return new e(folder(client));
    }

    /** newDriveContents */
    public PendingResult<a_2> a(GoogleApiClient client) {
        return new PendingResult<a_2>(new a_2(new Status(true), new c_2(null, null)));
    }

    /** getFile */
    public DriveFile a(GoogleApiClient client, DriveId id) {
        return new DriveFile(new File(folder(client), id.a()));
    }

    /** DriveContentsResult: b() getStatus, c() getDriveContents */
    public static class a_2 {
        private final Status status;
        private final c_2 contents;

        a_2(Status status, c_2 contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status b() {
            return status;
        }

        public c_2 c() {
            return contents;
        }
    }

    /** MetadataBufferResult: b() getStatus, c() getMetadataBuffer */
    public static class b_3 {
        private final Status status;
        private final i buffer;

        b_3(Status status, i buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        public Status b() {
            return status;
        }

        public i c() {
            return buffer;
        }
    }
}
