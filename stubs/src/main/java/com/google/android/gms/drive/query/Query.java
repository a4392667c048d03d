// Stand-in for the Google Drive API's Query and its Builder: a file matches when it passes every
// filter.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Filters> filters;

    Query(List<Filters> filters) {
        this.filters = filters;
    }

    public boolean matches(String title) {
        for (Filters filter : filters) {
            if (SearchableField.TITLE.equals(filter.field) && !filter.value.equals(title)) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final List<Filters> filters = new ArrayList<Filters>();

        public Builder addFilter(Filters filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
