/*
 * Holds an immutable association: a name, uuid, abbreviation, thumbnail URL, a city as a TBase and
 * a free-form type string. Unlike TOrganisation, it neither extends TBase nor implements
 * Serializable and keeps its own uuid and name. Its constructor carries no JSON annotations.
 */
package dtos.user;

import dtos.TBase;

public class TProfileAssociation {
    private final TBase city;
    private final String name;
    private final String thumbnailUrl;
    private final String abbreviation;
    private final String uuid;
    private final String type;

    /**
     * City is the first argument and type the last, and all six are stored unchanged.
     */
    public TProfileAssociation(TBase city, String name, String thumbnailUrl, String abbreviation, String uuid, String type) {
        this.city = city;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.abbreviation = abbreviation;
        this.uuid = uuid;
        this.type = type;
    }

    public TBase getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }
}
