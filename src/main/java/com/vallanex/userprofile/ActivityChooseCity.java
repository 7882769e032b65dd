package com.vallanex.userprofile;

import dtos.user.TCity;

import java.util.ArrayList;

/**
 * Picks a city. In: "list" (ArrayList of dtos.user.TCity) and "title". Out: the city name as the
 * String extra "result"; the caller looks the uuid up by that name.
 */
public class ActivityChooseCity extends ActivityChooseProfileDetails {

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<String> readNames() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<TCity> cities = (ArrayList<TCity>) getIntent().getSerializableExtra("list");
        if (cities != null) {
            for (TCity city : cities) {
                if (city.getName() != null && !names.contains(city.getName())) {
                    names.add(city.getName());
                }
            }
        }
        return names;
    }
}
