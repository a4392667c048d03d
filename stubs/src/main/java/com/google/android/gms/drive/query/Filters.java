// Stand-in for the Google Drive API's Filters (called as a_2), which here is the filter as well:
// a(field, value) is Filters.eq.
package com.google.android.gms.drive.query;

public class a_2 {
    final String field;
    final String value;

    private a_2(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public static a_2 a(String field, String value) {
        return new a_2(field, value);
    }
}
