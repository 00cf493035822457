package com.fr.report.cell.cellattr;

/**
 * How a template cell expands: its direction, and the ways it may stretch.
 */
public class CellExpandAttr {
    /**
     * These are values of extendable, not of direction. BOTH and HORIZONTAL allow horizontal
     * stretch; BOTH and VERTICAL allow vertical stretch.
     */
    public static final byte BOTH = 0;
    public static final byte VERTICAL = 1;
    public static final byte HORIZONTAL = 2;
    public static final byte NONE = 3;

    // 0 expands downwards (adds rows), 1 to the right (adds columns), 2 does not expand
    private final byte direction;
    private final byte extendable;

    /**
     * Neither value is checked against the constants.
     */
    public CellExpandAttr(byte direction, byte extendable) {
        this.direction = direction;
        this.extendable = extendable;
    }

    public byte getDirection() {
        return direction;
    }

    public byte getExtendable() {
        return extendable;
    }

    public static boolean horizontalExtendable(byte extendable) {
        return extendable == BOTH || extendable == HORIZONTAL;
    }

    public static boolean verticalExtendable(byte extendable) {
        return extendable == BOTH || extendable == VERTICAL;
    }
}
