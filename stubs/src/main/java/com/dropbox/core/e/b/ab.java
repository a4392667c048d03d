// Stand-in for the Dropbox SDK's WriteMode (called as e.b.ab); b is OVERWRITE, the only mode used.
package com.dropbox.core.e.b;

public class ab {
    public static final ab b = new ab();
}
