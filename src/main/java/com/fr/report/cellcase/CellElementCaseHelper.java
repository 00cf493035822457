package com.fr.report.cellcase;

import com.fr.base.DynamicUnitList;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.worksheet.PageRWorkSheet;

import java.util.Iterator;

/**
 * Reads the sizes of a page sheet along one dimension. For rows the units are rows and the opposite units columns.
 */
public class CellElementCaseHelper {
    private boolean row;

    public CellElementCaseHelper(boolean row) {
        this.row = row;
    }

    // 对应方向的尺寸
    public DynamicUnitList getSizeList(PageRWorkSheet sheet) {
        // For rows this gives the column widths, the sizes of the opposite dimension.
        return row ? sheet.getColumnWidthList_DEC() : sheet.getRowHeightList_DEC();
    }

    public int getUnitSize(PageRWorkSheet sheet) {
        return countUnits(sheet, row);
    }

    public int getOppoUnitSize(PageRWorkSheet sheet) {
        return countUnits(sheet, !row);
    }

    // 数到最后一个单元格的结尾, 包括跨度
    private int countUnits(PageRWorkSheet sheet, boolean rows) {
        // An empty sheet gives 0. Ends are exclusive: a footer on row 8 with row span 1 makes 9
        // rows.
        int count = 0;
        Iterator it = sheet.cellIterator();
        while (it.hasNext()) {
            ResultCellElement cell = (ResultCellElement) it.next();
            int end = rows ? cell.getRow() + cell.getRowSpan() : cell.getColumn() + cell.getColumnSpan();
            count = Math.max(count, end);
        }
        return count;
    }
}
