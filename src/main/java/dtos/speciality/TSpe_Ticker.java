package dtos.speciality;

import dtos.TBase;

import java.io.Serializable;

/**
 * One ticker line of a speciality page, parsed with Gson: the post's uuid and its headline as
 * name.
 */
public class TSpe_Ticker extends TBase implements Serializable {

}
