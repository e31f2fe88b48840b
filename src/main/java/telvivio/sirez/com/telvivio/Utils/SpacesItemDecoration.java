/*
 * Only the first row gets a top space, so two neighbouring rows are parted by one 8dp gap, the
 * upper row's bottom, not two.
 */
package telvivio.sirez.com.telvivio.Utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts an 8dp space around each row of a list.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(Resources resources) {
        // Example: on a display of density 2.0, 8dp becomes 16 pixels; the cast drops any
        // fraction.
        space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
