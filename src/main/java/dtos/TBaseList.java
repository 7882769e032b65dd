/*
 * Wraps a list of TBase records read from the JSON key "list"; the list reference given is stored
 * and returned as is.
 */
package dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class TBaseList implements Serializable {

    private final List<TBase> list;

    public TBaseList(@JsonProperty("list") List<TBase> list) {
        this.list = list;
    }

    public List<TBase> getList() {
        return list;
    }
}
