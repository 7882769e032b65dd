/*
 * A plain event object that carries a package-visible reload type string.
 */
package com.vallanex.common;

public class FeedReloadEvent {

    String reloadType;
}
