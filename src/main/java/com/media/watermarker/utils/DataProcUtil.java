/*
 * Builds random alphanumeric strings of a given length in two ways; a length of zero or less gives
 * an empty string.
 */
package com.media.watermarker.utils;

import java.util.Random;

public class DataProcUtil {

    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            String strbase="zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
            // Each character is drawn uniformly from 62 symbols: 26 lower-case letters, 26
            // upper-case letters and 10 digits.
            buffer.append(strbase.charAt(random.nextInt(strbase.length())));
        }
        return buffer.toString();
    }

    public static String getRandomString2(int length) { //length表示生成字符串的长度
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Chooses upper-case letter, lower-case letter or digit with equal chance. Rounding
            // 0..25 maps to 'A'..'Z' (65..90) or 'a'..'z' (97..122), and the first and last
            // letters come out half as often as the others.
            int number = random.nextInt(3);
            switch (number) {
                case 0:
                    sb.append(String.valueOf((char) (Math.round(Math.random() * 25 + 65))));
                    break;
                case 1:
                    sb.append(String.valueOf((char) (Math.round(Math.random() * 25 + 97))));
                    break;
                case 2:
                    sb.append(String.valueOf(new Random().nextInt(10)));
                    break;
            }
        }
        return sb.toString();
    }
}
