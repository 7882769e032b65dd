/*
 * Persists drafts as JSON strings in a private SharedPreferences file, one entry per draft keyed
 * by its id. Gson is built with a Uri serializer for writing and a Uri deserializer for reading,
 * so Uri fields survive the round trip. A single shared instance holds the preferences of the
 * context first passed to getInstance, and every read lists or parses that file afresh.
 */
package com.vallanex.draft;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.vallanex.common.UriDeserializer;
import com.vallanex.common.UriSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DraftManager {

  public static final String POST_DRAFT = "post_draft";

  /**
   * Every entry in this file is treated as a draft, which getTotalDrafts and getDraftsList rely
   * on.
   */
  public static final String PREF_NAME = "VallanexPostsDrafts";
  private SharedPreferences prefs;


  private static DraftManager instance;
  private Context parentContext;

  private DraftManager(Context context) {
    parentContext = context;
    prefs = parentContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Later calls return the first instance and ignore their context.
   */
  public static DraftManager getInstance(Context context) {
    if (instance == null) {
      instance = new DraftManager(context);
    }
    return instance;
  }

  /**
   * Use this method only for checking draft is present or not otherwise use {@link
   * #getDraftsList()} for get data.
   *
   * @return total number of drafts
   */
  public int getTotalDrafts() {
    // Counts entries without parsing, so empty or malformed entries are included, unlike in
    // getDraftsList.
    Map<String, ?> allEntries = prefs.getAll();
    return allEntries.size();
  }

  public void saveDraft(Draft draft) {

    try {
      Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create();
      // Keyed by id, so saving a draft with an existing id overwrites it.
      storePreference(draft.getId(), gson.toJson(draft));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public Draft getDraft(String key) {

    // A missing key reads as the empty string.
    String value = getValue(key);
    Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();
    Type draftType = new TypeToken<Draft>() {
    }.getType();
    return gson.fromJson(value, draftType);
  }

  public List<Draft> getDraftsList() {

    List<Draft> draftsList = new ArrayList<Draft>();
    Map<String, ?> allEntries = prefs.getAll();

    // Order follows the map returned by getAll; DraftListAdapter sorts by date afterwards. Empty
    // strings and entries that fail to parse are skipped, so one bad entry does not hide the rest.
    for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
      String draftJson = (String) entry.getValue();
      if (draftJson != null && !draftJson.isEmpty()) {
        try {
          Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer())
              .create();
          Type draftType = new TypeToken<Draft>() {
          }.getType();
          Draft draft = gson.fromJson(draftJson, draftType);
          if (draft != null) {
            draftsList.add(draft);
          }
        } catch (JsonSyntaxException e) {
          e.printStackTrace();
        }
      }
    }

    return draftsList;
  }

  public void removeDraft(String key) {
    String value = getValue(key);
    // An unknown key is a no-op.
    if (value.isEmpty()) {
      return;
    }
    removePreference(key);

  }

  private String getValue(String key) {
    return getPreference().getString(key, "");
  }

  private SharedPreferences getPreference() {
    return prefs;
  }

  private boolean storePreference(String key, String value) {
    try {
      SharedPreferences.Editor edit = getPreference().edit();
      edit.putString(key, value);
      // commit writes to disk before returning.
      edit.commit();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean storeIntPreference(String key, int value) {
    try {
      SharedPreferences.Editor edit = getPreference().edit();
      edit.putInt(key, value);
      edit.commit();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean removePreference(String key) {
    try {
      SharedPreferences.Editor edit = getPreference().edit();
      edit.remove(key);
      edit.commit();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
