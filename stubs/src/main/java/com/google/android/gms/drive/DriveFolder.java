// Stand-in for the Google Drive API's DriveFolder: createFile keeps the file under its title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DriveFolder {
    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<Metadata>();
        for (File file : dir.listFiles()) {
            if (query.matches(file.getName())) {
                found.add(new Metadata(file));
            }
        }
        return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(new Status(true), new MetadataBuffer(found)));
    }

    /**
     * A second file with the same title replaces the first, whereas Drive keeps both; the MIME
     * type is ignored.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        return new PendingResult<DriveFileResult>(new DriveFileResult(contents.save(new File(dir, changeSet.title))));
    }

    public static class DriveFileResult {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
