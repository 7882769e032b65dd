// Stand-in for the legacy Places API (play-services-places; not served by any registry): only the members the app calls.
// The stand-in never reaches Google, so every buffer is empty.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class PlaceBuffer implements Result, Releasable {

    private final Status status;

    PlaceBuffer(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** The buffer is empty, so every index is out of bounds. */
    public Place get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
    }

    @Override
    public void release() {
    }
}
