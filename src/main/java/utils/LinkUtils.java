/*
 * Finds web addresses with Patterns.WEB_URL, wraps each in a ClickableSpan that reports its
 * address, and installs a movement method that splits taps between the spans and a plain-text
 * callback. Call linkTextView after the final text is set, because it works on a copy of whatever
 * the view holds then.
 */
package utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import android.text.method.LinkMovementMethod;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a TextView's text tappable: a tap on an address calls
 * onLinkClicked with it (prefixed "http://" when it has no scheme), a tap elsewhere on the text
 * calls onClicked.
 */
public class LinkUtils {

    public interface OnClickListener {
        void onLinkClicked(String url);

        void onClicked();
    }

    private LinkUtils() {
    }

    public static void linkTextView(TextView textView, final OnClickListener listener) {
        // Copies the current text, keeping any spans it already has, so link spans can be added to
        // the copy.
        SpannableString text = new SpannableString(textView.getText());
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String link = matcher.group();
            final String url = link.matches("(?i)^[a-z]+://.*") ? link : "http://" + link;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A null listener still gets spans, but tapping them then does nothing.
                    if (listener != null) {
                        listener.onLinkClicked(url);
                    }
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(new LinkOrTextMovementMethod(listener));
    }

    /**
     * Link taps go to the span as usual; a tap that hits no link reports onClicked.
     */
    private static class LinkOrTextMovementMethod extends LinkMovementMethod {
        private final OnClickListener listener;

        LinkOrTextMovementMethod(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Converts the touch point from view coordinates to text-layout coordinates by
                // removing the padding and adding the scroll offset.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                if (layout != null) {
                    // Maps the point to the nearest character offset on that line, then looks up
                    // the links at that offset.
                    int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                    ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                    if (links.length == 0) {
                        if (listener != null) {
                            listener.onClicked();
                        }
                        return true;
                    }
                }
            }
            // Other actions, and releases over a link, go to LinkMovementMethod, which runs the
            // span's onClick.
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
