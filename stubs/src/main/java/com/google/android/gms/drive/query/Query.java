// Stand-in for the Google Drive API's Query: a file matches when it passes every filter. Its
// Builder a_2 has a(filter) addFilter and a() build.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<com.google.android.gms.drive.query.a_2> filters;

    Query(List<com.google.android.gms.drive.query.a_2> filters) {
        this.filters = filters;
    }

    public boolean matches(String title) {
        for (com.google.android.gms.drive.query.a_2 filter : filters) {
            if (b_2.a.equals(filter.field) && !filter.value.equals(title)) {
                return false;
            }
        }
        return true;
    }

    public static class a_2 {
        private final List<com.google.android.gms.drive.query.a_2> filters = new ArrayList<com.google.android.gms.drive.query.a_2>();

        public a_2 a(com.google.android.gms.drive.query.a_2 filter) {
            filters.add(filter);
            return this;
        }

        public Query a() {
            return new Query(filters);
        }
    }
}
