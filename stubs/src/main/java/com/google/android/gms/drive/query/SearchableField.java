// Stand-in for the Google Drive API's SearchableField (called as b_2): a is TITLE.
package com.google.android.gms.drive.query;

public class b_2 {
    public static final String a = "title";
}
