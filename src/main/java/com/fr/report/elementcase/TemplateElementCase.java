/*
 * Holds template cells in insertion order, with no duplicate check; the iterator is the list's
 * own, so removing through it changes the template.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.TemplateCellElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The template: its cells, in the order added.
 */
public class TemplateElementCase {
    private List<TemplateCellElement> cells = new ArrayList<TemplateCellElement>();

    public void addCellElement(TemplateCellElement cell) {
        cells.add(cell);
    }

    public Iterator<TemplateCellElement> cellIterator() {
        return cells.iterator();
    }
}
