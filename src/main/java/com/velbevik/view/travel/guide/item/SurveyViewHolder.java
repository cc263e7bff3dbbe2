/*
 * Recycler row for a satisfaction survey button. The constructor finds the label and, only when a
 * callback is given, wires the button to that callback through SurveyClickListener. bindSurvey
 * later sets the label from the Ancillary that VoyageGuideAdapter.getSatisfaction reads from the
 * cursor.
 */
package com.velbevik.view.travel.guide.item;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.entity.Ancillary;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.travel.guide.VoyageGuideAdapter;

public final class SurveyViewHolder extends RecyclerView.ViewHolder
{
    public static interface SurveyCallback
    {

        public abstract void onSurveyClick();
    }


    private final TextView surveyText;

    public SurveyViewHolder(View view, SurveyCallback surveycallback)
    {
        super(view);
        // Null when the layout lacks surveyBtnTv, so bindSurvey checks it before each use.
        surveyText = (TextView)view.findViewById(R.id.surveyBtnTv);
        if (surveycallback != null)
        {
            view.findViewById(R.id.satisfactionSurveyBtn).setOnClickListener(new SurveyClickListener(this, surveycallback));
        }
    }

    public final void bindSurvey(Context context, Cursor cursor) {
        try {
            Ancillary ancillary = VoyageGuideAdapter.getSatisfaction(context, cursor);
            // When no Ancillary is found, the label keeps whatever text it already had.
            if (ancillary != null && surveyText != null)
            {
                surveyText.setText(ancillary.name);
            }
            return;
        }
        catch (Exception exception) {
            // On any failure the label is cleared, so a reused row does not keep an earlier name.
            if (surveyText != null)
            {
                surveyText.setText("");
            }
            AppUtils.logThrowable(exception, false);
        }
    }

    /**
     * Throws NullPointerException for a null callback; the constructor creates a listener only
     * when a callback is given.
     */
    static void notifySurveyClick(SurveyCallback surveycallback)
    {
        surveycallback.onSurveyClick();
    }
}
