package com.vallanex.userprofile;

import android.content.Intent;

import dtos.user.TInstitute;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picks an institute. In: "list" (ArrayList of TInstitute), "title" and optionally
 * "associationuuid" (the institute page the user came from, listed first). Out: the chosen
 * TInstitute as the Serializable extra "result". Rows read "Name, City".
 */
public class ActivityChooseInstitute extends ActivityChooseProfileDetails {

    private final LinkedHashMap<String, TInstitute> institutes = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<String> readNames() {
        ArrayList<TInstitute> list = (ArrayList<TInstitute>) getIntent().getSerializableExtra("list");
        String associationUuid = String.valueOf(getIntent().getSerializableExtra("associationuuid"));
        institutes.clear();
        if (list != null) {
            for (TInstitute institute : list) {
                if (institute.getUuid() != null && institute.getUuid().equals(associationUuid)) {
                    institutes.put(label(institute), institute);
                }
            }
            for (TInstitute institute : list) {
                if (institute.getName() != null && !institutes.containsKey(label(institute))) {
                    institutes.put(label(institute), institute);
                }
            }
        }
        return new ArrayList<>(institutes.keySet());
    }

    private String label(TInstitute institute) {
        if (institute.getCity() != null && institute.getCity().getName() != null && !institute.getCity().getName().isEmpty()) {
            return institute.getName() + ", " + institute.getCity().getName();
        }
        return institute.getName();
    }

    @Override
    protected void putResult(Intent output, String name) {
        output.putExtra("result", institutes.get(name));
    }
}
