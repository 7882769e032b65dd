/*
 * Wraps a string array of countries; nothing shown ever assigns it, so it stays null unless it is
 * written directly.
 */
package dtos.widgets;

public class TCountries {
	private String[] countries;

	public String[] getCountries() {
		return countries;
	}
}
