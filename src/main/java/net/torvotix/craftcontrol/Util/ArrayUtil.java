/*
 * Static helpers for searching arrays and taking the last element or word.
 */
package net.torvotix.craftcontrol.Util;

public class ArrayUtil {
    /**
     * The loop never stops early, so the last match wins. For {a, b, a} and a it returns 2, and -1
     * when nothing matches.
     */
    @SuppressWarnings("all")
    public static <T> int indexOf(T[] array, T element){
        int index = -1;
        for(int i = 0; i < array.length; i++){
            if(array[i].equals(element)) index = i;
        }
        return index;
    }

    @SuppressWarnings("all")
    public static <T> T lastElement(T[] array){
        if(array.length > 0)
            return array[array.length-1];
        return null;
    }

    /**
     * Splits on single spaces, so "set time day" gives "day".
     */
    @SuppressWarnings("all")
    public static String lastWord(String string){
        return lastElement(string.split(" "));
    }
}
