package dtos.user;

import dtos.request.TUserMemberShipRequest;

import java.io.Serializable;

/**
 * Adds no fields or behaviour; it passes all nine arguments to the request type unchanged, in the
 * same order.
 */
public class TUserMembership extends TUserMemberShipRequest implements Serializable {
    public TUserMembership(String id, String name, String type, String code, String startDate, String endDate, String documentUrl, String uuid, Boolean approved) {
        super(id, name, type, code, startDate, endDate, documentUrl, uuid, approved);
    }
}
