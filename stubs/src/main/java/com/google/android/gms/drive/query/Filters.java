// Stand-in for the Google Drive API's Filters, which here is the filter as well.
package com.google.android.gms.drive.query;

public class Filters {
    final String field;
    final String value;

    private Filters(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public static Filters eq(String field, String value) {
        return new Filters(field, value);
    }
}
