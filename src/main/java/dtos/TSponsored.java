/*
 * Holds a post's sponsorship label read-only; nothing here assigns tag, so it keeps whatever
 * deserialization put in, null included.
 */
package dtos;

import java.io.Serializable;

/**
 * Sponsorship of a post; tag is the label shown on the card (callers fall back to "Sponsored"
 * when it is empty).
 */
public class TSponsored implements Serializable {

    private String tag;

    public String getTag() {
        return tag;
    }
}
