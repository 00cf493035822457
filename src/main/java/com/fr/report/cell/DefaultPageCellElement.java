package com.fr.report.cell;

/**
 * The page cell: a template cell placed on a page sheet.
 */
public class DefaultPageCellElement extends TemplateCellElement implements ResultCellElement {
    public DefaultPageCellElement() {
    }

    /**
     * Same argument order as TemplateCellElement: column and row, then their spans.
     */
    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
