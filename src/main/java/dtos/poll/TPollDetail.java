/*
 * Pairs a list of polls with a disabled flag; nothing here assigns either field, so both read null
 * unless filled from outside.
 */
package dtos.poll;

import java.io.Serializable;
import java.util.List;

public class TPollDetail implements Serializable {
    private Boolean pollDisabled;

    private List<TPoll> polls;

    public Boolean getPollDisabled() {
        return pollDisabled;
    }

    public List<TPoll> getPolls() {
        return polls;
    }


}
