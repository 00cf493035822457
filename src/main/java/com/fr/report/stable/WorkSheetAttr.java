/*
 * A plain holder of repeat settings: the direction, the repeated range, the opposite range beside
 * it, a per-block maximum or a count, whether empty slots get filled, and which units to copy into
 * every block. No setter checks its input.
 */
package com.fr.report.stable;

/**
 * The repeat settings of a sheet.
 */
public class WorkSheetAttr {
    // 0 repeats rows, 1 repeats columns
    private byte direction;
    /**
     * -1 marks start and end as unset; the column test sets endIndex back to -1 before
     * repeatSheetByCount so its range runs to the last column.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    /**
     * Opposite bounds default to 0, a real index rather than an unset mark.
     */
    private int oppoStartIndex;
    private int oppoEndIndex;
    /**
     * In the tests maxCount 4 folds ten rows into blocks of four and count 2 splits them into two
     * blocks of five; with both left at 0 the input sheet comes back unchanged.
     */
    private int maxCount;
    private int count;
    /**
     * When true, the tests expect the last block's missing slots to be filled with cells whose
     * value is null.
     */
    private boolean showBlank;
    // 1-based indexes, separated by ','
    private String indexsToCopy = "";

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getOppoStartIndex() {
        return oppoStartIndex;
    }

    public void setOppoStartIndex(int oppoStartIndex) {
        this.oppoStartIndex = oppoStartIndex;
    }

    public int getOppoEndIndex() {
        return oppoEndIndex;
    }

    public void setOppoEndIndex(int oppoEndIndex) {
        this.oppoEndIndex = oppoEndIndex;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isShowBlank() {
        return showBlank;
    }

    public void setShowBlank(boolean showBlank) {
        this.showBlank = showBlank;
    }

    public String getIndexsToCopy() {
        return indexsToCopy;
    }

    public void setIndexsToCopy(String indexsToCopy) {
        // Stored as given; the text is not parsed here, so malformed text is accepted at this
        // point.
        this.indexsToCopy = indexsToCopy;
    }
}
