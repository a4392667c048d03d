// Stand-in for the Google Drive API's Drive: f is API and b is SCOPE_FILE, given to the
// GoogleApiClient builder. Drive.DriveApi is a_2.h.
package com.google.android.gms.drive;

public class Drive {
    public static final String f = "drive";
    public static final String b = "https://www.googleapis.com/auth/drive.file";
}
