/*
 * Removes the underline from links in a TextView while keeping them clickable. stripUnderlines
 * replaces each URLSpan with a subclass that switches underlining off, over the same range, then
 * sets the text back on the view.
 */
package com.zenritor.qrcodereader.utils;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class TextViewUtils {

    private static final String TAG = TextViewUtils.class.getSimpleName();

    public static void stripUnderlines(TextView textView) {
        // If the text is not Spannable the cast throws, and the catch leaves the view as it was.
        try {
            Spannable s = (Spannable) textView.getText();
            URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                // The old span is removed before its replacement is attached; its URL can still be
                // read afterwards from the detached object.
                s.removeSpan(span);
                span = new URLSpanNoUnderline(span.getURL());
                s.setSpan(span, start, end, 0);
            }
            textView.setText(s);
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }

    }

    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after the parent's setup of colour and underline, so only the underline is
            // undone.
            ds.setUnderlineText(false);
        }
    }
}
