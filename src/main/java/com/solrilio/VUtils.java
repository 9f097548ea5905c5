package com.solrilio;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * View helpers: dp to px, and child views kept in the row's tag so a recycled row finds them again.
 */
public class VUtils {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 makes the truncating cast round to nearest. For example, 10dp at density 2.75
        // is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("unchecked")
    public static View get(View row, int id) {
        // The row's tag is reserved for this holder; any other tag object makes this cast throw.
        SparseArray<View> holder = (SparseArray<View>) row.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            row.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = row.findViewById(id);
            // An id that isn't found stores null, so it is searched again on the next call.
            holder.put(id, child);
        }
        return child;
    }
}
