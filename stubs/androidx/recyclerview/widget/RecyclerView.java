/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView, which no reachable registry serves: a
 * ScrollView over a vertical LinearLayout that holds one row a position. As in the real widget,
 * rows are created and (re)bound at the next layout pass, not inside setAdapter or notify*.
 * Only the members that this app calls are here.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final Set<Integer> changedPositions = new HashSet<>();
    private Adapter adapter;
    private LayoutManager layoutManager;
    private boolean dataSetChanged;
    private int pendingScrollPosition = NO_POSITION;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        // A null layout manager throws here, unlike the library, which accepts null.
        layout.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // A null adapter throws here, unlike the library, which accepts null to clear the list.
        adapter.recyclerView = this;
        dataSetChanged = true;
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        bindPendingRows();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScrollPosition != NO_POSITION && pendingScrollPosition < rows.getChildCount()) {
            scrollTo(0, rows.getChildAt(pendingScrollPosition).getTop());
        }
        pendingScrollPosition = NO_POSITION;
    }

    @SuppressWarnings("unchecked")
    private void bindPendingRows() {
        if (adapter == null) return;
        if (dataSetChanged) {
            dataSetChanged = false;
            changedPositions.clear();
            int count = adapter.getItemCount();
            for (int position = 0; position < count; position++) {
                int viewType = adapter.getItemViewType(position);
                ViewHolder holder = position < holders.size() ? holders.get(position) : null;
                // Each position keeps its own holder and row, so nothing is recycled, unlike the
                // library, which creates only about as many holders as there are visible rows.
                if (holder == null || holder.viewType != viewType) {
                    holder = adapter.onCreateViewHolder(rows, viewType);
                    holder.viewType = viewType;
                    if (position < holders.size()) {
                        holders.set(position, holder);
                        rows.removeViewAt(position);
                    } else {
                        holders.add(holder);
                    }
                    rows.addView(holder.itemView, position);
                }
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
            }
            while (holders.size() > count) {
                holders.remove(count).position = NO_POSITION;
                rows.removeViewAt(count);
            }
        } else {
            for (int position : changedPositions) {
                if (position >= 0 && position < holders.size()) {
                    adapter.onBindViewHolder(holders.get(position), position);
                }
            }
            changedPositions.clear();
        }
    }

    /** The first row whose bottom is below the top of the scrolled view, or NO_POSITION. */
    int findFirstVisibleRow() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getBottom() > getScrollY()) return i;
        }
        return NO_POSITION;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return NO_ID;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView == null) return;
            recyclerView.dataSetChanged = true;
            recyclerView.requestLayout();
        }

        public final void notifyItemChanged(int position) {
            if (recyclerView == null) return;
            recyclerView.changedPositions.add(position);
            recyclerView.requestLayout();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = NO_POSITION;
        private int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * After notifyDataSetChanged this still returns the old bound position until the next
         * layout pass, whereas the library returns NO_POSITION for such an invalidated holder.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** Brings the row at position to the top of the view at the next layout pass. */
        public void scrollToPosition(int position) {
            recyclerView.pendingScrollPosition = position;
            recyclerView.requestLayout();
        }
    }
}
