// Stand-in for the legacy Places API (play-services-places; not served by any registry): only the members the app calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getAddress();

    CharSequence getName();

    LatLng getLatLng();
}
