/*
 * Holds one final URL string, set at construction and read through getUrl.
 */
package dtos;

public class TShare {

    private final String url;

    public TShare(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
