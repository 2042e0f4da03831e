/*
 * Turns text containing section-sign formatting codes into a SpannableStringBuilder for display.
 * parseFormatting cuts the message into runs at each code marker and gathers the codes that come
 * before each run. It hands each run and its codes to createSpannableString. That method turns
 * known color codes into color spans and l, o, n and m into bold, italic, underline and
 * strikethrough spans across the whole run. Codes apply only to the run that directly follows
 * them, and the marker characters themselves never appear in the output.
 */
package net.torvotix.craftcontrol.Util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.HashMap;

public class FormatUtil {
    private final static String TAG = "FormatUtil";

    /**
     * Keys are lowercase only, so an uppercase code such as §A matches nothing and adds no span.
     */
    private static HashMap<String, Integer> colorCodes = new HashMap<String, Integer>(){{
        put("§0", Color.parseColor("#000000"));
        put("§1", Color.parseColor("#0000AA"));
        put("§2", Color.parseColor("#00AA00"));
        put("§3", Color.parseColor("#00AAAA"));
        put("§4", Color.parseColor("#AA0000"));
        put("§5", Color.parseColor("#AA00AA"));
        put("§6", Color.parseColor("#FFAA00"));
        put("§7", Color.parseColor("#AAAAAA"));
        put("§8", Color.parseColor("#555555"));
        put("§9", Color.parseColor("#5555FF"));
        put("§a", Color.parseColor("#55FF55"));
        put("§b", Color.parseColor("#55FFFF"));
        put("§c", Color.parseColor("#FF5555"));
        put("§d", Color.parseColor("#BA68C8"));
        put("§e", Color.parseColor("#FFDE03"));
        put("§f", Color.parseColor("#FFFFFF"));
    }};

    //Creates a SpannableStringBuilder from the given message, based on the color/format codes
    public static SpannableStringBuilder parseFormatting(String message, boolean usingColor){
        // Null and empty input both give an empty builder instead of throwing.
        if(message == null || message.isEmpty())
            return new SpannableStringBuilder();

        SpannableStringBuilder sb = new SpannableStringBuilder();
        StringBuilder currentBuilder = new StringBuilder();
        StringBuilder currentCodeBuilder = new StringBuilder();

        String currentCodes = "";

        for(int i = 0; i < message.length(); i++){
            // Each marker ends the current run, so styling does not carry over. In "§cRed§lBold"
            // the word Bold is bold but not red.
            if(message.charAt(i) == '§'){
                // An empty run with no codes is not flushed. This is what lets consecutive codes
                // build up in currentCodeBuilder instead of being reset.
                if(!currentCodes.equals("") || !currentBuilder.toString().equals("")) {
                    sb.append(createSpannableString(currentCodes, currentBuilder.toString(), usingColor));

                    currentBuilder = new StringBuilder();
                    currentCodeBuilder = new StringBuilder();
                    currentCodes = "";
                }

                // A code is read only when at least one more character follows it, so a code at
                // the very end of the message is dropped.
                if(message.length() > i + 2) {
                    currentCodeBuilder.append(message.charAt(i));
                    currentCodeBuilder.append(message.charAt(i + 1));

                    // When another marker follows, currentCodes stays empty and currentCodeBuilder
                    // keeps growing. For "§l§cHi" it collects "§l§c", and Hi comes out both bold
                    // and colored.
                    if(message.charAt(i + 2) != '§')
                        currentCodes = currentCodeBuilder.toString();
                }

                //Skip the code character
                i++;
            }else{
                currentBuilder = currentBuilder.append(message.charAt(i));

                //end of message
                if(i == message.length() - 1){
                    // The last plain character flushes the final run. Runs that end at a marker
                    // were already flushed when that marker was reached.
                    sb.append(createSpannableString(currentCodes, currentBuilder.toString(), usingColor));

                    currentBuilder = new StringBuilder();
                    currentCodeBuilder = new StringBuilder();
                    currentCodes = "";
                }
            }
        }

        return sb;
    }

    //Create spannablestring colored based on the codes & string
    private static SpannableString createSpannableString(String codes, String str, boolean usingColor){
        ArrayList<String> splitCodes = new ArrayList<>();

        // Reads the codes two characters at a time. A trailing odd character, if any, is skipped.
        for(int i = 0; i < codes.length() - 1; i+=2){
            String l = "";
            l += codes.charAt(i);
            l += codes.charAt(i+1);
            splitCodes.add(l);
        }

        SpannableString spannable = new SpannableString(str);
        for(String code : splitCodes){
            if(colorCodes.containsKey(code)){
                // With usingColor false, color codes are still recognised and skipped, so they
                // never fall through to the style switch.
                if(usingColor)
                    spannable.setSpan(new ForegroundColorSpan(colorCodes.get(code)), 0, spannable.length(), 0);

                continue;
            }

            // Codes that are neither colors nor one of these four add no span.
            switch (code){
                //bold
                case "§l":
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); break;
                //italic
                case "§o":
                    spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); break;
                //underline
                case "§n":
                    spannable.setSpan(new UnderlineSpan(), 0, spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); break;
                //strike through
                case "§m":
                    spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); break;
            }
        }
        return spannable;
    }
}
