/*
 * Maps each page row and page column back to the template index it came from. ROW makes rows the
 * units and columns the repeat side; COLUMN swaps the two arrays. Both lookups share one scan that
 * searches from the front or from the back.
 */
package com.fr.report.core.paging;

/**
 * For each page row and page column, the template row or column it came from.
 */
public class PagingCalculator {
    private int[] rowIndexes;
    private int[] columnIndexes;

    public PagingCalculator(int[] rowIndexes, int[] columnIndexes) {
        // The arrays are stored as given, so later changes to them by the caller show here.
        this.rowIndexes = rowIndexes;
        this.columnIndexes = columnIndexes;
    }

    public int[] getUnitIndexes(ReportRepeatSupport.ReportDimension dime) {
        return dime == ReportRepeatSupport.ReportDimension.ROW ? rowIndexes : columnIndexes;
    }

    public int[] getRepeatIndexes(ReportRepeatSupport.ReportDimension dime) {
        return dime == ReportRepeatSupport.ReportDimension.ROW ? columnIndexes : rowIndexes;
    }

    public int getPageIndex(ReportRepeatSupport.ReportDimension dime, int templateIndex, boolean first) {
        return findPageIndex(getUnitIndexes(dime), templateIndex, first);
    }

    public int getOppoPageIndex(ReportRepeatSupport.ReportDimension dime, int templateIndex, boolean first) {
        return findPageIndex(getRepeatIndexes(dime), templateIndex, first);
    }

    // first: 模板索引不小于templateIndex的第一个页面索引; 否则: 不大于它的最后一个. 没有时返回-1
    private int findPageIndex(int[] indexes, int templateIndex, boolean first) {
        // With rows [0, 1, 1, 1, 1, 1, 1, 1, 2] and templateIndex 1, first gives page row 1 and
        // last gives page row 7; templateIndex 3 with first gives -1.
        if (first) {
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] >= templateIndex) {
                    return i;
                }
            }
        } else {
            for (int i = indexes.length - 1; i >= 0; i--) {
                if (indexes[i] <= templateIndex) {
                    return i;
                }
            }
        }
        return -1;
    }
}
