/*
 * Rearranges the units of a paged result sheet that fall inside a repeat range along one dimension
 * into blocks of a fixed length, and places the blocks side by side along the opposite dimension
 * in a new sheet. There are two entry points: repeatSheetByIndex works from template indexes
 * converted to page indexes and can use a layout for cross-direction expansion, while
 * repeatSheetByCount works on the whole opposite extent. Each entry point clones the sheet without
 * cells and copies opposite-dimension sizes for every extra block. It then walks every source
 * cell, sorting it as before, inside or after the range, and adds repositioned copies through
 * CellHelper.derive. It can then fill the unused tail of the last block with blank cells.
 */
package com.fr.report.core.paging;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 根据分页情况来构造所需要的数据, 在生成页面Sheet的时候调用
 */
public class PageRepeatBuilder {
    // 得到重复的次数, 没有设置时返回-1
    private int calcRepeatCount(WorkSheetAttr wa, int endIndex, int startIndex) {
        // A positive max count wins over count and is returned as is. With count 4 and page
        // indexes 3..9 the result is 6/4+1 = 2.
        if (wa.getMaxCount() > 0) {
            return wa.getMaxCount();
        } else if (wa.getCount() > 0) {
            // The count here is the number of units per block, which is the ceiling of the span
            // length divided by count. For example, 0..9 with count 4 gives 3.
            return (endIndex - startIndex) / wa.getCount() + 1;
        } else {
            // Callers treat any value of zero or less as "no repeating" and leave the sheet
            // untouched.
            return -1;
        }
    }

    /*
     * Description: 根据指定的页号重复单元格
     */
    public PageRWorkSheet repeatSheetByIndex(PageRWorkSheet pws, WorkSheetAttr wa,
                                             ReportRepeatSupport.ReportDimension dime,
                                             ReportRepeatSupport.RepeatContext context,
                                             TemplateElementCase tec) {
        // The calculator, helpers and sheet all come from the context, so every derive call below
        // works in the same page coordinate system.
        PagingCalculator pageCalculator = context.getPagingCalculator();
        byte direction = wa.getDirection();
        boolean horizontal = direction == 0;
        // The configured indexes to copy are template indexes, so they are mapped onto page unit
        // positions before any cell is checked against them.
        IntList indexesToCopy = getIndexesToCopy(wa, pageCalculator.getUnitIndexes(dime));

        //得到重复的开始、结束index
        int startIndex = wa.getStartIndex();
        int endIndex = wa.getEndIndex();
        //对应方向
        int oppoStartIndex = wa.getOppoStartIndex();
        int oppoEndIndex = wa.getOppoEndIndex();
        // 查看该区域中是否有跨方向延展的单元格, 若没有, 则不用在重复时考虑延展
        boolean hasCrossExpand = hasCrossExpandCell(tec, direction, horizontal, oppoStartIndex, oppoEndIndex);

        // Template start and end indexes are turned into page indexes, with the boolean picking
        // the start or end side of the lookup.
        int startPageIndex = pageCalculator.getPageIndex(dime, startIndex, true);
        int endPageIndex = pageCalculator.getPageIndex(dime, endIndex, false);
        // When start and end fall on the same page unit there is nothing to spread into blocks,
        // and the input sheet is returned unchanged.
        if (startPageIndex == endPageIndex) {
            return pws;
        }
        int oppoStartPageIndex = pageCalculator.getOppoPageIndex(dime, oppoStartIndex, true);
        int oppoEndPageIndex = pageCalculator.getOppoPageIndex(dime, oppoEndIndex, false);
        // This is the opposite-range width in page units, which equals the unitSize that
        // repeatSheetRange computes from the same two values.
        int oppoPageSize = oppoEndPageIndex - oppoStartPageIndex + 1;

        //得到重复的次数
        int repeatCount = calcRepeatCount(wa, endPageIndex, startPageIndex);

        // Only a positive count goes on to rebuild the sheet, so the -1 from calcRepeatCount keeps
        // the original sheet.
        if (repeatCount > 0) {
            //重复行或列 根据showBlank
            pws = repeatSheetRange(startPageIndex, endPageIndex, repeatCount, oppoEndPageIndex, oppoStartPageIndex, pws, hasCrossExpand, dime, horizontal, indexesToCopy, oppoPageSize, wa, context);
        }
        return pws;
    }

