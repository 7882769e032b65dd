/*
 * Converts a fixed set of 14 emoji between three text forms and builds the list that a picker
 * shows. Because of the doubled backslash, the UTF_16 constants hold escaped text: a literal
 * backslash, u and hex digits. The UTF_8 constants hold plain hex-digit strings, and the HTML
 * constants hold numeric character references. Encoding and decoding swap escaped text and hex
 * strings through chained String.replace calls, while getHtmlElementFromutf16 turns escaped text
 * into HTML references. getEmojiModelArrayList pairs each emoji's forms with a last-used time read
 * from shared preferences and sorts them.
 */
package com.vallanex.common;

import android.content.Context;

import com.vallanex.models.TEmojiModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EmojiConstants {

    /**
     * Each value is the preference key that emoji's last-used time is read under. Changing any
     * text here makes reads miss times saved under the old text.
     */
    private static String GRINNING_FACE_KEY = "GRINNING_HANDS";
    private static String ANGUISHED_FACE_KEY = "ANGUISHED_HANDS";
    private static String CLAPPING_HANDS_KEY = "CLAPPING_HANDS";
    private static String CRYING_FACE_KEY = "CRYING_FACE";
    private static String DISAPPOINTED_FACE_KEY = "DISAPPOINTED_FACE";
    private static String FACE_MASK_KEY = "FACE_MASK";
    private static String FEAR_FULL_KEY = "FEAR_FULL";
    private static String OK_HAND_KEY = "OK_HAND";
    private static String FOLDING_HANDS_KEY = "FOLDING_HANDS";
    private static String POUTING_FACE_KEY = "POUTING_FACE";
    private static String THINKING_FACE_KEY = "THINKING_FACE";
    private static String THUMBS_DOWN_KEY = "THUMBS_DOWN";
    private static String THUMBS_UP_KEY = "THUMBS_UP";
    private static String VICTORY_HAND_KEY = "VICTORY_HAND";


    /**
     * Each value is ordinary text, for example twelve characters for this entry, not the emoji
     * itself. The replace calls below therefore only match messages that carry emoji in this
     * escaped form.
     */
    private static String GRINNING_FACE_UTF_16 = "\\uD83D\\uDE03"; // grinning face, 	&#x1F603
    private static String ANGUISHED_FACE_UTF_16 = "\\uD83D\\uDE27"; // anguished face, 	&#x1F627
    private static String CLAPPING_HANDS_UTF_16 = "\\uD83D\\uDC4F"; // clapping hands, 	&#x1F44F
    private static String CRYING_FACE_UTF_16 = "\\uD83D\\uDE22"; // crying face, 	&#x1F622
    private static String DISAPPOINTED_FACE_UTF_16 = "\\uD83D\\uDE1E"; // disappointed face, 	&#x1F61E
    private static String FACE_MASK_UTF_16 = "\\uD83D\\uDE37"; // face with medical masks, 	&#x1F637
    private static String FEAR_FULL_UTF_16 = "\\uD83D\\uDE28"; // fearful face, 	&#x1F628
    private static String OK_HAND_UTF_16 = "\\uD83D\\uDC4C"; // OK hand sign, 	&#x1F44C
    private static String FOLDING_HANDS_UTF_16 = "\\uD83D\\uDE4F"; // folding hands, 	&#x1F64F
    private static String POUTING_FACE_UTF_16 = "\\uD83D\\uDE21"; // pouting face, 	&#x1F621
    private static String THINKING_FACE_UTF_16 = "\\uD83E\\uDD14"; // 	thinking face, 	&#x1f914
    private static String THUMBS_DOWN_UTF_16 = "\\uD83D\\uDC4E"; // thumbs down sign, 	&#x1F44E
    private static String THUMBS_UP_UTF_16 = "\\uD83D\\uDC4D"; // thumbs up sign, 	&#x1F44D
    /**
     * This value is a single six-character escape with no surrogate pair, unlike the others.
     */
    private static String VICTORY_HAND_UTF_16 = "\\u270C"; //victory hand, &#x270C


    /**
     * These references are passed as the last TEmojiModel argument, and the list adapter renders
     * them through Html.fromHtml. Each one ends with a semicolon.
     */
    private static String GRINNING_FACE_HTML_HEX_Entity = "&#x1F603;";
    private static String ANGUISHED_FACE_HTML_HEX_Entity = "&#x1F627;";
    private static String CLAPPING_HANDS_HTML_HEX_Entity = "&#x1F44F;";
    private static String CRYING_FACE_HTML_HEX_Entity = "&#x1F622;";
    private static String DISAPPOINTED_FACE_HTML_HEX_Entity = "&#x1F61E;";
    private static String FACE_MASK_HTML_HEX_Entity = "&#x1F637;";
    private static String FEAR_FULL_HTML_HEX_Entity = "&#x1F628;";
    private static String OK_HAND_HTML_HEX_Entity = "&#x1F44C;";
    private static String FOLDING_HANDS_HTML_HEX_Entity = "&#x1F64F;";
    private static String POUTING_FACE_HTML_HEX_Entity = "&#x1F621;";
    private static String THINKING_FACE_HTML_HEX_Entity = "&#x1f914;";
    private static String THUMBS_DOWN_HTML_HEX_Entity = "&#x1F44E;";
    private static String THUMBS_UP_HTML_HEX_Entity = "&#x1F44D;";
    private static String VICTORY_HAND_HTML_HEX_Entity = "&#x270C;";



    /**
     * Most values are eight hex digits, and the last is six. Encoding writes these into message
     * text and decoding searches for them, so any other text containing the same digits is also
     * turned into escaped form on decode.
     */
    private static String GRINNING_FACE_UTF_8 = "F09F9883"; // grinning face
    private static String ANGUISHED_FACE_UTF_8 = "F09F98A7"; // anguished face, 	&#x1F627
    private static String CLAPPING_HANDS_UTF_8 = "F09F918F"; // clapping hands, 	&#x1F44F
    private static String CRYING_FACE_UTF_8 = "F09F98A2"; // crying face, 	&#x1F622
    private static String DISAPPOINTED_FACE_UTF_8 = "F09F989E"; // disappointed face, 	&#x1F61E
    private static String FACE_MASK_UTF_8 = "F09F98B7"; // face with medical masks, 	&#x1F637
    private static String FEAR_FULL_UTF_8 = "F09F98A8"; // fearful face, 	&#x1F628
    private static String OK_HAND_UTF_8 = "F09F918C"; // OK hand sign, 	&#x1F44C
    private static String FOLDING_HANDS_UTF_8 = "F09F998F"; // folding hands, 	&#x1F64F
    private static String POUTING_FACE_UTF_8 = "F09F98A1"; // pouting face, 	&#x1F621
    private static String THINKING_FACE_UTF_8 = "F09FA494"; // 	thinking face, 	&#x1f914
    private static String THUMBS_DOWN_UTF_8 = "F09F918E"; // thumbs down sign, 	&#x1F44E
    private static String THUMBS_UP_UTF_8 = "F09F918D"; // thumbs up sign, 	&#x1F44D
    private static String VICTORY_HAND_UTF_8 = "E29C8C"; // victory hand sign, 	&#x270C FE0F

    /**
     * One list is shared by every call to getEmojiModelArrayList. A list returned earlier is the
     * same object, and the next call clears and refills it.
     */
    private ArrayList<TEmojiModel> emojiModelArrayList = new ArrayList<TEmojiModel>();


    /**
     * Builds the 14 entries in declaration order, each with its last-used time from shared
     * preferences (0 when nothing is stored). It then sorts them in place and returns the shared
     * list.
     */
    ArrayList<TEmojiModel> getEmojiModelArrayList(Context context) {

        // Clearing first keeps repeated calls from piling up duplicate entries.
        emojiModelArrayList.clear();
        // The argument order is key, escaped form, hex string, stored time, HTML reference.
        emojiModelArrayList.add(new TEmojiModel(GRINNING_FACE_KEY, GRINNING_FACE_UTF_16, GRINNING_FACE_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(GRINNING_FACE_KEY, 0), GRINNING_FACE_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(ANGUISHED_FACE_KEY, ANGUISHED_FACE_UTF_16, ANGUISHED_FACE_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(ANGUISHED_FACE_KEY, 0), ANGUISHED_FACE_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(CLAPPING_HANDS_KEY, CLAPPING_HANDS_UTF_16, CLAPPING_HANDS_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(CLAPPING_HANDS_KEY, 0), CLAPPING_HANDS_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(CRYING_FACE_KEY, CRYING_FACE_UTF_16, CRYING_FACE_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(CRYING_FACE_KEY, 0), CRYING_FACE_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(DISAPPOINTED_FACE_KEY, DISAPPOINTED_FACE_UTF_16, DISAPPOINTED_FACE_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(DISAPPOINTED_FACE_KEY, 0), DISAPPOINTED_FACE_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(FACE_MASK_KEY, FACE_MASK_UTF_16, FACE_MASK_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(FACE_MASK_KEY, 0), FACE_MASK_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(FEAR_FULL_KEY, FEAR_FULL_UTF_16, FEAR_FULL_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(FEAR_FULL_KEY, 0), FEAR_FULL_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(OK_HAND_KEY, OK_HAND_UTF_16, OK_HAND_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(OK_HAND_KEY, 0), OK_HAND_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(FOLDING_HANDS_KEY, FOLDING_HANDS_UTF_16, FOLDING_HANDS_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(FOLDING_HANDS_KEY, 0), FOLDING_HANDS_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(POUTING_FACE_KEY, POUTING_FACE_UTF_16, POUTING_FACE_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(POUTING_FACE_KEY, 0), POUTING_FACE_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(THINKING_FACE_KEY, THINKING_FACE_UTF_16, THINKING_FACE_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(THINKING_FACE_KEY, 0), THINKING_FACE_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(THUMBS_DOWN_KEY, THUMBS_DOWN_UTF_16, THUMBS_DOWN_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(THUMBS_DOWN_KEY, 0), THUMBS_DOWN_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(THUMBS_UP_KEY, THUMBS_UP_UTF_16, THUMBS_UP_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(THUMBS_UP_KEY, 0), THUMBS_UP_HTML_HEX_Entity));

        emojiModelArrayList.add(new TEmojiModel(VICTORY_HAND_KEY, VICTORY_HAND_UTF_16, VICTORY_HAND_UTF_8,
                SharedPrefManager.getInstance(context).getPreference().getLong(VICTORY_HAND_KEY, 0), VICTORY_HAND_HTML_HEX_Entity));

        // Sorting runs only after every time has been read, so the order reflects all stored
        // values.
        this.rearrangeEmojiPositionByTime(emojiModelArrayList);
        return emojiModelArrayList;
    }

    // most recently used first
    void rearrangeEmojiPositionByTime(ArrayList<TEmojiModel> emojiModelArrayList) {


        Collections.sort(emojiModelArrayList, new Comparator<TEmojiModel>() {
            @Override
            public int compare(TEmojiModel o1, TEmojiModel o2) {

                // Comparing o2 against o1 gives descending order: times 0, 500 and 200 come out as
                // 500, 200, 0. Collections.sort is stable, so entries with equal times, such as
                // all unused ones at 0, keep their declaration order after the used ones.
                return o2.getLastUsedTime().compareTo(o1.getLastUsedTime());
            }
        });
    }

    public String getStringWithEmojiEncoding(String msg){
        // This pattern is GRINNING_FACE_UTF_16, the same value used by decoding and the HTML
        // conversion.
        String updatedMsg = msg.replace(EmojiConstants.GRINNING_FACE_UTF_16,EmojiConstants.GRINNING_FACE_UTF_8);
        updatedMsg = updatedMsg .replace(EmojiConstants.ANGUISHED_FACE_UTF_16,EmojiConstants.ANGUISHED_FACE_UTF_8);
        updatedMsg = updatedMsg .replace(EmojiConstants.CLAPPING_HANDS_UTF_16,EmojiConstants.CLAPPING_HANDS_UTF_8);
        updatedMsg = updatedMsg .replace(EmojiConstants.CRYING_FACE_UTF_16,EmojiConstants.CRYING_FACE_UTF_8);
        updatedMsg = updatedMsg .replace(EmojiConstants.DISAPPOINTED_FACE_UTF_16,EmojiConstants.DISAPPOINTED_FACE_UTF_8);
        updatedMsg = updatedMsg .replace(EmojiConstants.FACE_MASK_UTF_16,EmojiConstants.FACE_MASK_UTF_8);
        updatedMsg = updatedMsg .replace(EmojiConstants.FEAR_FULL_UTF_16,EmojiConstants.FEAR_FULL_UTF_8);
        // These literals hold the same text as the matching UTF_16 constants, so they match
        // exactly what the constants would.
        updatedMsg = updatedMsg .replace("\\uD83D\\uDC4C",EmojiConstants.OK_HAND_UTF_8);
        updatedMsg = updatedMsg .replace(EmojiConstants.FOLDING_HANDS_UTF_16,EmojiConstants.FOLDING_HANDS_UTF_8);
        updatedMsg = updatedMsg .replace(EmojiConstants.POUTING_FACE_UTF_16,EmojiConstants.POUTING_FACE_UTF_8);
        updatedMsg = updatedMsg .replace("\\uD83E\\uDD14",EmojiConstants.THINKING_FACE_UTF_8);
        updatedMsg = updatedMsg .replace("\\uD83D\\uDC4E",EmojiConstants.THUMBS_DOWN_UTF_8);
        updatedMsg = updatedMsg .replace("\\uD83D\\uDC4D",EmojiConstants.THUMBS_UP_UTF_8);
        updatedMsg = updatedMsg .replace("\\u270C\\uFE0F",EmojiConstants.VICTORY_HAND_UTF_8);

        return updatedMsg;
    }

    public String getStringWithEmojiDecoding(String msg){
        String updatedMsg = msg.replace(EmojiConstants.GRINNING_FACE_UTF_8,EmojiConstants.GRINNING_FACE_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.ANGUISHED_FACE_UTF_8,EmojiConstants.ANGUISHED_FACE_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.CLAPPING_HANDS_UTF_8,EmojiConstants.CLAPPING_HANDS_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.CRYING_FACE_UTF_8,EmojiConstants.CRYING_FACE_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.DISAPPOINTED_FACE_UTF_8,EmojiConstants.DISAPPOINTED_FACE_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.FACE_MASK_UTF_8,EmojiConstants.FACE_MASK_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.FEAR_FULL_UTF_8,EmojiConstants.FEAR_FULL_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.OK_HAND_UTF_8,EmojiConstants.OK_HAND_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.FOLDING_HANDS_UTF_8,EmojiConstants.FOLDING_HANDS_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.POUTING_FACE_UTF_8,EmojiConstants.POUTING_FACE_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.THINKING_FACE_UTF_8,EmojiConstants.THINKING_FACE_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.THUMBS_DOWN_UTF_8,EmojiConstants.THUMBS_DOWN_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.THUMBS_UP_UTF_8,EmojiConstants.THUMBS_UP_UTF_16);
        updatedMsg = updatedMsg .replace(EmojiConstants.VICTORY_HAND_UTF_8,EmojiConstants.VICTORY_HAND_UTF_16);

        return updatedMsg;
    }

    public String getHtmlElementFromutf16(String msg){
        String finalString= msg.replace(EmojiConstants.GRINNING_FACE_UTF_16,EmojiConstants.GRINNING_FACE_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.ANGUISHED_FACE_UTF_16,EmojiConstants.ANGUISHED_FACE_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.CLAPPING_HANDS_UTF_16,EmojiConstants.CLAPPING_HANDS_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.CRYING_FACE_UTF_16,EmojiConstants.CRYING_FACE_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.DISAPPOINTED_FACE_UTF_16,EmojiConstants.DISAPPOINTED_FACE_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.FACE_MASK_UTF_16,EmojiConstants.FACE_MASK_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.FEAR_FULL_UTF_16,EmojiConstants.FEAR_FULL_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.OK_HAND_UTF_16,EmojiConstants.OK_HAND_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.FOLDING_HANDS_UTF_16,EmojiConstants.FOLDING_HANDS_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.POUTING_FACE_UTF_16,EmojiConstants.POUTING_FACE_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.THINKING_FACE_UTF_16,EmojiConstants.THINKING_FACE_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.THUMBS_DOWN_UTF_16,EmojiConstants.THUMBS_DOWN_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.THUMBS_UP_UTF_16,EmojiConstants.THUMBS_UP_HTML_HEX_Entity);
        finalString = finalString.replace(EmojiConstants.VICTORY_HAND_UTF_16,EmojiConstants.VICTORY_HAND_HTML_HEX_Entity);

        // Every pattern in this pass starts with a backslash and no reference contains one, so
        // this pass cannot rematch text the first pass produced.
        finalString = finalString.replace("\\u1F603",EmojiConstants.GRINNING_FACE_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F627",EmojiConstants.ANGUISHED_FACE_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F44F",EmojiConstants.CLAPPING_HANDS_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F622",EmojiConstants.CRYING_FACE_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F61E",EmojiConstants.DISAPPOINTED_FACE_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F637",EmojiConstants.FACE_MASK_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F628",EmojiConstants.FEAR_FULL_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F44C",EmojiConstants.OK_HAND_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F64F",EmojiConstants.FOLDING_HANDS_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F621",EmojiConstants.POUTING_FACE_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F914",EmojiConstants.THINKING_FACE_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F44E",EmojiConstants.THUMBS_DOWN_HTML_HEX_Entity);
        finalString = finalString.replace("\\u1F44D",EmojiConstants.THUMBS_UP_HTML_HEX_Entity);
        finalString = finalString.replace("\\u270C",EmojiConstants.VICTORY_HAND_HTML_HEX_Entity);

        return finalString;
    }

}
