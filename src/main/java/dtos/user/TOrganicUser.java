/*
 * Holds an immutable record of nine user fields that Jackson reads through the annotated
 * constructor, binding each JSON property to the argument of the same name. Every value, including
 * educations, employments and therapeutics, is a plain string, so any structure inside them is
 * left for the caller to parse. Unlike most types here, it does not implement Serializable.
 */
package dtos.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TOrganicUser {
    /**
     * The parameter order (city first) differs from the field and assignment order (therapeutics
     * first). Jackson matches by property name, but a direct caller must follow the parameter
     * order.
     */
    public TOrganicUser(@JsonProperty("city") String city, @JsonProperty("educations") String educations,
                        @JsonProperty("employments") String employments, @JsonProperty("firstName") String firstName,
                        @JsonProperty("lastName") String lastName, @JsonProperty("medicalNumber") String medicalNumber,
                        @JsonProperty("phoneNumber") String phoneNumber, @JsonProperty("therapeutics") String therapeutics,
                        @JsonProperty("email") String email) {
        this.therapeutics = therapeutics;
        this.city = city;
        this.educations = educations;
        this.employments = employments;
        this.firstName = firstName;
        this.lastName = lastName;
        this.medicalNumber = medicalNumber;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    /**
     * The fields are declared after the constructor; being final, each is set exactly once, there.
     */
    private final String therapeutics;
    private final String city;
    private final String educations;
    private final String employments;
    private final String firstName;
    private final String lastName;
    private final String medicalNumber;
    private final String phoneNumber;
    private final String email;

    public String getCity() {
        return city;
    }

    public String getEducations() {
        return educations;
    }

    public String getEmployments() {
        return employments;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMedicalNumber() {
        return medicalNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getTherapeutics() {
        return therapeutics;
    }

    public String getEmail() {
        return email;
    }
}
