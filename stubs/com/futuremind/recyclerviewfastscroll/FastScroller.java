/*
 * Stand-in for recyclerviewfastscroll's FastScroller (no reachable registry serves it): a label
 * that shows the adapter's section title for the first visible row as the list scrolls.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends TextView {

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.setOnScrollChangeListener((view, x, y, oldX, oldY) -> showTitle(recyclerView));
        showTitle(recyclerView);
    }

    private void showTitle(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof SectionTitleProvider) || adapter.getItemCount() == 0) return;
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        setText(((SectionTitleProvider) adapter).getSectionTitle(Math.max(0, first)));
    }
}
