/*
 * Lets repeat code be written once for both directions: the flag chosen at construction maps index
 * and span to rows or to columns, and derive returns a moved, optionally resized copy and leaves
 * the original cell unchanged.
 */
package com.fr.report.cell;

/**
 * Reads and moves cells along one dimension. For rows the index is the row and the opposite index the column;
 * for columns the other way round.
 */
public class CellHelper {
    private boolean row;

    public CellHelper(boolean row) {
        this.row = row;
    }

    public int getIndex(ResultCellElement cell) {
        return row ? cell.getRow() : cell.getColumn();
    }

    public int getOppositeIndex(ResultCellElement cell) {
        return row ? cell.getColumn() : cell.getRow();
    }

    public int getSpan(ResultCellElement cell) {
        return row ? cell.getRowSpan() : cell.getColumnSpan();
    }

    public int getOppositeSpan(ResultCellElement cell) {
        return row ? cell.getColumnSpan() : cell.getRowSpan();
    }

    // 复制单元格并移到新位置
    public ResultCellElement derive(ResultCellElement cell, int oppoIndex, int index) {
        // Keeps both spans, so only the position changes; for a row helper derive(cell, 2, 5) puts
        // the copy at column 2, row 5.
        return derive(cell, oppoIndex, index, getOppositeSpan(cell), getSpan(cell));
    }

    // 复制单元格, 移到新位置并改变大小
    public ResultCellElement derive(ResultCellElement cell, int oppoIndex, int index, int oppoSpan, int span) {
        ResultCellElement cloned;
        try {
            // The checked CloneNotSupportedException is rethrown unchecked, so callers of derive
            // need no handler.
            cloned = (ResultCellElement) cell.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        // With row true the opposite index and span become column and columnSpan; otherwise they
        // become row and rowSpan, so the same call moves a cell along either dimension.
        if (row) {
            cloned.setColumn(oppoIndex);
            cloned.setRow(index);
            cloned.setColumnSpan(oppoSpan);
            cloned.setRowSpan(span);
        } else {
            cloned.setRow(oppoIndex);
            cloned.setColumn(index);
            cloned.setRowSpan(oppoSpan);
            cloned.setColumnSpan(span);
        }
        return cloned;
    }
}
