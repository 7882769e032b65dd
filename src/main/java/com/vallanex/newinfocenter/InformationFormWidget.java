/*
 * Serializable holder for an information-form widget's settings: the message shown after a
 * successful submit, the submit button's text and the field names.
 */
package com.vallanex.newinfocenter;

import java.io.Serializable;

public class InformationFormWidget implements Serializable {

    private String successMessage;
    private String submitButtonText;
    /**
     * The array is stored as given, not copied, so later changes by the caller show through.
     */
    private String fields[];

    public InformationFormWidget(String successMessage, String submitButtonText, String[] fields) {
        this.successMessage = successMessage;
        this.submitButtonText = submitButtonText;
        this.fields = fields;
    }

    /**
     * Package-private, unlike the other accessors.
     */
    String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public String getSubmitButtonText() {
        return submitButtonText;
    }

    public void setSubmitButtonText(String submitButtonText) {
        this.submitButtonText = submitButtonText;
    }

    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }
}
