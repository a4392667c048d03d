// Stand-in for the Google Drive API's SearchableField.
package com.google.android.gms.drive.query;

public class SearchableField {
    /**
     * A plain String key here, unlike Drive, where TITLE is a SearchableMetadataField.
     */
    public static final String TITLE = "title";
}
