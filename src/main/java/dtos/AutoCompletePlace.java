/*
 * Holds one place suggestion as an id plus a primary and a secondary text part, each with a getter
 * and a setter; toString joins the two text parts into one display line.
 */
package dtos;

public class AutoCompletePlace {

    String placeId;
    String pacePrimary;
    String paceSecondary;

    public AutoCompletePlace(String placeId, String pacePrimary, String paceSecondary) {
        this.placeId = placeId;
        this.pacePrimary = pacePrimary;
        this.paceSecondary = paceSecondary;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPacePrimary() {
        return pacePrimary;
    }

    public void setPacePrimary(String pacePrimary) {
        this.pacePrimary = pacePrimary;
    }

    public String getPaceSecondary() {
        return paceSecondary;
    }

    public void setPaceSecondary(String paceSecondary) {
        this.paceSecondary = paceSecondary;
    }

    @Override
    public String toString() {
        // A secondary part that is null or empty is dropped, so ("Paris", "") prints "Paris" and
        // ("Paris", "France") prints "Paris, France".
        if (getPaceSecondary()==null || getPaceSecondary().isEmpty())
            return getPacePrimary();

        return getPacePrimary() + ", " + getPaceSecondary();
    }
}
