package com.fr.base;

/**
 * A length, held in fine units (FU).
 */
public class Unit {
    private final long fu;

    /**
     * Fixed at construction and not range-checked, so a negative length is kept.
     */
    public Unit(long fu) {
        this.fu = fu;
    }

    public long toFU() {
        return fu;
    }
}
