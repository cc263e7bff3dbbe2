/*
 * Reacts to edits of the browse search field by calling into the fragment. Only onTextChanged does
 * any work, and it branches on the fragment's searchOpen flag, which the fragment owns.
 */
package com.velbevik.view.fragment.browse;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velbevik.tools.AppUtils;

/**
 * Watches the search field: typing into a closed search opens it; while open, each change stores
 * the query and reloads the list.
 */
final class SearchTextWatcher implements TextWatcher {

    final BaseBrowserListFragment fragment;
    /**
     * Shown or hidden according to the query length, and touched only while search is open.
     */
    final View clearButton;

    SearchTextWatcher(BaseBrowserListFragment searchText, View clear) {
        this.fragment = searchText;
        this.clearButton = clear;
    }

    public final void onTextChanged(CharSequence input, int start, int before, int count) {
        try {
            if (fragment.searchOpen) {
                    // The stored query is the full current text; a null input throws here and is
                    // only logged.
                    fragment.searchQuery = input.toString();
                // The clear button appears only once the query exceeds two characters, e.g. "abc"
                // shows it, "ab" hides it; the list still reloads for every change.
                if ((fragment.searchQuery != null) && (fragment.searchQuery.length() > 2)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                fragment.isActivityUnavailable();
            } else {
                // An empty edit never opens the search.
                if ((input != null) && (input.length() > 0)) {
                    fragment.loadCursor();
                }
            }
        } catch (Exception e) {
            // A failure in either branch is logged, and the edit itself stays in the field.
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Left empty; every reaction happens in onTextChanged.
     */
    public final void afterTextChanged(Editable text) {
    }

    public final void beforeTextChanged(CharSequence text, int start, int before, int after) {
    }
}