    /**
     * Builds the rearranged sheet. Here repeatCount is the number of units per block and pageCount
     * is the number of blocks. Block k takes units startIndex+k*repeatCount onward, which are
     * folded back to startIndex and shifted by k*unitSize along the opposite dimension.
     */
    private PageRWorkSheet repeatSheetRange(int startIndex, int endIndex, int repeatCount, int oppoEndIndex, int oppoStartIndex
            , PageRWorkSheet pws, boolean hasCrossExpand, ReportRepeatSupport.ReportDimension dime, boolean horizontal, IntList indexesToCopy, int oppoPageSize, WorkSheetAttr wa
            , ReportRepeatSupport.RepeatContext context) {
        CellElementCaseHelper cellCaseHelper = context.getCellCaseHelper();
        CellHelper cellHelper = context.getCellHelper();
        PagingCalculator pageCalculator = context.getPagingCalculator();

        // For start 0, end 9 and repeatCount 4, pageCount is 9/4+1 = 3 blocks.
        int pageCount = (endIndex - startIndex) / repeatCount + 1;
        int oppoUnitSize = oppoEndIndex - oppoStartIndex + 1;
        // Both sizes are the opposite-range width, for example 3 for opposite indexes 1..3, and
        // that width is the shift between neighbouring blocks.
        int unitSize = oppoEndIndex - oppoStartIndex + 1;
        // This is the number of units used in the last block when it is not full. For 0..9 with
        // repeatCount 4 it is 10%4 = 2, and 0 means every block is full.
        int blankCount = (endIndex - startIndex + 1) % repeatCount;
        PageRWorkSheet resultSheet = cloneSheetWithoutCell(pws);
        // The result starts with an empty cell case, and every cell is added explicitly by the
        // derive steps below.
        resultSheet.setCellCase(new DefaultCellCase());

        // 有跨方向延展时需要计算重复的布局
        RepeatLayout layout = hasCrossExpand ? buildRepeatLayout(pageCalculator, dime, oppoStartIndex, oppoEndIndex, pageCount, unitSize) : new RepeatLayout();
        // 细化到每个index，而不是单元格
        DynamicUnitList sizeList = cellCaseHelper.getSizeList(pws);
        // Block 0 keeps the sizes of the cloned sheet. For each later block i, the size of
        // opposite unit j is copied to j+i*unitSize; with opposite range 1..3, block 1 gets units
        // 4..6.
        DynamicUnitList tSizeList = cellCaseHelper.getSizeList(resultSheet);
        for (int i = 1; i < pageCount; i++) {
            for (int j = oppoStartIndex; j < oppoStartIndex + unitSize; j++) {
                tSizeList.set(j + i * unitSize, sizeList.get(j));
            }
        }

        // Each source cell is handled independently. Copies accumulate in resultSheet, and the
        // source sheet is only read.
        Iterator it = pws.cellIterator();
        while (it.hasNext()) {
            repeatCellElement(cellHelper, unitSize, repeatCount, pageCount, resultSheet, startIndex, endIndex, indexesToCopy,
                    horizontal, pws, it, oppoStartIndex, oppoEndIndex, oppoUnitSize, blankCount, hasCrossExpand, layout, oppoPageSize);
        }
        //如果要显示空白的话就在此地给个机会吧
        if (blankCount != 0 && wa.isShowBlank()) {
            fillBlankRows(unitSize, context, pws, startIndex, endIndex, oppoStartIndex
                    , blankCount, repeatCount, pageCount, resultSheet, cellHelper, hasCrossExpand, layout);
        }
        return resultSheet;
    }

    /**
     * Reads one cell from the iterator and picks a handler by its index relative to the repeat
     * range. isExtend is true only when the cell has an expand attribute that is extendable in the
     * repeat direction.
     */
    private void repeatCellElement(CellHelper cellHelper, int unitSize, int repeatCount, int pageCount,
                                   PageRWorkSheet resultSheet, int startIndex, int endIndex, IntList indexesToCopy,
                                   boolean horizontal, PageRWorkSheet pws, Iterator it,
                                   int oppoStartIndex, int oppoEndIndex, int oppoUnitSize,
                                   int blankCount, boolean hasCrossExpand, RepeatLayout layout, int oppoPageSize) {
        ResultCellElement cell = (ResultCellElement) it.next();
        boolean isExtend = false;

        //查看是否是扩展单元格
        CellExpandAttr cellExpandAttr = cell.getCellExpandAttr();
        if (cellExpandAttr != null) {
            if (horizontal) {
                isExtend = CellExpandAttr.horizontalExtendable(cellExpandAttr.getExtendable());
            } else {
                isExtend = CellExpandAttr.verticalExtendable(cellExpandAttr.getExtendable());
            }
        }
        //得到cell的index, oppositeIndex, span, oppositeSpan
        int index = cellHelper.getIndex(cell);
        int oppoIndex = cellHelper.getOppositeIndex(cell);
        int span = cellHelper.getSpan(cell);
        int oppoSpan = cellHelper.getOppositeSpan(cell);

        // The three conditions cover every index exactly once: header cells before the range,
        // repeated cells inside it, and trailing rows after it.
        if (index < startIndex) { //外面的开始之外
            deriveCellOutside(indexesToCopy, index, oppoIndex, oppoStartIndex, oppoEndIndex, pageCount, oppoUnitSize,
                    cellHelper, cell, span, oppoSpan, unitSize, isExtend,
                    resultSheet, repeatCount, blankCount, hasCrossExpand, layout);
        } else if (index >= startIndex && index <= endIndex) {//开始到结束之间的 循环单元格
            deriveRepeatCell(index, oppoIndex, oppoStartIndex, oppoEndIndex, repeatCount, hasCrossExpand, cellHelper, span,
                    oppoSpan, unitSize, layout, startIndex, endIndex, pageCount, oppoPageSize, pws, resultSheet, cell, horizontal);
        } else if (index > endIndex) { //结束之后的
            // 列表行
            deriveListRows(indexesToCopy, index, oppoIndex, oppoStartIndex, oppoEndIndex, pageCount, cellHelper, cell,
                    startIndex, endIndex, repeatCount, span, oppoSpan, resultSheet, oppoUnitSize, unitSize, isExtend, hasCrossExpand);
        }
    }

