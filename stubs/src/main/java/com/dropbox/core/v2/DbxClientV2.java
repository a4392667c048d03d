// Stand-in for the Dropbox client (DbxClientV2) and its file routes: an upload is
// stored under its path in the folder "dropbox" of the app's own storage and downloaded back from
// there; a path never uploaded fails to download, as on the server.
package com.dropbox.core.v2;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the SDK, the config and token are ignored, nothing goes over the network, and upload and
 * download return no FileMetadata.
 */
public class DbxClientV2 {
    public DbxClientV2(DbxRequestConfig config, String accessToken) {
    }

    public FileRoutes files() {
        return new FileRoutes();
    }

    public static class FileRoutes {
        public Download download(String path) {
            return new Download(path);
        }

        public Upload uploadBuilder(String path) {
            return new Upload(path);
        }
    }

    public static class Upload {
        private final String path;

        Upload(String path) {
            this.path = path;
        }

        /**
         * The mode is ignored; each upload replaces the file.
         */
        public Upload withMode(WriteMode mode) {
            return this;
        }

        /** Replaces what the path held. */
        public void uploadAndFinish(InputStream in) throws IOException {
            File file = fileOf(path);
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        }
    }

    public static class Download {
        private final String path;

        Download(String path) {
            this.path = path;
        }

        public void download(OutputStream out) throws IOException {
            // A path never uploaded throws FileNotFoundException here, not the SDK's
            // DownloadErrorException.
            InputStream in = new FileInputStream(fileOf(path));
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        }
    }

    static File fileOf(String path) throws IOException {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new File(new File(app.getFilesDir(), "dropbox"), path);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
