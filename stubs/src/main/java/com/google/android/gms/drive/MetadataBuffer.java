// Stand-in for the Google Drive API's MetadataBuffer (called as i): b() getCount, b(index) get,
// a() release.
package com.google.android.gms.drive;

import java.util.List;

public class i {
    private final List<h> items;

    i(List<h> items) {
        this.items = items;
    }

    public int b() {
        return items.size();
    }

    public h b(int index) {
        return items.get(index);
    }

    public void a() {
        items.clear();
    }
}
