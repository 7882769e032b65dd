/*
 * Card-source contract plus the elevation multiplier CMERecyclerAdapter applies to cards.
 */
package com.vallanex.webinar;

import androidx.cardview.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;
    int getCount();

    float getBaseElevation();

    CardView getCardViewAt(int position);
}
