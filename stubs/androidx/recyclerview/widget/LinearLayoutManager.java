/*
 * Stand-in for androidx.recyclerview.widget.LinearLayoutManager (no reachable registry serves
 * androidx): the vertical list of the RecyclerView stand-in.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView.findFirstVisibleRow();
    }
}
