package com.vallanex.userprofile;

import dtos.user.TMedicalCouncil;

import java.util.ArrayList;

/**
 * Picks a medical council. In: "list" (ArrayList of TMedicalCouncil) and "title". Out: the council
 * name as the String extra "result".
 */
public class ActivityChooseMedicalCouncil extends ActivityChooseProfileDetails {

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<String> readNames() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<TMedicalCouncil> councils = (ArrayList<TMedicalCouncil>) getIntent().getSerializableExtra("list");
        if (councils != null) {
            for (TMedicalCouncil council : councils) {
                if (council.getName() != null && !names.contains(council.getName())) {
                    names.add(council.getName());
                }
            }
        }
        return names;
    }
}
