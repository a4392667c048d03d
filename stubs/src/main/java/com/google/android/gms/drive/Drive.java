// Stand-in for the Google Drive API's Drive: API and SCOPE_FILE are given to the GoogleApiClient
// builder; DriveApi reaches the stand-in drive.
package com.google.android.gms.drive;

public class Drive {
    public static final String API = "drive";
    public static final String SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";
    public static final DriveApi DriveApi = new DriveApi();
}
