/*
 * Subclass of EmojiconTextView that adds no behaviour; its three constructors forward to the
 * matching superclass ones, so it can be built in code or inflated from a layout, with or without
 * a default style.
 */
package utils;

import android.content.Context;
import android.util.AttributeSet;

import io.github.rockerhieu.emojicon.EmojiconTextView;

/**
 * TextView for comment bodies: emoji are drawn with the app's emoji images (size set with
 * setEmojiconSize) instead of the system font.
 */
public class EmojiTextView extends EmojiconTextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
