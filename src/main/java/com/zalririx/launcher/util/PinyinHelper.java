/*
 * Turns app titles into pinyin for search through one shared pinyin4j format set to lower case, no
 * tone marks and v for ü. toPinyin walks the text char by char and asks syllable for each char,
 * taking the first reading when a char has several. toPinyinInitial looks only at the first char.
 */
package com.zalririx.launcher.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Pinyin of app titles for the search, through pinyin4j. */
public class PinyinHelper {
    /**
     * Built eagerly at class load; the format is set only in the constructor, so later callers
     * only read it.
     */
    private static final PinyinHelper instance = new PinyinHelper();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    /** The text with each Hanzi replaced by its pinyin syllable, syllables set apart by one space. */
    public String toPinyin(String text) {
        StringBuilder result = new StringBuilder();
        boolean afterSyllable = false;
        // A null text gives an empty string because the loop condition checks it.
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            String syllable = syllable(c);
            if (syllable != null) {
                // A syllable gets a space before it unless the output is empty or already ends in
                // a space, so two Hanzi in a row give "s1 s2".
                if (result.length() > 0 && result.charAt(result.length() - 1) != ' ') {
                    result.append(' ');
                }
                result.append(syllable);
            } else {
                if (afterSyllable && c != ' ') {
                    result.append(' ');
                }
                result.append(c);
            }
            afterSyllable = syllable != null;
        }
        return result.toString();
    }

    /** The first letter of the pinyin (or of the text) in upper case; "" for empty text. */
    public String toPinyinInitial(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        String syllable = syllable(text.charAt(0));
        // A first char with no pinyin is upper-cased as it stands, so "abc" gives "A" and a digit
        // stays a digit.
        return (syllable != null ? syllable.substring(0, 1) : text.substring(0, 1)).toUpperCase();
    }

    private String syllable(char c) {
        try {
            String[] syllables = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            // A null or empty array means the char has no reading and is treated as a plain char.
            return syllables == null || syllables.length == 0 ? null : syllables[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
