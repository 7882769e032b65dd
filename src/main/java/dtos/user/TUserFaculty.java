/*
 * Serializable faculty record of eight string fields, offered with a no-argument constructor and
 * getters only.
 */
package dtos.user;

import java.io.Serializable;

public class TUserFaculty implements Serializable {
    private String degree;
    private String designation;
    private String email;
    private String image;
    private String name;
    private String type;
    private String user;
    private String uuid;

    /**
     * With no setters and no field-setting constructor, each field stays null unless code outside
     * this class, such as a field-based deserializer, fills it.
     */
    public TUserFaculty() {
    }

    public String getName() {
        return name;
    }

    public String getDegree() {
        return degree;
    }

    public String getDesignation() {
        return designation;
    }

    public String getImage() {
        return image;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public String getUser() {
        return user;
    }

    public String getEmail() {
        return email;
    }

}
