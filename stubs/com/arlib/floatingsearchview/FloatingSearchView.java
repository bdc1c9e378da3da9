/*
 * Stand-in for FloatingSearchView (no reachable registry serves it): a one-line search field that
 * reports each edit and the keyboard's search action. getSelectedColor() stands where the product
 * fetches its hidden key for the recitations: it returns 0, which the d_2 stand-in ignores.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class FloatingSearchView extends EditText {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSearchAction(String currentQuery);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getSelectedColor() {
        return 0;
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        addTextChangedListener(new TextWatcher() {
            private String oldQuery = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldQuery = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onSearchTextChanged(oldQuery, s.toString());
            }
        });
    }

    public void setOnSearchListener(OnSearchListener listener) {
        setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            listener.onSearchAction(getText().toString());
            return true;
        });
    }

    public void clearQuery() {
        setText("");
    }
}
