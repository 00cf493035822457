package com.fr.base;

import java.util.Arrays;

/**
 * A growable list of lengths, such as row heights or column widths. An index never set reads as zero.
 */
public class DynamicUnitList implements Cloneable {
    private long[] values = new long[0];

    public Unit get(int index) {
        return new Unit(index < values.length ? values[index] : 0);
    }

    public void set(int index, Unit length) {
        setToFU(index, length.toFU());
    }

    public void setToFU(int index, long fu) {
        if (index >= values.length) {
            // Grows to at least index + 1, doubling when that is larger. Setting index 0 on the
            // empty list gives length 1.
            values = Arrays.copyOf(values, Math.max(index + 1, values.length * 2));
        }
        values[index] = fu;
    }

    public DynamicUnitList clone() {
        DynamicUnitList cloned = new DynamicUnitList();
        // Copies the array, so sizes set on the clone leave the original alone.
        cloned.values = values.clone();
        return cloned;
    }
}
