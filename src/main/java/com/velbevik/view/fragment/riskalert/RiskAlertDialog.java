/*
 * Shows a risk alert as a full-screen web-view dialog built from a JSON string. showRiskAlert
 * turns the JSON's content and advice into HTML for the web view and stores the raw JSON under
 * "risk_data". onViewCreated parses that JSON again to fill the title, a speedometer, and the risk
 * and advice-category labels. Both the intercepted back-button URL and onClosed dismiss the
 * dialog.
 */
package com.velbevik.view.fragment.riskalert;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.github.anastr.speedviewlib.Speedometer;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.travel.ScaledSpeedView;
import com.velbevik.view.fragment.travel.notification.message.NotificationMessage;
import com.velbevik.view.web.WebViewDialogFragment;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskAlertDialog extends WebViewDialogFragment
{

    /**
     * Missing keys give empty text through optString, and unparseable JSON gives an empty HTML
     * string while the dialog is still shown.
     */
    private static String buildHtmlContent(String riskAlertDataStr){
        try{
            JSONObject jsonObject = new JSONObject(riskAlertDataStr);
            String content = CommonUtils.orEmpty(jsonObject.optString("content"));
            String advice = CommonUtils.orEmpty(jsonObject.optString("advice"));
            String htmlResult = content + "<br><br>" + advice;
            return " <div style=\"padding:0px 10px\"> " + htmlResult + " </div> ";
        }catch (JSONException ex){
            AppUtils.logThrowable(ex, false);
            return "";
        }
    }

    public static void showRiskAlert(FragmentManager fragmentManager, String riskAlertDataStr){

        // The random int forms part of the fragment tag and is also passed as the first argument
        // of buildArguments.
        final int randomInt = new Random().nextInt();
        final String tag = RiskAlertDialog.class.toString() + randomInt;
        BaseDialog.dismissTag(fragmentManager, tag);

        RiskAlertDialog riskAlertDialog = new RiskAlertDialog();
        riskAlertDialog.setStyle(DialogFragment.STYLE_NORMAL,
                R.style.Theme_Mtrip_Dialog_FullScreen);

        Bundle arguments = buildArguments(randomInt, null, false, buildHtmlContent(riskAlertDataStr),
                "", false, -18, null,
                false, -1, false, false, null,
                true, false, false);
        // The raw JSON is stored next to the built HTML so that onViewCreated can read the title,
        // level and category.
        arguments.putString("risk_data", riskAlertDataStr);

        riskAlertDialog.setArguments(arguments);
        riskAlertDialog.show(fragmentManager, tag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = getArguments();
        // Without arguments there is no data, so the delay index container is hidden.
        if(arguments != null)
        {
            try
            {
                final JSONObject riskAlertJson = new JSONObject(arguments.getString("risk_data"));

                final TextView titleTV = view.findViewById(R.id.titleTV);
                titleTV.setText(riskAlertJson.optString("title"));

                view.findViewById(R.id.delayIndexLL).setVisibility(View.VISIBLE);

                int riskLevel = riskAlertJson.optInt("risk_level");
                riskLevel = Math.max(0, riskLevel);
                // Missing levels read as 0, and negative levels are clamped to 0; each level
                // counts 20 percent, capped at 100, so level 3 gives 60 and level 7 gives 100.
                final int riskPercentage = Math.max(0, Math.min(100, riskLevel * 20));
                Speedometer speedometer = view.findViewById(R.id.pointerSpeedometer);
                ScaledSpeedView ssv = new ScaledSpeedView(getContext());
                speedometer.setIndicator(ssv.setSpeed(riskPercentage));
                speedometer.setVisibility(View.VISIBLE);
                speedometer.setSpeedAt(riskPercentage);
                String risk = "";
                // Levels 2 and 3 map to moderate, 4 and 5 to high, and 0, 1 and any other value to
                // low.
                switch (riskLevel){
                    case 2:
                    case 3: {
                        risk = getString(R.string.MODERATE_RISK);
                        break;
                    }
                    case 4:
                    case 5: {
                        risk = getString(R.string.HIGH_RISK);
                        break;
                    }
                    default: {
                        risk = getString(R.string.LOW_RISK);
                        break;
                    }
                }
                ((TextView)view.findViewById(R.id.delayIndexTV)).setText( NotificationMessage
                        .getAdviceCategoryTranslation(riskAlertJson.optString("advice_category"), getContext())
                                .toUpperCase() );
                ((TextView)view.findViewById(R.id.riskLevelTV)).setText(risk);
            }
            catch (JSONException jsonEx)
            {
                // Views set before a parse failure keep their values; the error is only logged.
                AppUtils.logThrowable(jsonEx, false);
            }
        }else{
            view.findViewById(R.id.delayIndexLL).setVisibility(View.GONE);
        }
    }

    @Override
    protected final boolean isCacheEnabled(){
        return true;
    }

    @Override
	protected final int getLayoutResId()
	{
		return R.layout.web_view_risk_alert_dialog;
	}

    @Override
	protected final boolean shouldInterceptUrl(String url)
	{
		// The URL is compared ignoring case; returning true marks it as consumed after the dialog
		// dismisses.
		if("mtrip://back_button".equalsIgnoreCase(url))
		{
            dismiss();
            return true;
		}
		return false;
	}

    @Override
    protected final void onClosed(){
		// Closing the web view dismisses the dialog, the same as the back-button URL.
		dismiss();
	}

}
