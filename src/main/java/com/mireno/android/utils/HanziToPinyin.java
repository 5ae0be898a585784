package com.mireno.android.utils;

import android.icu.text.Transliterator;

/**
 * Chinese text to toneless lowercase pinyin without separators (北京 gives "beijing"), through
 * ICU's Han-Latin transliteration. ASCII and characters ICU can't map pass through.
 */
public class HanziToPinyin {

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    private Transliterator mTransliterator;

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    public synchronized String getPinYin(String text) {
        if (text == null) return "";
        if (mTransliterator == null) {
            mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        while (start < text.length()) {
            boolean ascii = text.charAt(start) < 128;
            int end = start;
            while (end < text.length() && (text.charAt(end) < 128) == ascii) end++;
            String run = text.substring(start, end);
            sb.append(ascii ? run : mTransliterator.transliterate(run).replaceAll("\\s+", "").toLowerCase());
            start = end;
        }
        return sb.toString();
    }
}
