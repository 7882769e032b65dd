/*
 * The overload is picked at compile time inside each request's accept, so a new request type needs
 * a new overload here plus an accept that calls it, and every Visitor must then implement it.
 */
package dtos.request;

import dtos.user.TUserLocationRequest;

/**
 * One overload per profile-section request type (see Visitable).
 */
public interface Visitor {

    void visit(TUserAddressRequest request, String context);

    void visit(TUserAwardRequest request, String context);

    void visit(TUserContactRequest request, String context);

    void visit(TUserCouncilRequest request, String context);

    void visit(TUserEducationRequest request, String context);

    void visit(TUserEmploymentRequest request, String context);

    void visit(TUserMemberShipRequest request, String context);

    void visit(TUserLocationRequest request, String context);
}
