package com.aldavex.liveengine.utils;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * Each helper sets spans on a new SpannableString covering the whole text.
 */
public class SpannableStringUtils {

    /**
     * Allow to generate a new  Color Text from a Text and desired Color
     *
     * @param text      Text to color
     * @param textColor expected Text Color
     */
    public static SpannableString generateColoredString(String text, int textColor) {

        // Color Text
        SpannableString spannableText = new SpannableString(text);

        // The returned object is the same instance that colorSpanString modified.
        return colorSpanString(spannableText, textColor);
    }

    /**
     * Allow to generate a new  Resizeable Text from a Text and desired factor Size
     *
     * @param text      Text to resize
     * @param sizeRatio expected Text Size
     */
    public static SpannableString generateResizeableString(String text, float sizeRatio) {

        // Resize Text
        SpannableString spannableText = new SpannableString(text);

        return sizeSpanString(spannableText, sizeRatio);
    }

    /**
     * Allow to generate a new  Color and Resizeable Text from a Text, desired Color and factor Size
     *
     * @param text      Text to color
     * @param textColor expected Text Color
     * @param sizeRatio expected Text Size
     */
    public static SpannableString generateColoredResizeableString(String text, int textColor, float sizeRatio) {

        // Color and resize Text
        SpannableString spannableText = new SpannableString(text);

        // Both spans go on one string and cover the full text, so the order of color and size does
        // not change the result.
        return sizeSpanString(
                colorSpanString(spannableText, textColor),
                sizeRatio);
    }


    /**
     * Allow to generate a new  Color Text from a Text and desired Color
     *
     * @param spannableString Text to color
     * @param textColor       expected Text Color
     */
    private static SpannableString colorSpanString(SpannableString spannableString, int textColor) {

        // Color Text
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
        // The span runs from 0 to the text length. An empty text gets a zero-length span.
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.toString().length(), 0);

        return spannableString;
    }

    /**
     * Allow to generate a new  resizeable Text.
     *
     * @param spannableString Text to resize
     * @param sizeRatio       expected Text Size
     */
    private static SpannableString sizeSpanString(SpannableString spannableString, float sizeRatio) {

        // Resize Text
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(sizeRatio);

        // Same whole-text range as the color span. A ratio of 1 leaves the size unchanged.
        spannableString.setSpan(relativeSizeSpan, 0, spannableString.toString().length(), 0);

        return spannableString;
    }
}
