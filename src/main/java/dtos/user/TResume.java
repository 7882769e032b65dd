/*
 * Stores a mutable pair of a resume's URL and file name. Both are given at construction, and
 * either may be null, because there is no no-arg constructor. The setters can replace either value
 * later.
 */
package dtos.user;

import java.io.Serializable;

public class TResume implements Serializable {

    private String resumeUrl;
    private String fileName;

    public String getResumeUrl() {
        return resumeUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public TResume(String resumeUrl, String fileName) {
        this.resumeUrl = resumeUrl;
        this.fileName = fileName;
    }

    public void setResumeUrl(String resumeUrl) {
        this.resumeUrl = resumeUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
