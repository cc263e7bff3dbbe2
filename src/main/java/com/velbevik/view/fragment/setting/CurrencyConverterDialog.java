/*
 * Full-screen currency converter driven by an on-screen keypad. onViewCreated reads the base and
 * current currencies from the trip store, sets rates and symbols, and wires listeners that read
 * and write this dialog's reversed flag, rates and inputField. Digit keys call appendDigit, which
 * grows the typed amount and recomputes the result. The swap key flips direction, and the cancel
 * key clears both views.
 */
package com.velbevik.view.fragment.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Currency;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.math.BigDecimal;

public class CurrencyConverterDialog extends BaseDialog {
    /**
     * Conversion direction, toggled by SwapCurrencyListener: false shows
     * amount*baseRate/targetRate, true shows amount*targetRate/baseRate.
     */
    boolean reversed = false;
    double baseRate;
    double targetRate;
    /**
     * Typed amount, package-visible so the keypad listeners and ClearDisplayTask edit it directly;
     * set in onViewCreated and nulled in onDestroy.
     */
    TextView inputField;


    public CurrencyConverterDialog() {
    }


    public static void showConverter(FragmentManager manager) {


        CurrencyConverterDialog.dismissTag(manager,CurrencyConverterDialog.class.toString());



        CurrencyConverterDialog converterDialog = new CurrencyConverterDialog();
        converterDialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        converterDialog.setArguments(args);
        converterDialog.show(manager, CurrencyConverterDialog.class.toString());


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        inputField = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.currency_converter_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The base currency supplies baseRate; without it the dialog dismisses before any listener
        // is wired, so no key can act on unset rates.
        Currency base = Currency.findByContextId(TripDao.getInstance(getContext()));
        if (base == null) {

            dismiss();
            return;
        }

        view.findViewById(R.id.backBtn).setOnClickListener(new ConverterDismissListener(this));


        Currency current = Currency.getCurrent(TripDao.getInstance(getContext()));
        baseRate = base.rate;
        if(current !=null){
            targetRate = current.rate;
        }

        final TextView fromSymbol = (TextView) view.findViewById(R.id.symbolFieldTV);
        final TextView toSymbol = (TextView) view.findViewById(R.id.symbolResultConvTV);
        toSymbol.setText(base.symbol);
        if (current != null) {
            fromSymbol.setText(current.symbol);
        }

        inputField = (TextView) view.findViewById(R.id.searchFieldTV);
        final TextView converted = (TextView) view.findViewById(R.id.convertorResultTV);


        // The swap listener gets base as fromRate and the possibly null current as toRate, plus
        // the symbol and result views it rewrites.
        view.findViewById(R.id.switchConverterIV).setOnClickListener(new SwapCurrencyListener(this, fromSymbol, base, current, toSymbol, converted));


        view.findViewById(R.id.cancel1IV).setOnClickListener(new CancelClickListener(this, converted));

        view.findViewById(R.id.number0IV).setOnClickListener(new Key0ClickListener(this, converted));

        view.findViewById(R.id.number1IV).setOnClickListener(new Key1ClickListener(this, converted));

        view.findViewById(R.id.number2IV).setOnClickListener(new Key2ClickListener(this, converted));

        view.findViewById(R.id.number3IV).setOnClickListener(new Key3ClickListener(this, converted));

        view.findViewById(R.id.number4IV).setOnClickListener(new Key4ClickListener(this, converted));

        view.findViewById(R.id.number5IV).setOnClickListener(new Key5ClickListener(this, converted));

        view.findViewById(R.id.number6IV).setOnClickListener(new Key6ClickListener(this, converted));

        view.findViewById(R.id.number7IV).setOnClickListener(new Key7ClickListener(this, converted));

        view.findViewById(R.id.number8IV).setOnClickListener(new Key8ClickListener(this, converted));

        view.findViewById(R.id.number9IV).setOnClickListener(new Key9ClickListener(this, converted));
        view.findViewById(R.id.virguleIV).setOnClickListener(new DecimalPointListener(this));

    }

    /**
     * Two-decimal text from String.format with the default locale; for example, 3.14159 becomes
     * "3.14".
     */
    static String formatAmount(Double amount) {
        return String.format("%.2f", amount);
    }

    void appendDigit(TextView result, int key){
        try {
            String amount = inputField.getText().toString();
            // A digit is refused once the text has 7 or more chars: "123456" plus a digit gives
            // "1234567", after which further digits are ignored.
            if (amount.length() > 6) {
                return;
            }
            amount += getString(key);

            // keep at most two decimals
            if (!(amount == null || amount.length() < 2 || amount.lastIndexOf(".") == -1 || amount.lastIndexOf(".") + 3 >= amount.length())) {
                // Cuts to two places after the last point: "12.345" has its point at 2, and 2+3 <
                // 6, so it becomes "12.34"; "12.34" gives 5 >= 5 and is kept.
                amount = amount.substring(0, amount.lastIndexOf(".") + 3);
            }

            inputField.setText(amount);

            if (reversed) {
                // Reversed: amount*targetRate/baseRate; "10" with targetRate 2 and baseRate 4
                // shows 5.00, because %.2f formats the BigDecimal directly.
                BigDecimal amt = new BigDecimal(Double.valueOf(amount) * targetRate / baseRate);
                result.setText(String.format("%.2f", amt));
            } else {
                // Default: amount*baseRate/targetRate; "10" with baseRate 4 and targetRate 2 shows
                // 20.00.
                result.setText(formatAmount(Double.valueOf(Double.valueOf(inputField.getText().toString()) * baseRate / targetRate)));
            }
        } catch (Exception ex) {
            // A parse failure is logged, and the views keep whatever was set before the failing
            // step.
            AppUtils.logThrowable(ex, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // exit if the activity is not available
        if (isActivityUnavailable()) {
            return;
        }

        AnalyticsLogger.logActivityView("Currency converter");
        TrackingHelper.sendScreenView("Others/Currency_Converter", true, false, getContext());

    }
}
