/*
 * Holds a cell's place, spans, value and expand attribute as plain mutable fields;
 * DefaultPageCellElement extends it to satisfy ResultCellElement, so template and page cells share
 * these fields.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;

/**
 * A cell of the template: its place, its spans, its value and how it expands.
 */
public class TemplateCellElement implements Cloneable {
    private int column;
    private int row;
    /**
     * Spans start at 1 so a cell from the no-argument constructor covers one slot; a span of 0
     * would make DefaultCellCase.get never find the cell.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private Object value;
    /**
     * Null until setCellExpandAttr is called; neither constructor sets it.
     */
    private CellExpandAttr cellExpandAttr;

    public TemplateCellElement() {
    }

    public TemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        this.cellExpandAttr = cellExpandAttr;
    }

    /**
     * Object.clone copies fields shallowly, so a copy shares its value object and CellExpandAttr
     * with the original, while place and spans are separate ints that CellHelper.derive changes on
     * the copy alone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
