/*
 * Bundles a cell store with two size lists, one for row heights and one for column widths, and
 * forwards cell adds, lookups and iteration to the store. cloneWithoutCell returns a sheet with
 * the same sizes and no cells.
 */
package com.fr.report.worksheet;

import com.fr.base.DynamicUnitList;
import com.fr.base.Unit;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.DefaultCellCase;

import java.util.Iterator;

/**
 * A page sheet: its cells, row heights and column widths.
 */
public class PageRWorkSheet implements Cloneable {
    private DefaultCellCase cellCase = new DefaultCellCase();
    private DynamicUnitList rowHeightList = new DynamicUnitList();
    private DynamicUnitList columnWidthList = new DynamicUnitList();

    /**
     * Replaces the store as a whole, so cells added earlier are no longer seen by this sheet.
     */
    public void setCellCase(DefaultCellCase cellCase) {
        this.cellCase = cellCase;
    }

    public void addCellElement(ResultCellElement cell) {
        cellCase.add(cell);
    }

    /**
     * Raw Iterator, so each caller casts its elements to ResultCellElement.
     */
    public Iterator cellIterator() {
        return cellCase.iterator();
    }

    /**
     * Column comes first; the result may start above or to the left of the slot, and is null where
     * no cell covers it.
     */
    public ResultCellElement getCellElement(int column, int row) {
        return cellCase.get(column, row);
    }

    public Unit getRowHeight(int row) {
        return rowHeightList.get(row);
    }

    public Unit getColumnWidth(int column) {
        return columnWidthList.get(column);
    }

    /**
     * Returns the live list, so setToFU on it changes this sheet's heights directly.
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    // 复制尺寸, 不带单元格
    public PageRWorkSheet cloneWithoutCell() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the store and both lists are replaced
        // afterwards; without these lines the copy would share cells and sizes with this sheet.
        // DynamicUnitList.clone copies its array, so later size changes stay separate.
        PageRWorkSheet cloned = (PageRWorkSheet) super.clone();
        cloned.cellCase = new DefaultCellCase();
        cloned.rowHeightList = rowHeightList.clone();
        cloned.columnWidthList = columnWidthList.clone();
        return cloned;
    }
}
