/*
 * Checks PageRepeatBuilder's two entry points on small page sheets. Each test pairs a sheet with a
 * PagingCalculator that maps every page row and column to its template index, folds the sheet
 * under WorkSheetAttr settings, and finds expected cells by value and top-left corner. The shared
 * list fixture, ten data rows, is checked against both entry points. Further cases cover column
 * repeats, a cross-expanding group cell, a merged cell split over blocks, a range divided by
 * count, a widened title, and inputs that come back unchanged.
 */
package com.fr.report.core.paging;

import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.paging.ReportRepeatSupport.RepeatContext;
import com.fr.report.core.paging.ReportRepeatSupport.ReportDimension;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class PageRepeatBuilderTest {
    /**
     * JUnit 4 builds a new test instance for each method, so each test gets its own builder.
     */
    private final PageRepeatBuilder builder = new PageRepeatBuilder();

    @Test
    public void repeatSheetByIndexFoldsTheListIntoBlocks() {
        // Repeats template row 2, the data rows, beside columns 0..1; maxCount 4 folds ten rows
        // into blocks of 4, 4 and 2, and showBlank fills the last block's two empty slots.
        WorkSheetAttr wa = attr(0, 2, 2, 0, 1);
        wa.setMaxCount(4);
        wa.setIndexsToCopy("2");
        wa.setShowBlank(true);
        assertFoldedList(builder.repeatSheetByIndex(listSheet(), wa, ReportDimension.ROW, listContext(), new TemplateElementCase()));
    }

    @Test
    public void repeatSheetByCountFoldsTheListIntoBlocks() {
        WorkSheetAttr wa = attr(0, 2, 2, 0, 1);
        // Three blocks over ten rows, where the test expects the same blocks of four, and the same
        // layout, as maxCount 4 gives.
        wa.setCount(3);
        wa.setIndexsToCopy("2");
        wa.setShowBlank(true);
        assertFoldedList(builder.repeatSheetByCount(listSheet(), wa, ReportDimension.ROW, listContext()));
    }

    @Test
    public void repeatsColumns() {
        // The list runs across: a header column, then data columns 1..5 from template column 1.
        PageRWorkSheet pws = new PageRWorkSheet();
        pws.addCellElement(cell(0, 0, 1, 1, "Name"));
        pws.addCellElement(cell(0, 1, 1, 1, "Score"));
        for (int c = 1; c <= 5; c++) {
            pws.addCellElement(cell(c, 0, 1, 1, "n" + c));
            pws.addCellElement(cell(c, 1, 1, 1, "s" + c));
        }
        // Heights of the header and data rows, which must reappear beside each stacked block.
        pws.getRowHeightList_DEC().setToFU(0, 30);
        pws.getRowHeightList_DEC().setToFU(1, 20);
        RepeatContext context = new RepeatContext(ReportDimension.COLUMN,
                new PagingCalculator(new int[]{0, 1}, new int[]{0, 1, 1, 1, 1, 1}));
        // Direction 1 repeats template column 1 beside rows 0..1; maxCount 2 splits page columns
        // 1..5 into blocks 1..2, 3..4 and 5, stacked at rows 0, 2 and 4, each with a copy of
        // column 0.
        WorkSheetAttr wa = attr(1, 1, 1, 0, 1);
        wa.setMaxCount(2);
        wa.setIndexsToCopy("1");

        PageRWorkSheet byIndex = builder.repeatSheetByIndex(pws, wa, ReportDimension.COLUMN, context, new TemplateElementCase());
        // By count, the range runs on to the sheet's last column.
        wa.setEndIndex(-1);
        PageRWorkSheet byCount = builder.repeatSheetByCount(pws, wa, ReportDimension.COLUMN, context);
        for (PageRWorkSheet result : new PageRWorkSheet[]{byIndex, byCount}) {
            assertCell(result, "Name", 0, 4, 1, 1);
            // n4 sits in page column 4, the second slot of the second block, so it lands at column
            // 2, row 2.
            assertCell(result, "n4", 2, 2, 1, 1);
            assertCell(result, "s5", 1, 5, 1, 1);
            // Rows 4 and 5 form the third block and take the 30 and 20 of rows 0 and 1.
            assertEquals(30, result.getRowHeight(4).toFU());
            assertEquals(20, result.getRowHeight(5).toFU());
        }
    }

    @Test
    public void crossExpandingCellGroupsTheBlocks() {
        // Template column 0..1 expands to the right into two groups: page columns 0..3 from [0, 1, 0, 1].
        TemplateElementCase tec = new TemplateElementCase();
        // The group cell spans template columns 0..1 and expands right, giving page columns [0, 1,
        // 0, 1]: group G0 on columns 0..1 and G1 on columns 2..3.
        TemplateCellElement group = new TemplateCellElement(0, 0, 2, 1, "group");
        group.setCellExpandAttr(new CellExpandAttr((byte) 1, CellExpandAttr.NONE));
        tec.addCellElement(group);
        PageRWorkSheet pws = new PageRWorkSheet();
        for (int g = 0; g < 2; g++) {
            DefaultPageCellElement header = cell(g * 2, 0, 2, 1, "G" + g);
            header.setCellExpandAttr(group.getCellExpandAttr());
            pws.addCellElement(header);
        }
        for (int r = 1; r <= 4; r++) {
            for (int c = 0; c < 4; c++) {
                DefaultPageCellElement data = cell(c, r, 1, 1, "d" + r + c);
                data.setCellExpandAttr(new CellExpandAttr((byte) 0, CellExpandAttr.NONE));
                pws.addCellElement(data);
            }
        }
        RepeatContext context = new RepeatContext(ReportDimension.ROW,
                new PagingCalculator(new int[]{0, 1, 1, 1, 1}, new int[]{0, 1, 0, 1}));
        // Data rows 1..4 fold into blocks 1..2 and 3..4 with maxCount 2.
        WorkSheetAttr wa = attr(0, 1, 1, 0, 1);
        wa.setMaxCount(2);

        PageRWorkSheet result = builder.repeatSheetByIndex(pws, wa, ReportDimension.ROW, context, tec);
        // Each group holds both blocks: G0 over columns 0..3, G1 over 4..7.
        assertCell(result, "G0", 0, 0, 4, 1);
        assertCell(result, "G1", 4, 0, 4, 1);
        assertCell(result, "d11", 1, 1, 1, 1);
        // d32 is row 3, column 2: the first column of G1 in the second block, so column 4 + 2 = 6
        // and row 1. Likewise d41 goes to column 0 + 2 + 1 = 3, row 2.
        assertCell(result, "d32", 6, 1, 1, 1);
        assertCell(result, "d41", 3, 2, 1, 1);
    }

    @Test
    public void splitsAMergedCellOverTwoBlocks() {
        // Group A over rows 1..6 and group B over rows 7..8, beside eight rows from template row 1.
        PageRWorkSheet pws = new PageRWorkSheet();
        pws.addCellElement(cell(0, 1, 1, 6, "A"));
        pws.addCellElement(cell(0, 7, 1, 2, "B"));
        for (int r = 1; r <= 8; r++) {
            pws.addCellElement(cell(1, r, 1, 1, "d" + r));
        }
        RepeatContext context = new RepeatContext(ReportDimension.ROW,
                new PagingCalculator(new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1}, new int[]{0, 1}));
        // maxCount 4 splits rows 1..8 into blocks 1..4 and 5..8, so A (rows 1..6) falls across
        // both blocks.
        WorkSheetAttr wa = attr(0, 1, 1, 0, 1);
        wa.setMaxCount(4);

        PageRWorkSheet[] results = {
                builder.repeatSheetByIndex(pws, wa, ReportDimension.ROW, context, new TemplateElementCase()),
                builder.repeatSheetByCount(pws, wa, ReportDimension.ROW, context)};
        for (PageRWorkSheet result : results) {
            // A keeps rows 1..4 in the first block with row span 4; its rows 5..6 become a span-2
            // copy at column 2, row 1, and B's rows 7..8 follow at row 3.
            assertCell(result, "A", 0, 1, 1, 4);
            assertCell(result, "A", 2, 1, 1, 2);
            assertCell(result, "B", 2, 3, 1, 2);
        }
    }

    @Test
    public void repeatSheetByIndexDividesTheRepeatRangeByCount() {
        WorkSheetAttr wa = attr(0, 2, 2, 0, 1);
        wa.setCount(2);
        PageRWorkSheet result = builder.repeatSheetByIndex(listSheet(), wa, ReportDimension.ROW, listContext(), new TemplateElementCase());
        // Two blocks of five rows: rows 2..6, the second block at columns 2..3, the footer on row 7.
        assertCell(result, "n4", 0, 6, 1, 1);
        // s5 is page row 7, the first row of the second block, so it moves up to row 2 and over
        // from column 1 to column 3.
        assertCell(result, "s5", 3, 2, 1, 1);
        assertCell(result, "Footer", 0, 7, 2, 1);
    }

    @Test
    public void widensAnExtendableHeaderLeftOfTheOppositeRange() {
        PageRWorkSheet pws = new PageRWorkSheet();
        DefaultPageCellElement title = cell(0, 1, 3, 1, "Title");
        // BOTH lets the title stretch horizontally, and it starts at column 0, left of the
        // opposite range 1..2 that it covers.
        title.setCellExpandAttr(new CellExpandAttr((byte) 2, CellExpandAttr.BOTH));
        pws.addCellElement(title);
        for (int r = 2; r <= 7; r++) {
            pws.addCellElement(cell(1, r, 1, 1, "n" + r));
            pws.addCellElement(cell(2, r, 1, 1, "s" + r));
        }
        RepeatContext context = new RepeatContext(ReportDimension.ROW,
                new PagingCalculator(new int[]{0, 1, 2, 2, 2, 2, 2, 2}, new int[]{0, 1, 2}));
        WorkSheetAttr wa = attr(0, 2, 2, 1, 2);
        wa.setMaxCount(3);

        PageRWorkSheet result = builder.repeatSheetByIndex(pws, wa, ReportDimension.ROW, context, new TemplateElementCase());
        // Six data rows in blocks of three add a second block at columns 3..4, so the title's span
        // grows from 3 to 5.
        assertCell(result, "Title", 0, 1, 5, 1);
    }

    @Test
    public void repeatsNothingWithoutACountOrOverOneUnit() {
        PageRWorkSheet pws = listSheet();
        WorkSheetAttr wa = attr(0, 2, 2, 0, 1);
        // maxCount and count are both 0 here, and the same sheet object must come back, not a
        // copy.
        assertSame(pws, builder.repeatSheetByIndex(pws, wa, ReportDimension.ROW, listContext(), new TemplateElementCase()));
        assertSame(pws, builder.repeatSheetByCount(pws, wa, ReportDimension.ROW, listContext()));

        // Template row 1, the header, stands on one page row.
        WorkSheetAttr oneUnit = attr(0, 1, 1, 0, 1);
        oneUnit.setMaxCount(4);
        assertSame(pws, builder.repeatSheetByIndex(pws, oneUnit, ReportDimension.ROW, listContext(), new TemplateElementCase()));
    }

    // A title, a header, ten data rows (page rows 2..11) from template row 2 and a footer, two columns.
    private static PageRWorkSheet listSheet() {
        PageRWorkSheet pws = new PageRWorkSheet();
        pws.addCellElement(cell(0, 0, 2, 1, "Title"));
        pws.addCellElement(cell(0, 1, 1, 1, "Name"));
        pws.addCellElement(cell(1, 1, 1, 1, "Score"));
        for (int i = 0; i < 10; i++) {
            pws.addCellElement(cell(0, 2 + i, 1, 1, "n" + i));
            pws.addCellElement(cell(1, 2 + i, 1, 1, "s" + i));
        }
        pws.addCellElement(cell(0, 12, 2, 1, "Footer"));
        pws.getColumnWidthList_DEC().setToFU(0, 100);
        pws.getColumnWidthList_DEC().setToFU(1, 50);
        return pws;
    }

    private static RepeatContext listContext() {
        // Template rows: title 0, header 1, the ten data rows 2, footer 3; columns map one to one.
        return new RepeatContext(ReportDimension.ROW,
                new PagingCalculator(new int[]{0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3}, new int[]{0, 1}));
    }

    // Blocks of four rows at columns 0, 2 and 4, each under a copy of the header.
    private static void assertFoldedList(PageRWorkSheet result) {
        assertCell(result, "Title", 0, 0, 2, 1);
        for (int column = 0; column <= 4; column += 2) {
            assertCell(result, "Name", column, 1, 1, 1);
            assertCell(result, "Score", column + 1, 1, 1, 1);
        }
        assertCell(result, "n0", 0, 2, 1, 1);
        // n5 is page row 7, the second row of block two (rows 6..9), so it lands at column 2, row
        // 3 under the header copy on row 1; s9, row 11, is the second row of block three.
        assertCell(result, "n5", 2, 3, 1, 1);
        assertCell(result, "s9", 5, 3, 1, 1);
        // The last block's two empty slots.
        assertCell(result, null, 4, 4, 1, 1);
        assertCell(result, null, 5, 5, 1, 1);
        // Four block rows 2..5 end the folded area, so the footer moves up from row 12 to row 6.
        assertCell(result, "Footer", 0, 6, 2, 1);
        // The third block's columns take the widths of columns 0 and 1.
        assertEquals(100, result.getColumnWidth(4).toFU());
        assertEquals(50, result.getColumnWidth(5).toFU());
    }

    private static WorkSheetAttr attr(int direction, int startIndex, int endIndex, int oppoStartIndex, int oppoEndIndex) {
        // maxCount, count, showBlank and indexsToCopy stay at their defaults until a test sets
        // them.
        WorkSheetAttr wa = new WorkSheetAttr();
        wa.setDirection((byte) direction);
        wa.setStartIndex(startIndex);
        wa.setEndIndex(endIndex);
        wa.setOppoStartIndex(oppoStartIndex);
        wa.setOppoEndIndex(oppoEndIndex);
        return wa;
    }

    private static DefaultPageCellElement cell(int column, int row, int columnSpan, int rowSpan, Object value) {
        return new DefaultPageCellElement(column, row, columnSpan, rowSpan, value);
    }

    // The cell whose value is given and whose top left is at column, row.
    private static void assertCell(PageRWorkSheet sheet, Object value, int column, int row, int columnSpan, int rowSpan) {
        ResultCellElement found = null;
        Iterator it = sheet.cellIterator();
        // Stops at the first match, so cells with equal values, such as header copies, are told
        // apart only by their corner.
        while (it.hasNext() && found == null) {
            ResultCellElement cell = (ResultCellElement) it.next();
            // A null value matches only cells whose value is null, which is how the blank slots
            // are found.
            boolean sameValue = value == null ? cell.getValue() == null : value.equals(cell.getValue());
            if (sameValue && cell.getColumn() == column && cell.getRow() == row) {
                found = cell;
            }
        }
        // Asserting non-null first turns a missing cell into a named failure before the span
        // checks dereference it.
        assertNotNull(value + " at column " + column + ", row " + row, found);
        assertEquals(value + " column span", columnSpan, found.getColumnSpan());
        assertEquals(value + " row span", rowSpan, found.getRowSpan());
    }
}
