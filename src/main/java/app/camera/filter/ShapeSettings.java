package app.camera.filter;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The cells of a multi-filter layout: columns by rows, each with its own filter.
 */
public class ShapeSettings {
    public int columns = 1;
    public int rows = 1;
    /**
     * Row-major, one per cell.
     */
    public MaskItem[] cells = new MaskItem[0];

    /**
     * The items fill the cells in order and repeat when there are fewer items than cells, so
     * {A, B} over 2x2 gives A, B, A, B.
     */
    public void configure(int columns, int rows, ArrayList<MaskItem> items) {
        this.columns = columns;
        this.rows = rows;
        cells = new MaskItem[columns * rows];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = items.get(i % items.size());
        }
    }

    /**
     * Rectangle of cell index inside area (y down). Cell sizes are truncated to whole pixels and
     * the last column and row reach the area edge, as in PhotoUI.onFling.
     */
    public Rect cellRect(Rect area, int index) {
        int col = index % columns;
        int row = index / columns;
        int cellWidth = area.width() / columns;
        int cellHeight = area.height() / rows;
        return new Rect(area.left + cellWidth * col, area.top + cellHeight * row,
                col == columns - 1 ? area.right : area.left + cellWidth * (col + 1),
                row == rows - 1 ? area.bottom : area.top + cellHeight * (row + 1));
    }
}
