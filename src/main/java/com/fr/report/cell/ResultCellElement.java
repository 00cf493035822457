/*
 * Declares the place, spans, value and expand settings of a page cell, with setters and clone so
 * repeat code can copy a cell and move or resize the copy.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;

/**
 * A cell of a page sheet.
 */
public interface ResultCellElement {
    int getRow();

    int getColumn();

    int getRowSpan();

    int getColumnSpan();

    Object getValue();

    CellExpandAttr getCellExpandAttr();

    void setValue(Object value);

    void setRowSpan(int rowSpan);

    void setColumnSpan(int columnSpan);

    void setRow(int row);

    void setColumn(int column);

    Object clone() throws CloneNotSupportedException;
}
