/*
 * Read-only content of one information widget; every field is filled by the parser and returned
 * unchanged, null when absent.
 */
package dtos.infocenter;

import com.vallanex.newinfocenter.InformationFormWidget;

import java.io.Serializable;

/**
 * Info center widget with text, an image, a link button and an optional second button that opens
 * the request-information form.
 */
public class TInformationWidget implements Serializable {

    private String id;
    private String title;
    private String textContent;
    private String imageUrl;
    private String buttonLabel;
    /**
     * Applies only to the first button; no field here gives the second button an address.
     */
    private String buttonLink;
    private String button2Label;
    /**
     * Nested form definition, null when the response carries none.
     */
    private InformationFormWidget form;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public String getButton2Label() {
        return button2Label;
    }

    public InformationFormWidget getForm() {
        return form;
    }
}