    /**
     * Fills the empty positions of the last, partly used block. Each opposite unit of the range
     * gets a blank copy of the source cell at endIndex, so styles carry on without values.
     */
    private void fillBlankRows(int oppoUnitSize, ReportRepeatSupport.RepeatContext context, PageRWorkSheet pws
            , int startIndex, int endIndex, int oppoStartIndex, int blankCount, int repeatCount, int pageCount
            , PageRWorkSheet resultSheet, CellHelper cellHelper, boolean hasCrossExpand, RepeatLayout layout) {
        // 空白处理
        for (int j = 0; j < oppoUnitSize; j++) { //最后一页的空白
            ResultCellElement cloned;
            try {
                // Opposite units that have no cell at endIndex get no blank copies.
                ResultCellElement tmp = context.getCellElement(pws, endIndex, j + oppoStartIndex);
                if (tmp != null) {
                    cloned = (ResultCellElement) tmp.clone();
                } else {
                    continue;
                }
                // Clearing the value and both spans makes the copy a one-unit styled blank, so it
                // cannot overlap its neighbours.
                cloned.setValue(null);
                cloned.setRowSpan(1);
                cloned.setColumnSpan(1);
            } catch (CloneNotSupportedException e) {
                // If cloning fails, a default page cell is used instead so the blank positions are
                // still filled.
                cloned = new DefaultPageCellElement();
                FRContext.getLogger().error(e.getMessage(), e);
            }
            // 跨行扩展需要调整空白行的位置
            int blankOffset = 0;
            if (hasCrossExpand) {
                // With a cross-expand layout, the blank copy is pulled back by whole group strides
                // counted from the end of the opposite range, which matches the offsets used for
                // the repeated cells.
                blankOffset = (oppoUnitSize - j - 1) / layout.getGroupSize() * layout.getGroupStride();
            }
            //空余行或列
            for (int l = blankCount; l < repeatCount; l++) {
                // The copy goes into the last block (opposite offset (pageCount-1)*oppoUnitSize)
                // at positions blankCount..repeatCount-1. For example, with blankCount 2,
                // repeatCount 4, pageCount 3, opposite start 1 and width 3, unit j=0 lands at
                // opposite index 7 and positions start+2 and start+3.
                resultSheet.addCellElement(cellHelper.derive(cloned, oppoStartIndex + j + (pageCount - 1) * oppoUnitSize - blankOffset, l + startIndex));
            }
        }
    }

    /**
     * Counts how many opposite positions inside the range share each repeat index value from the
     * calculator. stride is the largest such count, and layouts.size() is the number of distinct
     * values. For values [0,0,1,1,1] that gives 2 distinct values and stride 3, so with pageCount
     * 3 the first constructor argument is 4. If no position lies inside the range, the map stays
     * empty and stride stays -1.
     */
    private RepeatLayout buildRepeatLayout(PagingCalculator pageCalculator, ReportRepeatSupport.ReportDimension dime, int oppoStartIndex, int oppoEndIndex, int pageCount, int unitSize) {
        int[] repeatIndexes = pageCalculator.getRepeatIndexes(dime);
        int stride = -1;
        HashMap<Integer, Integer> layouts = new HashMap<Integer, Integer>();
        for (int i = 0; i < repeatIndexes.length; i++) {
            // The loop position i is an opposite-dimension index, so only the entries between
            // oppoStartIndex and oppoEndIndex are counted.
            if (i < oppoStartIndex || i > oppoEndIndex) {
                continue;
            }
            Integer key = repeatIndexes[i];
            int value = 1;
            if (layouts.containsKey(key)) {
                value = layouts.get(key);
                value++;
            }
            layouts.put(key, value);
            stride = Math.max(stride, value);
        }
        // layouts.size()表示对应方向上不同索引的个数
        return new RepeatLayout(layouts.size() * (pageCount - 1), layouts.size(), repeatIndexes,
                oppoStartIndex, oppoEndIndex, stride);
    }

    // 判断是否为需要复制的列表行
    private boolean isCopyIndex(IntList indexesToCopy, int index, int oppoIndex, int oppoStartIndex, int oppoEndIndex) {
        // A unit is copied into every block only if it was configured for copying and the cell
        // also starts within the opposite range.
        return indexesToCopy.contain(index)
                && oppoIndex >= oppoStartIndex
                && oppoIndex <= oppoEndIndex;
    }

    //外面单元格 Header
    private void deriveCellOutside(IntList indexesToCopy, int index, int oppoIndex, int oppoStartIndex, int oppoEndIndex,
                                   int pageCount, int oppoUnitSize, CellHelper cellHelper, ResultCellElement cell,
                                   int span, int oppoSpan, int unitSize, boolean isExtend,
                                   PageRWorkSheet resultSheet, int repeatCount, int blankCount,
                                   boolean hasCrossExpand, RepeatLayout layout) {
        // cloned stays null on the copy path, because repeatCellVertically adds its own copies
        // directly.
        ResultCellElement cloned = null;
        // Header cells marked for copying are placed once in each block, pageCount copies in all.
        if (isCopyIndex(indexesToCopy, index, oppoIndex, oppoStartIndex, oppoEndIndex)) {
            repeatCellVertically(pageCount, oppoUnitSize, cell, cellHelper, cloned, index, oppoIndex, span, oppoSpan, resultSheet);
        } else {
            if (oppoIndex < oppoStartIndex) {
                // The cell starts before the opposite range and reaches past its end. If it is
                // extendable, its opposite span is widened by (pageCount-1) blocks so it covers
                // every copy.
                if ((oppoIndex + oppoSpan) >= (oppoStartIndex + unitSize) && isExtend) { //延伸中
                    cloned = cellHelper.derive(cell, oppoIndex, index,
                            oppoSpan + (pageCount * oppoUnitSize - unitSize), span);
                } else { // 简单的前移
                    // Once the range is folded, the repeat dimension shrinks by
                    // repeatCount*(pageCount-1) units, so a header spanning across the range loses
                    // that much. For example, with repeatCount 4 and pageCount 3 the total is 8,
                    // and a span of 12 becomes 4, or 6 when blankCount is 2, because the last
                    // block's unused positions are added back.
                    int totalRepeatSpan = repeatCount * (pageCount - 1);
                    if (span > totalRepeatSpan) {
                        span -= totalRepeatSpan;
                        if (blankCount != 0) {
                            span = span + repeatCount - blankCount;
                        }
                    }
                    cloned = cellHelper.derive(cell, oppoIndex, index, oppoSpan, span);
                }
            } else if (oppoIndex > oppoEndIndex) {
                int totalRepeatSpan = repeatCount * (pageCount - 1);
                if (span > totalRepeatSpan) {
                    span -= totalRepeatSpan;
                    if (blankCount != 0) {
                        span = span + repeatCount - blankCount;
                    }
                }
                // Cells to the right of the opposite range are moved past the added blocks, that
                // is by (pageCount-1)*unitSize, and get the same span reduction.
                cloned = cellHelper.derive(cell, oppoIndex + ((pageCount * oppoUnitSize) - unitSize), index, oppoSpan, span);
            } else { // 重复的时候属于中间的单元格
                cloned = deriveCellInside(indexesToCopy, index, oppoIndex, oppoStartIndex, oppoEndIndex,
                        pageCount, oppoUnitSize, cellHelper, cell, span, oppoSpan, unitSize, isExtend,
                        resultSheet, repeatCount, blankCount, hasCrossExpand, layout);
            }
            resultSheet.addCellElement(cloned);
        }
    }

