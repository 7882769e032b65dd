/*
 * Read-only title and content pair; content is kept as the raw HTML string, and nothing here
 * parses or alters it.
 */
package dtos.infocenter;

import java.io.Serializable;

/**
 * Info center widget that shows a block of HTML under its title.
 */
public class THtmlWidget implements Serializable {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
