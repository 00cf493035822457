/*
 * Keeps ints in an array that doubles when full, offers a linear membership test, and parses
 * separated decimal text into a list.
 */
package com.fr.cache.list;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A growable list of ints.
 */
public class IntList {
    private int[] values = new int[8];
    private int size;

    public void add(int value) {
        if (size == values.length) {
            // Doubling from the starting capacity of eight keeps a run of appends at amortised
            // constant cost.
            values = Arrays.copyOf(values, size * 2);
        }
        values[size++] = value;
    }

    public int get(int index) {
        return values[index];
    }

    public int size() {
        return size;
    }

    public boolean contain(int value) {
        // Only the first size slots are searched, so values left in spare capacity are never
        // matched.
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    // 按分隔符拆分, 每段按十进制解析
    public static IntList toIntListDecimal(String text, char separator) {
        IntList list = new IntList();
        // Quoting the separator makes characters such as '.' or '|' split literally; for example
        // "1, 3" with ',' gives [1, 3] after trim, while an empty piece such as the middle of
        // "1,,2" makes parseInt throw NumberFormatException.
        for (String piece : text.split(Pattern.quote(String.valueOf(separator)))) {
            list.add(Integer.parseInt(piece.trim()));
        }
        return list;
    }
}
