// Stand-in for the Dropbox SDK's WriteMode; OVERWRITE is the only mode used.
package com.dropbox.core.v2.files;

public class WriteMode {
    public static final WriteMode OVERWRITE = new WriteMode();
}
