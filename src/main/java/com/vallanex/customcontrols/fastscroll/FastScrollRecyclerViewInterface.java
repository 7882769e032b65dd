package com.vallanex.customcontrols.fastscroll;

import java.util.HashMap;

/**
 * Keys are section labels; each maps to the adapter position that section starts at.
 */
public interface FastScrollRecyclerViewInterface {
	/**
	 * Supplies the section-to-position index used to fast-scroll a RecyclerView
	 */
		
		HashMap<String, Integer> getMapIndex();

	}