    /**
     * A cell counts as free when it has no expand attribute or its expand direction is 2.
     * hasCrossExpandCell uses the same test to skip cells.
     */
    private boolean isFreeExpand(ResultCellElement templateElement) {
        return templateElement.getCellExpandAttr() == null || templateElement.getCellExpandAttr().getDirection() == 2;
    }

    //重复的时候属于中间的单元格
    private ResultCellElement deriveCellInside(IntList indexesToCopy, int index, int oppoIndex, int oppoStartIndex, int oppoEndIndex, int pageCount,
                                               int oppoUnitSize, CellHelper cellHelper, ResultCellElement cell, int span, int oppoSpan,
                                               int unitSize, boolean isExtend,
                                               PageRWorkSheet resultSheet, int repeatCount, int blankCount,
                                               boolean hasCrossExpand, RepeatLayout layout) {
        // Places a header cell whose opposite index lies inside the opposite range and returns the
        // copy. It returns null when the cell was instead added once per block.
        ResultCellElement cloned = null;
        // A cell that covers the whole range width and is extendable is widened by
        // (pageCount-1)*unitSize so it covers every block.
        if ((oppoSpan >= unitSize) && isExtend) { //延伸的单元格
            cloned = cellHelper.derive(cell, oppoIndex, index,
                    oppoSpan + (pageCount * oppoUnitSize - unitSize), span);
        } else {
            boolean isFreeExtend = isFreeExpand(cell);
            // 有时候延展有偏移, 这时候要偏移过去
            if (hasCrossExpand) {
                if (isFreeExtend) {//若为FREE, 则保持纵向顺序不变
                    repeatCellVertically(pageCount, oppoUnitSize, cell, cellHelper, cloned, index, oppoIndex, span, oppoSpan, resultSheet);
                } else {
                    // Under cross expansion, a cell wider than unitSize divided by the layout
                    // divisor spans a group. Its new width is the number of whole groups it covers
                    // times groupSize times pageCount.
                    if (oppoSpan > (unitSize / layout.getDivisor())) { // 在单位中间的
                        // For example, oppoSpan 5 with groupSize 2 gives 2 groups, so with
                        // pageCount 3 the new span is 2*6 = 12.
                        int newSpan = (oppoSpan / layout.getGroupSize()) * (pageCount * layout.getGroupSize());
                        cloned = cellHelper.derive(cell, oppoIndex + layout.getOffset(oppoIndex) * layout.getGroupStride(), index, newSpan, span);
                    } else { // 单元格
                        // A narrower cell is moved by its layout offset times the group stride and
                        // widened by one group stride.
                        cloned = cellHelper.derive(cell, oppoIndex + layout.getOffset(oppoIndex) * layout.getGroupStride(), index, oppoSpan + layout.getGroupStride(), span);
                    }
                }
            } else {
                // Without cross expansion, a cell inside the range keeps its position and span and
                // is not repeated.
                cloned = cellHelper.derive(cell, oppoIndex, index, oppoSpan, span);
            }
        }
        return cloned;
    }

    /**
     * Adds pageCount copies of the cell, each oppoUnitSize further along the opposite dimension.
     * The index and both spans are kept, and the passed cloned argument is not read.
     */
    private void repeatCellVertically(int pageCount, int oppoUnitSize, ResultCellElement cell,
                                      CellHelper cellHelper, ResultCellElement cloned, int index, int oppoIndex,
                                      int span, int oppoSpan, PageRWorkSheet resultSheet) {
        // 每隔oppoUnitSize重复一次
        for (int i = 0; i < pageCount * oppoUnitSize; i += oppoUnitSize) {
            resultSheet.addCellElement(cellHelper.derive(cell, oppoIndex + i, index, oppoSpan, span));
        }
    }

    //得到调整后的Span
    private int adjustRepeatSpan(int index, int startIndex, int span, int endIndex, int repeatCount) {
        // A cell that starts at or before the range start and reaches endIndex is cut to one block
        // length. For start 2, end 9 and repeatCount 4, a cell at 2 with span 8 gives 10 >= 9, so
        // its span becomes 4.
        if (index <= startIndex && (index + span) >= endIndex) {
            return repeatCount;
        }
        return span;
    }

