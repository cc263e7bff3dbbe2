/*
 * Turns a tap on a street result row into a selection, which is passed with the current query text
 * to the fragment's search callback before the soft keyboard is hidden.
 */
package com.velbevik.view.fragment.search;

import android.view.View;
import android.widget.AdapterView;

import com.velbevik.tools.AppUtils;
import com.zentatec.ngx.search.SKSearchResult;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchStreetFragment fragment;

    public SearchItemClickListener(SearchStreetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        // Rows without a holder tag are ignored; tagged rows hold the id that bindView read from
        // the cursor's _id column.
        if (tag == null) {
            return;
        }

        SKSearchResult searchResult = new SKSearchResult();
        searchResult.setId(((SearchStreetFragment.ResultViewHolder) tag).resultId.intValue());

        fragment.getSearchCallback().onSearchResultSelected(searchResult, fragment.searchText);
        AppUtils.hideKeyboard(fragment.getActivity());
    }

}
