/*
 * Info center plus the managing TUser, which is exposed through a getter only.
 */
package dtos.infocenter;

import dtos.user.TUser;

import java.io.Serializable;

public class TInfoCenterWithManager extends TInfocenter implements Serializable {
    private TUser manager;

    public TUser getManager() {
        return manager;
    }
}