    // 处理单元格跨越多页的情况
    private void deriveSpanCells(int index, int oppoIndex, int oppoStartIndex, int oppoEndIndex, int repeatCount, boolean hasCrossExpand,
                                 CellHelper cellHelper, int span, int oppoSpan, int unitSize, RepeatLayout layout,
                                 int startIndex, int endIndex, int pageCount, int oppoPageSize,
                                 PageRWorkSheet pws, PageRWorkSheet resultSheet, ResultCellElement cell, boolean horizontal) {
        // repeatCount is the number of units shown per page. spanFromPage
        // and spanToPage are the blocks holding the cell's first and last unit. For example,
        // startIndex 2, 4 units per page, index 7 and span 1 give block 1 for both, so the cell is
        // not split.
        int spanFromPage = (index - startIndex) / repeatCount;
        // The last unit of the cell is index+span-1. When it falls in the same block as the first
        // unit, the cell is placed whole.
        int spanToPage = (index + span - 1 - startIndex) / repeatCount;
        if (spanFromPage >= spanToPage) {
            // The cell moves one unitSize along the opposite dimension for each block before it,
            // and its index is folded modulo repeatCount onto the first block.
            int newOppoIndex = oppoIndex + spanFromPage * unitSize;
            int newIndex = startIndex + ((index - startIndex) % repeatCount);
            ResultCellElement c = cellHelper.derive(cell, newOppoIndex, newIndex);
            if (horizontal) {
                // Several source units fold onto the same target position, so the target row
                // height (or column width) keeps the largest of those already placed.
                long h = Math.max(resultSheet.getRowHeight(newIndex).toFU(), pws.getRowHeight(cell.getRow()).toFU());
                resultSheet.getRowHeightList_DEC().setToFU(newIndex, h);
            } else {
                long w = Math.max(resultSheet.getColumnWidth(newIndex).toFU(), pws.getColumnWidth(cell.getColumn()).toFU());
                resultSheet.getColumnWidthList_DEC().setToFU(newIndex, w);
            }
            resultSheet.addCellElement(c);
        } else {
            // preIndex tracks where the remaining part of the cell starts, and totalSpan tracks
            // how many units are still to be placed.
            int preIndex = index;
            int totalSpan = span;
            for (int i = spanFromPage; i <= spanToPage; i++) {
                // The test uses the original span, so a later piece can pass it even when little
                // is left. The blank term then trims the piece to what remains.
                if (preIndex + span > startIndex + (i + 1) * repeatCount) {
                    int newOppoIndex = oppoIndex + i * unitSize;
                    int newIndex = startIndex + ((preIndex - startIndex) % repeatCount);
                    // 后续循环会计算跨度, 所以之前的span需要减掉
                    int blank = 0;
                    // For example, with start 0, repeatCount 4, index 2 and span 5: block 0 gets a
                    // piece at 2 with length 2, leaving 3. Block 1 passes the test because 4+5 >
                    // 8, so blank is 4-3 = 1 and the piece at 0 has length 3.
                    if (span > repeatCount && totalSpan > 0 && totalSpan < repeatCount) {
                        blank = repeatCount - totalSpan;
                    }

                    // The piece runs from its folded position to the end of the block, minus any
                    // trimmed blank tail.
                    int majorSpan = repeatCount - ((preIndex - startIndex) % repeatCount) - blank;
                    resultSheet.addCellElement(cellHelper.derive(cell, newOppoIndex, newIndex, oppoSpan, majorSpan));
                    preIndex = startIndex + ((i + 1) * repeatCount);
                    totalSpan -= majorSpan;
                } else {
                    int newOppoIndex = oppoIndex + i * unitSize;
                    int newIndex = startIndex + ((preIndex - startIndex) % repeatCount);
                    // The final piece covers whatever is left, from preIndex to index+span.
                    resultSheet.addCellElement(cellHelper.derive(cell, newOppoIndex, newIndex, oppoSpan, index + span - preIndex));
                }
            }
        }
    }

    //重复区域内的单元格, 复制到重复的区域里面
    private void deriveRepeatCell(int index, int oppoIndex, int oppoStartIndex, int oppoEndIndex, int repeatCount, boolean hasCrossExpand,
                                  CellHelper cellHelper, int span, int oppoSpan, int unitSize, RepeatLayout layout,
                                  int startIndex, int endIndex, int pageCount, int oppoPageSize,
                                  PageRWorkSheet pws, PageRWorkSheet resultSheet, ResultCellElement cell, boolean horizontal) {
        // Cells before the opposite range are not copied into blocks. Only their span is clipped,
        // so a cell covering the whole range fits one block.
        if (oppoIndex < oppoStartIndex) { // 在外面就不用重复了
            resultSheet.addCellElement(cellHelper.derive(cell, oppoIndex, index,
                    oppoSpan, adjustRepeatSpan(index, startIndex, span, endIndex, repeatCount)));
        } else if (oppoIndex >= oppoStartIndex && oppoIndex <= oppoEndIndex) {
            // 跨行延展时, 按布局的偏移处理
            if (hasCrossExpand) {
                // Under cross expansion the cell is folded to its block position and moved by its
                // layout offset. Its spans are not recomputed here.
                int offset = layout.getOffset(oppoIndex);
                int spanFromPage = (index - startIndex) / repeatCount;
                int spanToPage = (index + span - 1 - startIndex) / repeatCount;
                // For example, offset 1, groupStride 3, block 2, unitSize 6 and divisor 2 move the
                // cell by 3 + 2*6/2 = 9 opposite units.
                int newOppoIndex = oppoIndex + offset * layout.getGroupStride() + spanFromPage * unitSize / layout.getDivisor();
                int newIndex = startIndex + ((index - startIndex) % repeatCount);
                resultSheet.addCellElement(cellHelper.derive(cell, newOppoIndex, newIndex));
            } else {
                deriveSpanCells(index, oppoIndex, oppoStartIndex, oppoEndIndex, repeatCount, hasCrossExpand, cellHelper, span, oppoSpan, unitSize,
                        layout, startIndex, endIndex, pageCount, oppoPageSize, pws, resultSheet, cell, horizontal);
            }
        } else if (oppoIndex > oppoEndIndex) { // span为1时逐个复制, 否则整体推过去
            // Cells right of the opposite range are moved past the added blocks, with oppoPageSize
            // equal to the range width.
            int oppoInterval = (pageCount - 1) * oppoPageSize;
            if (span <= 1) {
                for (int i = 0; i < repeatCount; i++) {
                    // Only positions up to startIndex + pageCount receive a copy, so single-unit
                    // cells do not spill beyond one page.
                    if (index + i <= startIndex + pageCount) {
                        resultSheet.addCellElement(cellHelper.derive(cell, oppoIndex + oppoInterval, index + i, oppoSpan, span));
                    }
                }
            } else {
                // A cell spanning more than one unit becomes a single cell one block long.
                resultSheet.addCellElement(cellHelper.derive(cell, oppoIndex + oppoInterval, index, oppoSpan, repeatCount));
            }
        }
    }

