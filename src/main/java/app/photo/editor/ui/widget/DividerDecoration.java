/*
 * Reserves a gap the divider's intrinsic height below each row in getItemOffsets, then paints the
 * divider into that gap in onDraw. The divider spans the list width minus the list's horizontal
 * padding and the padding field. Both methods skip the same rows, so the gaps and the drawn
 * dividers match.
 */
package app.photo.editor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable under every row of a vertical list except the last, inset by padding
 * on both sides.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;
    /** Left and right inset of the divider, in pixels. */
    public int padding;

    public DividerDecoration(Context context, @DrawableRes int dividerResId) {
        divider = ContextCompat.getDrawable(context, dividerResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The count comes from state, the one RecyclerView is laying out; with 5 items, positions
        // 0 to 3 get a gap. A view with NO_POSITION gets none.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + padding;
        int right = parent.getWidth() - parent.getPaddingRight() - padding;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) continue;
            // Adding the bottom margin puts the divider inside the offset area below the child's
            // margin box.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
