package dtos.user;

import dtos.TBase;
import dtos.request.TUserAwardRequest;

import java.io.Serializable;

/**
 * Award as returned to the client. It has exactly the fields of its request form.
 */
public class TUserAward extends TUserAwardRequest implements Serializable {

    /**
     * Puts each argument into the request type's slot of the same meaning (description is the
     * summary, name the title, the issuer's name the issuer); the thumbnail has no slot.
     */
    public TUserAward(String uuid, String name, String description, String year, String month, String thumbnailUrl, TBase issuer) {
        super(description, uuid, name, issuer == null ? null : issuer.getName(), year, month, null);
    }
}