    /**
     * Handles cells after the repeat range. Because the range now takes only repeatCount units in
     * the repeat dimension, the cell moves to startIndex+repeatCount+(index-endIndex-1). With
     * start 2, end 9 and repeatCount 4, index 10 moves to 6.
     */
    private void deriveListRows(IntList indexesToCopy, int index, int oppoIndex, int oppoStartIndex, int oppoEndIndex, int pageCount,
                                CellHelper cellHelper, ResultCellElement cell, int startIndex, int endIndex, int repeatCount, int span, int oppoSpan,
                                PageRWorkSheet resultSheet, int oppoUnitSize, int unitSize, boolean isExtend, boolean hasCrossExpand) {
        // Rows configured for copying are placed once in each block at the moved index.
        if (isCopyIndex(indexesToCopy, index, oppoIndex, oppoStartIndex, oppoEndIndex)) {
            for (int i = 0; i < pageCount; i++) {
                resultSheet.addCellElement(cellHelper.derive(cell, oppoIndex + i * oppoUnitSize,
                        startIndex + repeatCount + (index - endIndex - 1), oppoSpan, span));
            }
        } else {
            ResultCellElement cloned = null;
            if (oppoIndex < oppoStartIndex) {
                // A cell left of the opposite range that reaches past it and is extendable is
                // widened over all blocks. Otherwise only its index changes.
                if ((oppoIndex + oppoSpan) >= (oppoStartIndex + unitSize) && isExtend) { //延伸中
                    cloned = cellHelper.derive(cell, oppoIndex, index - endIndex - 1 + startIndex + repeatCount,
                            oppoSpan + (pageCount * oppoUnitSize - unitSize), span);
                } else {
                    cloned = cellHelper.derive(cell, oppoIndex, index - endIndex - 1 + startIndex + repeatCount, oppoSpan, span);
                }
            } else {
                if (oppoIndex > oppoEndIndex) {
                    // Cells right of the opposite range are moved past the added blocks. The index
                    // expression here gives the same value as the moved index used in the other
                    // branches.
                    int newIndex = oppoIndex + pageCount * oppoUnitSize - unitSize;
                    cloned = cellHelper.derive(cell, newIndex, index - (endIndex - startIndex + 1) + repeatCount, oppoSpan, span);
                } else {
                    if ((oppoSpan >= unitSize) && isExtend) { //延伸中
                        cloned = cellHelper.derive(cell, oppoIndex, startIndex + repeatCount + (index - endIndex - 1),
                                oppoSpan + (pageCount * oppoUnitSize - unitSize), span);
                    } else {
                        if (hasCrossExpand) {
                            cloned = cellHelper.derive(cell, oppoIndex, startIndex + repeatCount + (index - endIndex - 1), oppoSpan, span);
                        } else {
                            cloned = cellHelper.derive(cell, oppoIndex, startIndex + repeatCount + (index - endIndex - 1), oppoSpan, span);
                        }
                    }
                }
            }
            resultSheet.addCellElement(cloned);
        }
    }

    /**
     * Looks for a template cell whose expand direction is neither 2 nor the repeat direction and
     * whose opposite extent exactly matches the opposite range. That means columns when horizontal
     * and rows otherwise. It returns true at the first match and false if none is found.
     */
    private boolean hasCrossExpandCell(TemplateElementCase tec, byte direction, boolean horizontal, int oppoStartIndex, int oppoEndIndex) {
        Iterator it = tec.cellIterator();
        while (it.hasNext()) {
            TemplateCellElement cell = (TemplateCellElement) it.next();
            // Cells that do not expand, expand freely, or expand along the repeat direction cannot
            // push the repeated area across, so they are skipped.
            if (cell.getCellExpandAttr() == null || cell.getCellExpandAttr().getDirection() == 2 || cell.getCellExpandAttr().getDirection() == direction) {
                continue;
            }
            if (horizontal) {
                if (cell.getColumn() == oppoStartIndex && (cell.getColumn() + cell.getColumnSpan() - 1) == oppoEndIndex) {
                    return true;
                }
            } else {
                if (cell.getRow() == oppoStartIndex && (cell.getRow() + cell.getRowSpan() - 1) == oppoEndIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the comma-separated copy setting into page unit positions. An empty setting gives an
     * empty list, so nothing is copied.
     */
    private IntList getIndexesToCopy(WorkSheetAttr wa, int[] indexes) {
        IntList indexesToCopy = new IntList();
        if (wa.getIndexsToCopy().length() == 0) {
            return indexesToCopy;
        }
        // The setting holds 1-based indexes, and entries of zero or less are ignored.
        IntList tmpList = IntList.toIntListDecimal(wa.getIndexsToCopy(), ',');
        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i) > 0) {
                // The scan starts at n-1 because a page position cannot come before its template
                // index. Every position j whose unit index equals n-1 is added, so one template
                // unit that expands to several page units yields several positions.
                for (int j = tmpList.get(i) - 1, m = indexes.length; j < m; j++) {
                    if (indexes[j] == tmpList.get(i) - 1) { //数值从0开始
                        indexesToCopy.add(j);
                    }
                }
            }
        }
        return indexesToCopy;
    }

    /**
     * Simple holder for the page start, page end and repeat count computed by getPageRange.
     */
    private class PageRange {
        int startIndex;
        int endIndex;
        int pageCount;

        public PageRange() {
        }

        public PageRange(int startIndex, int endIndex, int pageCount) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.pageCount = pageCount;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        public int getPageCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }
    }

