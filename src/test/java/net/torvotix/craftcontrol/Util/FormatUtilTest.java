/*
 * Checks that FormatUtil.parseFormatting strips § codes from the text and turns them into spans.
 * Colour spans are added only when the second argument is true, and null gives empty text.
 */
package net.torvotix.craftcontrol.Util;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilTest {

    @Test
    public void codesBecomeSpansAndColoursOnlyWhenEnabled() {
        SpannableStringBuilder text = FormatUtil.parseFormatting("§l§cHi §nyou", true);
        assertEquals("Hi you", text.toString());
        // "Hi " spans 0 to 3 after §l§c; "you" spans 3 to 6 after §n.
        StyleSpan bold = text.getSpans(0, 3, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(Color.parseColor("#FF5555"), text.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(1, text.getSpans(3, 6, UnderlineSpan.class).length);
        // Bold stops where the §n part begins, so "you" is underlined but not bold.
        assertEquals(0, text.getSpans(3, 6, StyleSpan.class).length);

        SpannableStringBuilder plain = FormatUtil.parseFormatting("§cred", false);
        assertEquals("red", plain.toString());
        // With colours off, §c is still removed from the text, but no colour span is added.
        assertEquals(0, plain.getSpans(0, 3, ForegroundColorSpan.class).length);
        assertEquals("", FormatUtil.parseFormatting(null, true).toString());
    }
}
