/*
 * Supplies the ground transport list's items by loading category articles for the integer and
 * string in its arguments.
 */
package com.velbevik.view.fragment.guide;

import android.os.Bundle;

import com.velbevik.dao.TripDao;
import com.velbevik.model.CategoryArticle;
import com.velbevik.view.fragment.setting.MorePanelHelpFragment;

import java.util.ArrayList;

public class GroundTransportListFragment extends MorePanelHelpFragment {

    @Override
    protected final ArrayList<CategoryArticle> loadItems() {
        Bundle params = getArguments();
        if (null != params) {
            return CategoryArticle.loadArticles(params.getInt("AR_KEY"), params.getString("AR_KEY2"), TripDao.getInstance(getContext()));
        }
        // Without arguments the list is empty rather than null.
        return new ArrayList<>();
    }
}