    /**
     * Computes the repeat range in page indexes for repeatSheetByCount. A pageCount of 0 means no
     * count is configured.
     */
    private PageRange getPageRange(WorkSheetAttr wa, ReportRepeatSupport.RepeatContext context, ReportRepeatSupport.ReportDimension dime, PageRWorkSheet pws) {
        PageRange pageRange = new PageRange();
        PagingCalculator pageCalculator = context.getPagingCalculator();
        CellElementCaseHelper cellCaseHelper = context.getCellCaseHelper();
        // A start of -1 means the range begins at the first unit.
        int startIndex = (wa.getStartIndex() > -1) ? (pageCalculator.getPageIndex(dime, wa.getStartIndex(), true)) : 0;
        // An end of -1 means the range runs to the last unit of the sheet.
        int endIndex = (wa.getEndIndex() > -1) ? pageCalculator.getPageIndex(dime, wa.getEndIndex(), false) : (cellCaseHelper.getUnitSize(pws) - 1);
        int pageCount = 0;
        // A max count takes priority. Otherwise, with count 4 and range 0..9, the value is 9/4+1 =
        // 3.
        if (wa.getMaxCount() > 0) {
            pageCount = wa.getMaxCount();
        } else if (wa.getCount() > 0) {
            pageCount = (endIndex - startIndex) / wa.getCount() + 1;
        }
        pageRange.setStartIndex(startIndex);
        pageRange.setEndIndex(endIndex);
        pageRange.setPageCount(pageCount);
        return pageRange;
    }

    //copy 外面的（左边的或上面的）list 列表格子
    private void deriveListCell(IntList indexesToCopy, int index, CellHelper cellHelper, int oppoUnitSize, int repeatCount, PageRWorkSheet resultSheet, int oppoIndex, ResultCellElement cell) {
        // A unit in the copy list is placed repeatCount times, oppoUnitSize apart. Any other cell
        // is added as the same object without being derived.
        if (indexesToCopy.contain(index)) {
            for (int i = 0; i < repeatCount; i++) {
                resultSheet.addCellElement(cellHelper.derive(cell, oppoIndex + i * oppoUnitSize, index));
            }
        } else {
            resultSheet.addCellElement(cell);
        }
    }

    // 处理合并单元格
    private void deriveColumnSpan(int index, CellHelper cellHelper, int oppoUnitSize, int pageCount, PageRWorkSheet resultSheet, int oppoIndex
            , ResultCellElement cell, int startIndex, int span, int oppoSpan, boolean horizontal, PageRWorkSheet pws) {
        // In the count path, pageCount is the block length, and the cell is folded and split by it
        // in the same way as deriveSpanCells.
        int spanFromPage = (index - startIndex) / pageCount;
        int spanToPage = (index + span - 1 - startIndex) / pageCount;
        if (spanFromPage >= spanToPage) { //都在同一页
            int newOppoIndex = oppoIndex + spanFromPage * oppoUnitSize;
            int newIndex = startIndex + ((index - startIndex) % pageCount);
            ResultCellElement c = cellHelper.derive(cell, newOppoIndex, newIndex);
            if (horizontal) {//横向循环
                long h = Math.max(resultSheet.getRowHeight(newIndex).toFU(), pws.getRowHeight(cell.getRow()).toFU());
                resultSheet.getRowHeightList_DEC().setToFU(newIndex, h);
            } else {
                long w = Math.max(resultSheet.getColumnWidth(newIndex).toFU(), pws.getColumnWidth(cell.getColumn()).toFU());
                resultSheet.getColumnWidthList_DEC().setToFU(newIndex, w);
            }

            resultSheet.addCellElement(c);
        } else {
            // The test uses the full span, so every piece except the last runs to the end of its
            // block. For example, with start 0, pageCount 4, index 2 and span 5: block 0 gets
            // length 2 at index 2, and block 1 gets length 3 at index 0.
            int preIndex = index;
            for (int i = spanFromPage; i <= spanToPage; i++) {
                if (index + span > startIndex + (i + 1) * pageCount) { //超过本页的
                    int newOppoIndex = oppoIndex + i * oppoUnitSize;
                    int newIndex = startIndex + ((preIndex - startIndex) % pageCount);
                    int majorSpan = pageCount - ((preIndex - startIndex) % pageCount);
                    resultSheet.addCellElement(cellHelper.derive(cell, newOppoIndex, newIndex, oppoSpan, majorSpan));
                    preIndex = startIndex + ((i + 1) * pageCount);
                } else {
                    int newOppoIndex = oppoIndex + i * oppoUnitSize;
                    int newIndex = startIndex + ((preIndex - startIndex) % pageCount);
                    resultSheet.addCellElement(cellHelper.derive(cell, newOppoIndex, newIndex, oppoSpan, index + span - preIndex));
                }
            }
        }
    }

    /**
     * Cells after the range move to index-endIndex-1+startIndex+pageCount, since the range now
     * takes pageCount units. Rows in the copy list are placed once in each of the repeatCount
     * blocks.
     */
    private void deriveRowSpan(int index, CellHelper cellHelper, int oppoUnitSize, int pageCount, PageRWorkSheet resultSheet
            , int oppoIndex, ResultCellElement cell, int startIndex, int repeatCount, int endIndex, IntList indexesCopy) {
        if (indexesCopy.contain(index)) {
            for (int i = 0; i < repeatCount; i++) {
                resultSheet.addCellElement(cellHelper.derive(cell, oppoIndex + i * oppoUnitSize, index - endIndex - 1 + startIndex + pageCount));
            }
        } else {
            resultSheet.addCellElement(cellHelper.derive(cell, oppoIndex, index - endIndex - 1 + startIndex + pageCount));
        }
    }

