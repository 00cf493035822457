/*
 * Carries the numbers for a grouped layout, namely group stride, group size and divisor, along
 * with the opposite range and the page-to-template indexes of the repeat side, and says which
 * group an opposite unit falls in.
 */
package com.fr.report.core.paging;

/**
 * The grouped layout used when a cell expands across the opposite range: the copies of each group stand together.
 */
public class RepeatLayout {
    private int groupStride;
    private int groupSize;
    private int[] repeatIndexes;
    private int oppoStartIndex;
    private int oppoEndIndex;
    private int divisor;

    public RepeatLayout() {
    }

    public RepeatLayout(int groupStride, int groupSize, int[] repeatIndexes, int oppoStartIndex, int oppoEndIndex, int divisor) {
        this.groupStride = groupStride;
        this.groupSize = groupSize;
        this.repeatIndexes = repeatIndexes;
        this.oppoStartIndex = oppoStartIndex;
        this.oppoEndIndex = oppoEndIndex;
        this.divisor = divisor;
    }

    public int getGroupStride() {
        return groupStride;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public int getDivisor() {
        return divisor;
    }

    // 该对应单位属于第几组: 从oppoStartIndex到它之前, 同一模板索引出现的次数
    public int getOffset(int oppoIndex) {
        // Counts earlier units from oppoStartIndex that map to the same template index. With
        // repeatIndexes [0, 1, 0, 1] and oppoStartIndex 0, getOffset(1) is 0 and getOffset(2) and
        // getOffset(3) are 1; an index below oppoStartIndex gives 0, and oppoIndex must lie inside
        // repeatIndexes.
        int offset = 0;
        for (int i = oppoStartIndex; i < oppoIndex; i++) {
            if (repeatIndexes[i] == repeatIndexes[oppoIndex]) {
                offset++;
            }
        }
        return offset;
    }
}
