import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.paging.PageRepeatBuilder;
import com.fr.report.core.paging.PagingCalculator;
import com.fr.report.core.paging.ReportRepeatSupport;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;

import java.util.Iterator;

/**
 * Folds a page sheet of seven data rows into blocks of three rows, side by side, with both jobs.
 */
public class RepeatExample {
    /**
     * Runs both builders over the same sheet and settings so their layouts can be compared.
     */
    public static void main(String[] args) {
        // The template: a header row, one data row that expands downwards, a footer.
        TemplateElementCase tec = new TemplateElementCase();
        // Template row 1 is the row that page rows 1..7 map to in the calculator below.
        TemplateCellElement data = new TemplateCellElement(0, 1, 1, 1, "name");
        // Direction 0 expands downwards; NONE lets the cell stretch neither way.
        data.setCellExpandAttr(new CellExpandAttr((byte) 0, CellExpandAttr.NONE));
        tec.addCellElement(data);

        // The page sheet: the header on row 0, the data on rows 1..7, the footer on row 8.
        PageRWorkSheet pws = new PageRWorkSheet();
        pws.addCellElement(new DefaultPageCellElement(0, 0, 1, 1, "Name"));
        pws.addCellElement(new DefaultPageCellElement(1, 0, 1, 1, "Score"));
        for (int i = 1; i <= 7; i++) {
            pws.addCellElement(new DefaultPageCellElement(0, i, 1, 1, "n" + i));
            pws.addCellElement(new DefaultPageCellElement(1, i, 1, 1, Integer.valueOf(i * 10)));
        }
        // The footer spans both columns.
        pws.addCellElement(new DefaultPageCellElement(0, 8, 2, 1, "End of list"));
        // Page row i came from template row rowIndexes[i], page column j from template column j.
        PagingCalculator calculator = new PagingCalculator(new int[]{0, 1, 1, 1, 1, 1, 1, 1, 2}, new int[]{0, 1});
        ReportRepeatSupport.RepeatContext context =
                new ReportRepeatSupport.RepeatContext(ReportRepeatSupport.ReportDimension.ROW, calculator);

        // Repeat template row 1 beside template columns 0..1 in blocks of 3, copy the header (indexes to copy
        // count from 1) into every block and fill the empty slots of the last block.
        WorkSheetAttr wa = new WorkSheetAttr();
        // Direction 0 repeats rows, matching the ReportDimension.ROW given to the context and to
        // both builders.
        wa.setDirection((byte) 0);
        wa.setStartIndex(1);
        wa.setEndIndex(1);
        wa.setOppoStartIndex(0);
        wa.setOppoEndIndex(1);
        // Seven data rows at three per block give blocks of 3, 3 and 1, so showBlank has two spare
        // slots to fill.
        wa.setMaxCount(3);
        wa.setIndexsToCopy("1");
        wa.setShowBlank(true);

        PageRepeatBuilder builder = new PageRepeatBuilder();
        // Only repeatSheetByIndex takes the template.
        print("repeatSheetByIndex", builder.repeatSheetByIndex(pws, wa, ReportRepeatSupport.ReportDimension.ROW, context, tec));
        print("repeatSheetByCount", builder.repeatSheetByCount(pws, wa, ReportRepeatSupport.ReportDimension.ROW, context));
    }

    private static void print(String title, PageRWorkSheet sheet) {
        System.out.println(title + ":");
        // Cells come out in the order they were added to the result sheet.
        Iterator it = sheet.cellIterator();
        while (it.hasNext()) {
            ResultCellElement cell = (ResultCellElement) it.next();
            System.out.println("  " + cell.getValue() + " at column " + cell.getColumn() + ", row " + cell.getRow()
                    + ", spans " + cell.getColumnSpan() + "x" + cell.getRowSpan());
        }
    }
}
