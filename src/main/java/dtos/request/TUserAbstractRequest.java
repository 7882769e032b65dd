/*
 * Base for user profile requests: subclasses pass summary and uuid to the protected constructor,
 * and the final fields keep those values for the object's lifetime.
 */
package dtos.request;

import java.io.Serializable;

/**
 * Base DTO Request Object for the User Requests
 */
public abstract class TUserAbstractRequest implements Serializable {


    protected final String summary;
    protected final String uuid;

    protected TUserAbstractRequest(String summary, String uuid){
        this.summary=summary;
        this.uuid=uuid;

    }

    public String getUuid() {
        return uuid;
    }

    public String getSummary() {
        return summary;
    }
}
