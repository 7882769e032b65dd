package dtos.user;

import dtos.request.TUserMemberShipRequest;

import java.io.Serializable;

/**
 * Adds no fields or behaviour; each argument goes to the request type's slot of the same meaning
 * (name is the association, type the position, the dates the start and end years); id, code,
 * documentUrl and approved have no slot.
 */
public class TUserMembership extends TUserMemberShipRequest implements Serializable {
    public TUserMembership(String id, String name, String type, String code, String startDate, String endDate, String documentUrl, String uuid, Boolean approved) {
        super(null, uuid, name, type, startDate, null, endDate, null, null);
    }
}
