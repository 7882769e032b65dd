/*
 * Records one past search term with a numeric id and a checked flag; only the flag has a setter,
 * and the empty constructor leaves term null and uuid 0.
 */
package dtos;

import java.io.Serializable;

public class TSearchHistory implements Serializable {

    private boolean checked;
    private String term;
    private long uuid;

    public TSearchHistory() {
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public long getUuid() {
        return uuid;
    }

    public String getTerm() {
        return term;
    }

}
