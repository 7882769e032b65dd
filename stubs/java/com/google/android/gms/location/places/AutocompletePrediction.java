// Stand-in for the legacy Places API (play-services-places; not served by any registry): only the members the app calls.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    String getPlaceId();

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getSecondaryText(CharacterStyle matchStyle);
}
