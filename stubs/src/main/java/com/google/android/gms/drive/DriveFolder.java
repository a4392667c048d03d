// Stand-in for the Google Drive API's DriveFolder (called as e): a(client, query) is
// queryChildren, a(client, changeSet, contents) is createFile (kept under its title).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class e {
    private final File dir;

    e(File dir) {
        this.dir = dir;
    }

    public PendingResult<b_2.b_3> a(GoogleApiClient client, Query query) {
        List<h> found = new ArrayList<h>();
        for (File file : dir.listFiles()) {
            if (query.matches(file.getName())) {
                found.add(new h(file));
            }
        }
        return new PendingResult<b_2.b_3>(new b_2.b_3(new Status(true), new i(found)));
    }

    public PendingResult<a_2> a(GoogleApiClient client, j changeSet, c_2 contents) {
        return new PendingResult<a_2>(new a_2(contents.save(new File(dir, changeSet.title))));
    }

    /** DriveFileResult: b() getStatus */
    public static class a_2 {
        private final Status status;

        a_2(Status status) {
            this.status = status;
        }

        public Status b() {
            return status;
        }
    }
}
