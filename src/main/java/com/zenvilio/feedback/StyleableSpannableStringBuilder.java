/*
 * Appends text with a character style that covers only the appended range, and returns the builder
 * so calls can be chained.
 */
package com.zenvilio.feedback;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

public class StyleableSpannableStringBuilder extends SpannableStringBuilder
{
    public StyleableSpannableStringBuilder appendWithStyle(CharacterStyle style, CharSequence cs)
    {
        super.append(cs);
        // Appending "cd" to "ab" makes the length 4, so the span covers offsets 2 to 4.
        setSpan(style, length() - cs.length(), length(), 0);
        return this;
    }

}
