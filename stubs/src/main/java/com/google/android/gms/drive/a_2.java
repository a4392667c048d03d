// Stand-in for the Google Drive API (called as a_2): h is Drive.DriveApi.
package com.google.android.gms.drive;

public class a_2 {
    public static final b_2 h = new b_2();
}
