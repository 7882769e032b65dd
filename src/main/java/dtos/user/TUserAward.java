package dtos.user;

import dtos.TBase;
import dtos.request.TUserAwardRequest;

import java.io.Serializable;

/**
 * Award as returned to the client. It has exactly the fields of its request form.
 */
public class TUserAward extends TUserAwardRequest implements Serializable {

    /**
     * Passes every argument on to the request type without changes.
     */
    public TUserAward(String uuid, String name, String description, String year, String month, String thumbnailUrl, TBase issuer) {
        super(uuid, name, description, year, month, thumbnailUrl, issuer);
    }
}
