package com.vallanex.userprofile;

import android.content.Intent;

import dtos.user.TOrganisation;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picks an organisation. In: "list" (ArrayList of TOrganisation), "title" and optionally
 * "associationuuid" (the organisation page the user came from, listed first). Out: the chosen
 * TOrganisation as the Serializable extra "result". Rows read "Name, City".
 */
public class ActivityChooseOrganisation extends ActivityChooseProfileDetails {

    private final LinkedHashMap<String, TOrganisation> organisations = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<String> readNames() {
        ArrayList<TOrganisation> list = (ArrayList<TOrganisation>) getIntent().getSerializableExtra("list");
        String associationUuid = String.valueOf(getIntent().getSerializableExtra("associationuuid"));
        organisations.clear();
        if (list != null) {
            for (TOrganisation organisation : list) {
                if (organisation.getUuid() != null && organisation.getUuid().equals(associationUuid)) {
                    organisations.put(label(organisation), organisation);
                }
            }
            for (TOrganisation organisation : list) {
                if (organisation.getName() != null && !organisations.containsKey(label(organisation))) {
                    organisations.put(label(organisation), organisation);
                }
            }
        }
        return new ArrayList<>(organisations.keySet());
    }

    private String label(TOrganisation organisation) {
        if (organisation.getCity() != null && organisation.getCity().getName() != null && !organisation.getCity().getName().isEmpty()) {
            return organisation.getName() + ", " + organisation.getCity().getName();
        }
        return organisation.getName();
    }

    @Override
    protected void putResult(Intent output, String name) {
        output.putExtra("result", organisations.get(name));
    }
}
