/*
 * Adds state and country names to TBase's uuid and name; the empty constructor leaves every field
 * null for the JSON parser to fill.
 */
package dtos.user;

import dtos.TBase;

import java.io.Serializable;

/**
 * City from /cities: uuid and name, with its state and country. Not the same class as
 * dtos.infocenter.TCity (a city name with a count).
 */
public class TCity extends TBase implements Serializable {

    private String state;
    private String country;

    public TCity() {

    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }
}
