package com.lenovo.pleiades.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Util class for filter input string by regex
 *
 */
public class FilterInputString {

    /**
     * Filter input keyword , containing chinese / alpha / numeric
     * 
     * @param key the keyword need to filter
     * @return true if contains alpha or numeric or chinese;false not contain chinese / alpha /numeric
     */
    public static boolean isContainsGeneralChar(String key) {
        // True if the key contains a CJK ideograph in U+4E00–U+9FA5, an ASCII letter or a digit. A
        // null key throws. An empty key returns false. Since "." does not match line terminators,
        // a key containing a newline never matches.
        boolean re = false;
        String reg_chinese = ".*[\u4e00-\u9fa5]+.*";
        Pattern mPattern = Pattern.compile(reg_chinese);
        Matcher mMatcher = mPattern.matcher(key);
        re = mMatcher.matches();
        if(!re){
            String reg_lower_letter = ".*[a-z]+.*";
            mPattern = Pattern.compile(reg_lower_letter);
            mMatcher = mPattern.matcher(key);
            re = mMatcher.matches();
        }

        if(!re){
            String reg_upper_letr = ".*[A-Z]+.*";
            mPattern = Pattern.compile(reg_upper_letr);
            mMatcher = mPattern.matcher(key);
            re = mMatcher.matches();
        }
        
        if(!re){
            String reg_number = ".*\\d+.*";
            mPattern = Pattern.compile(reg_number);
            mMatcher = mPattern.matcher(key);
            re = mMatcher.matches();
         }
        return re;
    }
}
