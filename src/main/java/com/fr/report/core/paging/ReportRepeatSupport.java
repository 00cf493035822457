/*
 * Pairs the dimension enum with a context that binds one dimension to a PagingCalculator and to
 * cell and sheet helpers built for that same dimension. Repeat code then asks in terms of index
 * and opposite index, and the context turns these into column and row.
 */
package com.fr.report.core.paging;

import com.fr.report.cell.CellHelper;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * What the repeat of a page sheet works with.
 */
public class ReportRepeatSupport {
    // ROW: 重复的单位是行 (direction 0)
    public enum ReportDimension {
        ROW, COLUMN
    }

    public static class RepeatContext {
        private ReportDimension dime;
        private PagingCalculator pagingCalculator;
        private CellHelper cellHelper;
        private CellElementCaseHelper cellCaseHelper;

        public RepeatContext(ReportDimension dime, PagingCalculator pagingCalculator) {
            this.dime = dime;
            this.pagingCalculator = pagingCalculator;
            // Both helpers get their flag from dime here, so they always agree with the context's
            // dimension: ROW makes the index a row.
            this.cellHelper = new CellHelper(dime == ReportDimension.ROW);
            this.cellCaseHelper = new CellElementCaseHelper(dime == ReportDimension.ROW);
        }

        public PagingCalculator getPagingCalculator() {
            return pagingCalculator;
        }

        public CellHelper getCellHelper() {
            return cellHelper;
        }

        public CellElementCaseHelper getCellCaseHelper() {
            return cellCaseHelper;
        }

        // 该单位和对应单位上的单元格, 没有时返回null
        public ResultCellElement getCellElement(PageRWorkSheet sheet, int index, int oppoIndex) {
            // The sheet takes column first, so for ROW the opposite index is the column: index 3,
            // oppoIndex 1 reads column 1, row 3 and may return a merged cell that starts above
            // that slot.
            return dime == ReportDimension.ROW ? sheet.getCellElement(oppoIndex, index) : sheet.getCellElement(index, oppoIndex);
        }
    }
}
