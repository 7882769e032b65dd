/*
 * Mutable holder of one verification document's file name and URL.
 */
package dtos.user;

import com.google.gson.annotations.SerializedName;

public class UserVerificationDocuments {
    private String fileName;
    /**
     * Gson reads this field from the key verificationDocumentUrl or, as an alternate, resumeUrl,
     * but always writes it under verificationDocumentUrl; if both keys appear, the one read last
     * wins.
     */
    @SerializedName(alternate = "resumeUrl", value = "verificationDocumentUrl")
    private String verificationDocumentUrl;

    public String getVerificationDocumentUrl() {
        return verificationDocumentUrl;
    }

    public void setVerificationDocumentUrl(String verificationDocumentUrl) {
        this.verificationDocumentUrl = verificationDocumentUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
