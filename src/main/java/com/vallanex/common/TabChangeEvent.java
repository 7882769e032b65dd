/*
 * Carries a tab name in one package-private field and has no behaviour of its own.
 */
package com.vallanex.common;

public class TabChangeEvent  {
    String tabName;
}
