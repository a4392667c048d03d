// Stand-in for the Google Drive API's MetadataBuffer.
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    public void release() {
        items.clear();
    }
}
