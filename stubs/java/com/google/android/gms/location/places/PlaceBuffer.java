// Stand-in for the legacy Places API (play-services-places; not served by any registry): only the members the app calls.
// The places of one lookup by id (see Places).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer implements Result, Releasable {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int index) {
        return places.get(index);
    }

    /**
     * Empty here, whereas the Places buffer frees the data it holds.
     */
    @Override
    public void release() {
    }
}
