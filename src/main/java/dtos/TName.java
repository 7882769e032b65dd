/*
 * Carries one name string that Jackson can bind through the annotated constructor, while the empty
 * constructor and setter let other code build or fill it afterwards.
 */
package dtos;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Root of the named DTOs (TBase, TNameCount); also used on its own, e.g. as the city of an
 * institute.
 */
public class TName implements Serializable {

    private String name;

    public TName() {

    }

    public TName(@JsonProperty("name") String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
