/*
 * Keeps page cells in a list in insertion order and finds a cell by scanning for the first one
 * whose spanned rectangle covers a slot.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.ResultCellElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cells of one page sheet, in the order added.
 */
public class DefaultCellCase {
    private List<ResultCellElement> cells = new ArrayList<ResultCellElement>();

    public void add(ResultCellElement cell) {
        cells.add(cell);
    }

    public Iterator<ResultCellElement> iterator() {
        return cells.iterator();
    }

    // 覆盖该位置的单元格, 没有时返回null
    public ResultCellElement get(int column, int row) {
        // Where cells overlap, the one added first wins. Example: a cell at column 0, row 8 with
        // spans 2x1 covers column 1, so get(1, 8) returns it.
        for (ResultCellElement cell : cells) {
            if (column >= cell.getColumn() && column < cell.getColumn() + cell.getColumnSpan()
                    && row >= cell.getRow() && row < cell.getRow() + cell.getRowSpan()) {
                return cell;
            }
        }
        return null;
    }
}
