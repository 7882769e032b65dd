package dtos.request;

import java.io.Serializable;

/**
 * One point of the graph data attached to a post. The app only carries the list along; it reads
 * no field of a point.
 */
public class TPostGraph implements Serializable {

}