    /**
     * Blank filling for the count path. It reads every opposite unit 0..oppoUnitSize-1 of the
     * sheet at endIndex, not just a sub-range.
     */
    private void fillBlankCells(int oppoUnitSize, ReportRepeatSupport.RepeatContext context, PageRWorkSheet pws
            , int endIndex, int startIndex, int pageCount, CellHelper cellHelper, PageRWorkSheet resultSheet, int repeatCount) {
        for (int j = 0; j < oppoUnitSize; j++) { //最后一页的空白
            ResultCellElement cloned;
            try {
                ResultCellElement tmp = context.getCellElement(pws, endIndex, j);
                if (tmp != null) {
                    cloned = (ResultCellElement) tmp.clone();
                    //when clear the content, especially value formula, the row span and column span should be cleared as well
                    cloned.setValue(null);
                    cloned.setRowSpan(1);
                    cloned.setColumnSpan(1);
                } else {
                    continue;
                }
            } catch (CloneNotSupportedException e) {
                cloned = new DefaultPageCellElement();
                FRContext.getLogger().error(e.getMessage(), e);
            }
            for (int l = (endIndex - startIndex + 1) % pageCount; l < pageCount; l++) {//空余行或列
                // Blanks go into the last block at positions from the remainder
                // (endIndex-startIndex+1)%pageCount up to pageCount-1. For example, 10 units with
                // pageCount 4 fill positions 2 and 3.
                resultSheet.addCellElement(cellHelper.derive(cloned, j + (repeatCount - 1) * oppoUnitSize, l + startIndex));
            }
        }
    }

    /*
     * Description: 根据指定的次数重复单元格
     */
    public PageRWorkSheet repeatSheetByCount(PageRWorkSheet pws, WorkSheetAttr wa, ReportRepeatSupport.ReportDimension dime,
                                             ReportRepeatSupport.RepeatContext context) {
        // Unlike repeatSheetByIndex, the range here uses the entire opposite extent of the sheet,
        // and no cross-expand layout is used.
        PagingCalculator pageCalculator = context.getPagingCalculator();
        CellElementCaseHelper cellCaseHelper = context.getCellCaseHelper();
        CellHelper cellHelper = context.getCellHelper();
        boolean horizontal = wa.getDirection() == 0;
        IntList indexesToCopy = getIndexesToCopy(wa, pageCalculator.getUnitIndexes(dime));

        //得到重复的开始、结束index
        PageRange pageRange = getPageRange(wa, context, dime, pws);
        int startIndex = pageRange.getStartIndex();
        int endIndex = pageRange.getEndIndex();
        int pageCount = pageRange.getPageCount();
        if (pageCount > 0) {
            //重复行或列 根据showBlank
            int repeatCount = (endIndex - startIndex) / pageCount + 1;
            // Each block is shifted by the full opposite size of the sheet.
            int oppoUnitSize = cellCaseHelper.getOppoUnitSize(pws);

            PageRWorkSheet resultSheet = cloneSheetWithoutCell(pws);
            // 设置为默认的
            resultSheet.setCellCase(new DefaultCellCase());

            DynamicUnitList sizeList = cellCaseHelper.getSizeList(pws);
            DynamicUnitList tSizeList = cellCaseHelper.getSizeList(resultSheet);

            // Blocks 1 through repeatCount-1 get copies of all opposite-dimension sizes, for
            // example unit j moves to j+i*oppoUnitSize.
            for (int i = 1; i < repeatCount; i++) {
                for (int j = 0; j < oppoUnitSize; j++) {
                    tSizeList.set(j + i * oppoUnitSize, sizeList.get(j));
                }
            }

            repeatAllCells(cellHelper, oppoUnitSize, pageCount, repeatCount, resultSheet, startIndex, endIndex, indexesToCopy, horizontal, pws);

            //如果要显示空白的话就在此地给个机会吧
            if ((endIndex - startIndex + 1) % pageCount != 0 && wa.isShowBlank()) {
                // The partial last block is filled only when the range length is not a multiple of
                // the block length and showBlank is set.
                fillBlankCells(oppoUnitSize, context, pws, endIndex, startIndex, pageCount, cellHelper, resultSheet, repeatCount);
            }
            // The rebuilt sheet replaces the input only when a count was configured. Otherwise the
            // input sheet is returned.
            pws = resultSheet;
        }

        return pws;
    }

    /**
     * Copies the sheet's attributes but not its cells. If cloning fails, it logs the error and
     * falls back to a new default sheet.
     */
    private PageRWorkSheet cloneSheetWithoutCell(PageRWorkSheet pws) {
        PageRWorkSheet resultSheet;
        try {
            resultSheet = pws.cloneWithoutCell();
        } catch (CloneNotSupportedException e) {
            //maybe clone not support.too bad.
            resultSheet = new PageRWorkSheet();
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return resultSheet;
    }

    /**
     * Walks every source cell once and places it by its index relative to the range. The three
     * conditions do not overlap, so each cell reaches exactly one handler.
     */
    private void repeatAllCells(CellHelper cellHelper, int oppoUnitSize, int pageCount, int repeatCount, PageRWorkSheet resultSheet
            , int startIndex, int endIndex, IntList indexesCopy, boolean horizontal, PageRWorkSheet pws) {
        Iterator it = pws.cellIterator();
        while (it.hasNext()) {
            ResultCellElement cell = (ResultCellElement) it.next();
            //得到cell的index, oppositeIndex, span, oppositeSpan
            int index = cellHelper.getIndex(cell);
            int oppoIndex = cellHelper.getOppositeIndex(cell);
            int span = cellHelper.getSpan(cell);
            int oppoSpan = cellHelper.getOppositeSpan(cell);
            if (index < startIndex) {
                deriveListCell(indexesCopy, index, cellHelper, oppoUnitSize, repeatCount, resultSheet, oppoIndex, cell);
            }
            if (index >= startIndex && index <= endIndex) {//重复单元格
                deriveColumnSpan(index, cellHelper, oppoUnitSize, pageCount, resultSheet, oppoIndex, cell, startIndex, span, oppoSpan, horizontal, pws);
            }
            if (index > endIndex) {
                deriveRowSpan(index, cellHelper, oppoUnitSize, pageCount, resultSheet, oppoIndex, cell, startIndex, repeatCount, endIndex, indexesCopy);
            }
        }
    }
}
