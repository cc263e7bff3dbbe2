/*
 * Holds one voyage expense and converts it from and to the JSON exchanged with the server. The
 * constructor reads a JSON object using two caller-supplied formats, one for date and one for
 * updated_at, while toJson writes a subset of the fields using a single format. Currency, category
 * and payment mode are carried as objects that hold only their ids. remoteId, deleted, pending and
 * sortOrder are not filled by the JSON constructor.
 */
package com.velbevik.model.expense;

import com.velbevik.model.Currency;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class Expense {

    public int id;
    public String idLocal;
    public Date date;
    public String remoteId;
    public Currency currency;
    public double amount;
    public ExpenseOption category;
    public ExpenseOption paymentMode;
    public String note;
    public String receipt;
    public String receiptName;
    public String vendor;
    public int voyageId;
    public int guideId;
    public boolean deleted;
    public boolean pending = false;
    public int sortOrder;
    public Date updatedAt;

    /**
     * Empty constructor for building an expense field by field.
     */
    public Expense() {
    }

    public Expense(JSONObject jsonObject, SimpleDateFormat simpleDateFormat,
                   SimpleDateFormat hourSimpleDateFormat, int voyageId, int guideId) {
        // Fields are set in order, and an exception stops the rest. A missing or malformed date
        // makes parse throw, so updatedAt and idLocal stay null while the earlier fields keep
        // their values.
        try {
            this.voyageId = voyageId;
            this.guideId = guideId;
            // Missing numeric keys give 0 for ints and NaN for amount, following org.json opt
            // semantics.
            this.id = jsonObject.optInt("id");
            this.amount = jsonObject.optDouble("amount");
            this.currency = new Currency(jsonObject.optInt("currency_id"));
            this.note = CommonUtils.orEmpty(jsonObject.optString("note"));
            this.receiptName = CommonUtils.orEmpty(jsonObject.optString("receipt_name"));
            this.receipt = CommonUtils.orEmpty(jsonObject.optString("receipt"));
            // When receipt_name is blank, the name is taken from after the last slash of receipt:
            // 'uploads/ticket.png' becomes 'ticket.png'. A receipt without a slash leaves the name
            // blank.
            if (CommonUtils.isBlank(this.receiptName)) {
                if (!CommonUtils.isBlank(this.receipt) && this.receipt.lastIndexOf("/") != -1) {
                    this.receiptName = this.receipt.substring((this.receipt.lastIndexOf("/") + 1));
                }
            }
            this.vendor = CommonUtils.orEmpty(jsonObject.optString("vendor"));
            this.category = new ExpenseOption(jsonObject.optInt("voyage_expense_category_id"));
            this.paymentMode = new ExpenseOption(jsonObject.optInt("voyage_expense_payment_mode_id"));
            this.date = simpleDateFormat.parse(jsonObject.optString("date"));
            this.updatedAt = hourSimpleDateFormat.parse(jsonObject.optString("updated_at"));
            this.idLocal = CommonUtils.orEmpty(jsonObject.optString("id_local"));
        } catch(Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public final JSONObject toJson(SimpleDateFormat simpleDateFormat) {

        final JSONObject jsonObject = new JSONObject();

        try {
            // amount is always written. A NaN amount, as produced by a missing key, makes org.json
            // put throw, and the object comes back empty.
            jsonObject.put("amount", amount);

            if (currency != null) {
                jsonObject.put("currency_id", currency.tripId);
            }

            // Blank strings and null options are left out rather than sent as empty values.
            if (!CommonUtils.isBlank(note)) {
                jsonObject.put("note", note);
            }
            if (!CommonUtils.isBlank(receipt)) {
                jsonObject.put("receipt", receipt);
            }
            if (!CommonUtils.isBlank(receiptName)) {
                jsonObject.put("receipt_name", receiptName);
            }
            if (!CommonUtils.isBlank(vendor)) {
                jsonObject.put("vendor", vendor);
            }
            if (category != null) {
                jsonObject.put("voyage_expense_category_id", category.id);
            }

            if (paymentMode != null) {
                jsonObject.put("voyage_expense_payment_mode_id", paymentMode.id);
            }

            // id_local is written without a blank check.
            jsonObject.put("id_local", idLocal);

            // updatedAt is read from JSON but never written back; only date uses the given format.
            if (date != null) {
                jsonObject.put("date", simpleDateFormat.format(date));
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return jsonObject;
    }
}
