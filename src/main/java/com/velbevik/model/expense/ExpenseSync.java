/*
 * Mirrors a user's trip expenses between the local SQLite tables and the remote expense service,
 * and reads them back with names translated into the active language. syncExpenses is the main
 * path. It writes the server's expenses, categories and payment modes inside one dao transaction
 * and deletes local rows the server no longer lists. It then walks the local rows to download
 * missing receipt images, create expenses the server lacks and push local edits that are newer
 * than the server copy. The query helpers share QUERY_EXPENSE_COLS plus two translation
 * subqueries, and readExpense depends on the aliases those columns define.
 */
package com.velbevik.model.expense;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.velbevik.action.AppPaths;
import com.velbevik.http.HttpResult;
import com.velbevik.api.ExpenseApi;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.model.Currency;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.HexCharUtils;
import com.velbevik.tools.S3Uploader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExpenseSync {

    /**
     * Column list for every expense query. The joined tables all have a ZIDMTRIP and ZUPDATEAT, so
     * the expense's own values are aliased as ZEXPENSE_ZIDMTRIP and ZEXPENSE_ZUPDATEAT, and
     * readExpense reads those aliases rather than the bare names.
     */
    public static final String[] QUERY_EXPENSE_COLS = new String[]{
            "ZEXPENSE.Z_PK",
            "ZDATE",
            "ZUPDATEAT",
            "ZAMOUNT",
            "ZCURRENCYID",
            "ZEXPENSECATEGORYID",
            "ZEXPENSEPAYMENTMODEID",
            "ZLOCALID",
            "ZVENDOR",
            "ZIMAGEFILENAME",
            "ZNOTE",
            "ZVOYAGEID",
            "ZUSERID",
            "ZIMAGEURL",
            "ZEXPENSECATEGORIES.zname as ZEXPENSECATEGORIES_zname",
            "ZPAYMENTMODES.zsymbol as ZPAYMENTMODES_zsymbol ",
            "ZPAYMENTMODES.zname as ZPAYMENTMODES_zname",
            "ZCURRENCY.ZRATE as ZCURRENCY_ZRATE",
            "ZCURRENCY.ZSYMBOL as ZCURRENCY_ZSYMBOL",
            "ZCURRENCY.ZLONGNAME as ZCURRENCY_ZLONGNAME",
            "ZCURRENCY.ZNAME as ZCURRENCY_ZNAME",
            "ZCURRENCY.ZIDMTRIP as ZCURRENCY_ZIDMTRIP",
            "ZEXPENSE.ZIDMTRIP as ZEXPENSE_ZIDMTRIP",
            "ZEXPENSE.ZUPDATEAT as ZEXPENSE_ZUPDATEAT",
    };
    /**
     * Prefix for a where clause matching a row by server id; isExpenseStored appends the id
     * directly, so the id must be a plain integer.
     */
    private static final String CHECK_EXPENSE = "zidmtrip=";
    /**
     * Prefix for a LIKE clause on the local id; callers must append the id and a closing quote, as
     * the upload branch of syncExpenses does.
     */
    private static final String CHECK_EXPENSE_LOCAL = "ZLOCALID like '";

    // joins resolving the user's language and the selected guide's default language
    private static final String LANGUAGE_JOINS = " left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ";

    /**
     * Builds an option from a cursor row whose aliased payment-mode columns must be present.
     * symbol takes the mode's name and code takes its stored symbol. The option is active only
     * when selectedId is positive and equal to the row's id, so passing 0 marks nothing.
     */
    public static ExpenseOption readPaymentMode(Cursor cursor, int selectedId) {

        ExpenseOption paymentMode = new ExpenseOption(
                cursor.getInt(cursor.getColumnIndex("ZPAYMENTMODES_ZIDMTRIP")));

        paymentMode.symbol = cursor.getString(cursor
                .getColumnIndex("ZPAYMENTMODES_ZNAME"));

        paymentMode.code = cursor.getString(cursor
                .getColumnIndex("ZPAYMENTMODES_ZSYMBOL"));

        paymentMode.active = selectedId > 0 && selectedId == paymentMode.id;
        return paymentMode;
    }

    /**
     * Category counterpart of readPaymentMode. It reads the category id, name and symbol aliases
     * and applies the same rule for the active flag.
     */
    public static ExpenseOption readCategory(Cursor cursor, int selectedId){

        ExpenseOption category = new ExpenseOption(cursor.getInt(
                cursor.getColumnIndex("ZEXPENSECATEGORIES_ZIDMTRIP")));

        category.symbol = cursor.getString(cursor
                .getColumnIndex("ZEXPENSECATEGORIES_ZNAME"));

        category.code = cursor.getString(cursor
                .getColumnIndex("ZEXPENSECATEGORIES_ZSYMBOL"));

        category.active = selectedId > 0 && selectedId == category.id;
        return category;
    }

    /**
     * Runs the whole two-way sync for one voyage and user inside a single dao transaction. Server
     * data is written first, local expenses without a server counterpart are deleted, and then
     * local rows are pushed up. Each failed write, request or replace clears the returned flag,
     * but the loops keep going. Receipt downloads are only started here; their progress reaches
     * transferListener after this method has returned.
     */
    public static boolean syncExpenses(
            BaseDao dao,
            JSONObject jsonExpenses,
            int voyageId,
            int userId,
            Context context,
            TransferListener transferListener) {

        String cn = dao.getClass().getName();
        // holder and cn are not read again within this method.
        EmptyHolder holder = new EmptyHolder();
        try {
            boolean result = true;
            // Every write below, including the ids saved after uploads, belongs to this
            // transaction until endTransaction in the outer finally.
            dao.beginTransaction();
            // optJSONArray returns null when the key is absent. Calling length() on null then
            // throws, the outer catch takes it, and the method returns false without marking the
            // transaction successful.
            JSONArray arrayExpenses = jsonExpenses.optJSONArray(
                    "expense");
            // dateFormat serves both to parse the server's dates and to serialise local expenses
            // in toJson, so both directions use the day-only form.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat reqDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Server expenses keyed by server id. The delete step builds its id list from this
            // array, and the update branch below looks up the server copy here to compare
            // timestamps.
            SparseArray<Expense> serverExpenses = new SparseArray<>();
            Expense expense;
            JSONObject jsonExpense;
            ContentValues values;
            TransferUtility s3Uploader = null;
            for (int i = 0; i < arrayExpenses.length(); i++) {
                jsonExpense = arrayExpenses.optJSONObject(i);
                expense = new Expense(jsonExpense, dateFormat,
                                reqDateFormat, voyageId, userId);
                serverExpenses.put(expense.id, expense);
                // check=true makes saveExpense keep a local row whose timestamp is not older than
                // the server's, so offline edits survive; the update branch later pushes them to
                // the server.
                result &= saveExpense(dao, expense, true);
            }
            //delete user expenses if not exist in server
            dao.executeSql("ZEXPENSE", "ZEXPENSE.ZIDMTRIP>0 " + " and "
                    + "ZEXPENSE.ZIDMTRIP not IN ("
                    + joinExpenseIds(serverExpenses) + ") "
                    + " and " + "ZEXPENSE.ZVOYAGEID" + "=" + voyageId + " and " +
                    "ZEXPENSE.ZUSERID" + "=" + userId, null
            );
            // Category and payment-mode rows are replaced from the payload. Their translations go
            // to ZTRANSLATION, where the query below reads the localized names used for sorting
            // and display.
            JSONArray arrayCategories = jsonExpenses.optJSONArray(
                    "expense_categories");
            for (int i = 0; i < arrayCategories.length(); i++) {
                jsonExpense = arrayCategories.optJSONObject(i);

                // A missing "translations" object makes saveTranslations throw on a null receiver,
                // which ends the sync through the outer catch.
                ExpenseCategoryRelations.saveCategoryRelation(dao, jsonExpense, voyageId);

                saveTranslations(dao,
                        jsonExpense.optJSONObject(
                                "translations"),
                        jsonExpense.optInt(
                                "id"),
                        ExpenseListType.EXPENSE_CATEGORIES);

                values = new ContentValues();
                values.put("ZIDMTRIP",
                        jsonExpense.optInt(
                                "id"));
                values.put("ZACTIVE",
                        jsonExpense.optBoolean(
                                "active")?1:0);
                values.put("ZNAME",
                        jsonExpense.optString(
                                "name"));
                // The numeric symbol from the payload is stored as the character HexCharUtils
                // produces for it. Categories store whatever optInt returns, 0 included.
                values.put("ZSYMBOL",
                        HexCharUtils.intToHexChar(
                                jsonExpense.optInt(
                                        "symbol")));
                result &= dao.replace("ZEXPENSECATEGORIES", values) > 0;
            }
            JSONArray arrayPaymentModes = jsonExpenses.optJSONArray(
                    "payment_modes");

            for (int i = 0; i < arrayPaymentModes.length(); i++) {
                jsonExpense = arrayPaymentModes.optJSONObject(i);
                PaymentModeRelations.savePaymentModeRelation(dao, jsonExpense, voyageId);
                values = new ContentValues();
                saveTranslations(dao,
                        jsonExpense.optJSONObject(
                                "translations"),
                        jsonExpense.optInt(
                                "id"),
                        ExpenseListType.PAYMENT_METHOD);
                // values was just created, so clear() leaves it empty; every key is set again
                // below.
                values.clear();
                values.put("ZIDMTRIP",
                        jsonExpense.optInt(
                                "id"));

                values.put("ZNAME",
                        jsonExpense.optString(
                                "name"));

                int symbol = jsonExpense.optInt(
                        "symbol");
                // Payment modes whose symbol is missing, zero or negative are stored with 101
                // instead. optInt yields 0 for a missing key, so that case also gets 101.
                if(!(symbol > 0)){
                    symbol = 101;
                }

                values.put(
                        "ZSYMBOL",
                        HexCharUtils.intToHexChar(symbol) );

                // Replace writes by the row's unique key, so running the sync again rewrites the
                // same payment modes rather than adding new ones.
                result &= dao.replace("ZPAYMENTMODES", values) > 0;
            }
            Expense existExpense = null;
            Cursor cursor = null;
            try {
                // The TYPE ordering only sets the row order. The query limits rows to the main
                // voyage and the given user, and the delete above has already removed rows with a
                // server id the server no longer lists.
                cursor = queryExpenses(dao, ExpenseColumn.TYPE, userId);
                // One transfer client serves every receipt download in this loop.
                s3Uploader = S3Uploader.getTransferUtility(context);
                while (cursor != null && cursor.moveToNext()) {
                    existExpense = ExpenseSync.readExpense(cursor);
                    // Older rows may hold only the receipt URL. The name is then taken from the
                    // text after the last slash, so "photos/r1.jpg" gives "r1.jpg"; lastIndexOf
                    // returns -1 when there is no slash, giving index 0 and the whole string. The
                    // derived name is used for this pass only and is not written back.
                    if (CommonUtils.isBlank(existExpense.receiptName)) {
                        if (!CommonUtils.isBlank(
                                existExpense.receipt)) {
                            int s = existExpense.receipt.lastIndexOf("/") + 1;
                            existExpense.receiptName = existExpense.receipt
                                    .substring(s);
                        }
                    }

                    // Names holding a slash, a backslash, or equal to "." or ".." are not used to
                    // build the local path or the storage key, so the target file cannot be
                    // outside the receipt folder.
                    if (!CommonUtils.isBlank(existExpense.receiptName)
                            && isPlainFileName(existExpense.receiptName)) {
                        String filePath = AppPaths.getInstance(
                                context).getReceiptPicPath(
                                existExpense.voyageId,
                                existExpense.guideId,
                                existExpense.receiptName);

                        File pictureFile = new File(
                                filePath);

                        // Only missing files are fetched. The key has the form
                        // user_pictures/<guideId>/voyages/<voyageId>/<name> in the fixed bucket.
                        // download returns an observer, and the caller's listener is attached to
                        // it for progress.
                        if(!pictureFile.exists()){
                            String s3key = String.format(
                                    "user_pictures/%d/voyages/%d/%s",
                                    existExpense.guideId,
                                    existExpense.voyageId,
                                    existExpense.receiptName);
                            s3Uploader.download(
                                    "cdn.travelapp.example",
                                    s3key,
                                    pictureFile)
                                    .setTransferListener(transferListener);
                        }
                    }

                    // A non-positive id means the server has never seen this expense. It is
                    // created remotely, and the returned server id is written to the row found by
                    // its local id, so the next sync treats it as known.
                    if (existExpense.id <= 0) {
                        HttpResult response = ExpenseApi
                                .createExpense(
                                        voyageId,
                                        existExpense.toJson(dateFormat),
                                        context);

                        if (response != null && response.isSuccess()) {
                            String res = (String)response.body;
                            // A body that is not JSON, or one without an "expense" object, throws
                            // here. The inner catch then clears the result and ends the loop, so
                            // later local expenses are left for the next run.
                            JSONObject jsonUploadedCard = new JSONObject(res);
                            JSONObject jsonUploadedExpense = jsonUploadedCard
                                    .optJSONObject("expense");
                            ContentValues valuesUpdate = new ContentValues();
                            valuesUpdate.put("ZIDMTRIP",
                                    jsonUploadedExpense.optInt(
                                            "id"));
                            dao.update("ZEXPENSE",
                                    CHECK_EXPENSE_LOCAL + existExpense.idLocal + "'",
                                    valuesUpdate);
                            result &= true;
                        } else {
                            // A failed create leaves the row with a non-positive id, so the next
                            // sync tries the upload again.
                            result &= false;
                        }
                    } else {
                        Expense serverExpense = serverExpenses.get(
                                existExpense.id);
                        // The server copy is updated only when both exist and the local timestamp
                        // is strictly newer. For example, local 10:10 against server 10:05 sends
                        // the local fields, and equal times send nothing. A null local updatedAt
                        // throws and reaches the inner catch.
                        if (serverExpense != null
                                && existExpense.updatedAt.getTime()
                                > serverExpense.updatedAt.getTime()) {
                            //update server
                            HttpResult<String> response = ExpenseApi
                                    .updateExpense(
                                            voyageId,
                                            existExpense.id,
                                            existExpense.toJson(dateFormat),
                                            context);
                            result &= (response != null && response.isSuccess());
                        }
                    }
                }
            } catch (Exception e) {
                // Failures while walking local rows only clear the result. The transaction is
                // still marked successful below, so the server data written earlier stays.
                AppUtils.logThrowable(e, false);
                result = false;
            } finally {
                AppUtils.closeCursor(cursor);
            }
            // Reached only when no Throwable escaped, so the outer catch path finishes the
            // transaction without this mark.
            dao.setTransactionSuccessful();
            return result;

        } catch (Throwable th) {
            AppUtils.logThrowable(th,
                    false);
        } finally {
            dao.endTransaction();
        }
        // Reached only after the outer catch has logged a failure.
        return false;
    }

    /**
     * Writes one expense with replace. Nullable date, timestamp, currency, category and payment
     * mode are left out of the values when absent. With check true and a positive server id, an
     * existing row with the same local id is overwritten only when its updatedAt is older. For
     * example, stored 10:00 against incoming 10:05 replaces the row, while stored 10:10, or a
     * stored null timestamp, leaves it as is and still returns true.
     */
    public static boolean saveExpense(
            BaseDao dao, Expense expense, boolean check) {

        ContentValues valuesExpense = new ContentValues();
        // Dates go through CommonUtils.toLocalTime on the way in; readExpense applies
        // CommonUtils.convertTimeZone(..., true) when reading them back.
        if(expense.date != null){
            valuesExpense.put("ZDATE",
                    CommonUtils.toLocalTime(expense.date.getTime()));
        }
        if(expense.updatedAt != null){
            valuesExpense.put("ZUPDATEAT",
                    CommonUtils.toLocalTime(expense.updatedAt.getTime()));
        }
        valuesExpense.put("ZAMOUNT",
                expense.amount);
        if(expense.currency != null) {
            valuesExpense.put("ZCURRENCYID",
                    expense.currency.tripId);
        }
        if(expense.category != null) {
            valuesExpense.put("ZEXPENSECATEGORYID",
                    expense.category.id);
        }
        if(expense.paymentMode != null) {
            valuesExpense.put("ZEXPENSEPAYMENTMODEID",
                    expense.paymentMode.id);
        }
        valuesExpense.put("ZLOCALID",
                expense.idLocal);
        valuesExpense.put("ZVENDOR",
                expense.vendor);
        valuesExpense.put("ZIMAGEFILENAME",
                expense.receiptName);
        valuesExpense.put("ZIMAGEURL",
                expense.receipt);
        valuesExpense.put("ZNOTE",
                expense.note);
        valuesExpense.put("ZVOYAGEID",
                expense.voyageId);
        valuesExpense.put("ZUSERID",
                expense.guideId);
        valuesExpense.put("ZIDMTRIP",
                expense.id);

        // Without check, or for an expense with no server id yet, the row is always replaced as
        // built.
        if (expense.id > 0 && check) {
            Expense existExpense = findExpenseByLocalId(
                    dao, expense.idLocal);
            if (existExpense != null) {
                if (existExpense.updatedAt != null
                        && existExpense.updatedAt.getTime()
                        < expense.updatedAt.getTime()) {
                    return dao.replace("ZEXPENSE",
                            valuesExpense) > 0;

                } else {
                    // Counted as success so that keeping the newer local copy does not clear the
                    // sync result.
                    return true;
                }

            }
        }
        return dao.replace("ZEXPENSE",
                valuesExpense) > 0;
    }

    /**
     * True only for a name with no forward or back slash that is neither "." nor "..".
     * syncExpenses uses it before turning a receipt name into a file path and storage key.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && !".".equals(name)
                && !"..".equals(name);
    }

    /**
     * Writes each server id followed by a comma, so ids 3 and 7 give "3,7,".
     * CommonUtils.trimFromLastOccurrence processes that string before it goes into the NOT IN
     * list.
     */
    private static String joinExpenseIds(SparseArray<Expense> expenses) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < expenses.size(); i++) {
            ids.append(expenses.valueAt(i).id);
            ids.append(",");
        }
        return CommonUtils.trimFromLastOccurrence(",", ids.toString());
    }


    /**
     * Returns an open cursor over the user's expenses on the voyage flagged ZISMAIN, or null when
     * the query throws. The caller owns the cursor and must close it, as syncExpenses does in its
     * finally. Each ordering ends with the category name, using the translation when one exists.
     */
    public static Cursor queryExpenses(BaseDao dao,
                                       ExpenseColumn column, final int userId) {
        Cursor cursor = null;
        try {
            String orderByClause = null;
            // A null column makes the switch throw, and the catch returns null. An enum value not
            // listed leaves the order clause null, which is concatenated as the text "null".
            switch (column) {
                case TYPE:
                    orderByClause = " case when ZEXPENSECATEGORIES_TRANSLATION not null then "
                            +"ZEXPENSECATEGORIES_TRANSLATION else ZEXPENSECATEGORIES_zname end asc ";
                    break;
                case DATE:
                    orderByClause = "ZDATE desc ,"
                            + " case when ZEXPENSECATEGORIES_TRANSLATION not null then "
                            +"ZEXPENSECATEGORIES_TRANSLATION else ZEXPENSECATEGORIES_zname end asc ";
                    break;
                case CURRENCY:
                    orderByClause = " ZCURRENCY_ZNAME asc ,"
                            + " case when ZEXPENSECATEGORIES_TRANSLATION not null then "
                            +"ZEXPENSECATEGORIES_TRANSLATION else ZEXPENSECATEGORIES_zname end asc ";
                    break;
                case PAYMENT_METHOD:
                    orderByClause = "  case when ZPAYMENTMODES_TRANSLATION not null then "
                            +"ZPAYMENTMODES_TRANSLATION else ZPAYMENTMODES_zname end asc ,"
                            + " case when ZEXPENSECATEGORIES_TRANSLATION not null then "
                            +"ZEXPENSECATEGORIES_TRANSLATION else ZEXPENSECATEGORIES_zname end asc ";
                    break;
            }
            // The left joins keep expenses whose category, currency or payment mode row is
            // missing. Those columns then read as null, which readExpense turns into 0 ids and
            // null names.
            String query = "select " +
                    translationSelect() +
                    " from ZEXPENSE" +
                    " left join ZEXPENSECATEGORIES on ZEXPENSECATEGORIES.ZIDMTRIP= ZEXPENSECATEGORYID" +

                    " left join ZCURRENCY on ZCURRENCY.ZIDMTRIP= ZCURRENCYID" +

                    " left join ZPAYMENTMODES on ZPAYMENTMODES.ZIDMTRIP= ZEXPENSEPAYMENTMODEID" +

                    " left join ZVOYAGE on ZVOYAGE.ZISMAIN=1 " +
                    " where  ZEXPENSE.ZVOYAGEID=ZVOYAGE.ZIDMTRIP " +
                    " and ZEXPENSE.ZUSERID =" + userId
                    + "  order by "
                    + orderByClause;
            cursor = dao.rawQuery(query, null);
            return cursor;
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return null;
    }

    /**
     * Maps one row from a query built on translationSelect into an Expense. Translated names fill
     * symbol and fall back to the base name when the translation is blank. Stored times of 0 or
     * less, which include SQL null, leave date and updatedAt null.
     */
    public static Expense readExpense(Cursor cursor) {
        Expense current = new Expense();
        current.category = new ExpenseOption(
                cursor.getInt(cursor.getColumnIndex("ZEXPENSECATEGORYID")));
        current.category.name = cursor.getString(
                cursor.getColumnIndex("ZEXPENSECATEGORIES_zname"));

        current.category.symbol = cursor.getString(
                cursor.getColumnIndex("ZEXPENSECATEGORIES_TRANSLATION"));

        if(CommonUtils.isBlank(current.category.symbol)){
            current.category.symbol = current.category.name;
        }

        current.paymentMode = new ExpenseOption(
                cursor.getInt(cursor.getColumnIndex("ZEXPENSEPAYMENTMODEID")));
        current.paymentMode.name = cursor.getString(
                cursor.getColumnIndex("ZPAYMENTMODES_zname"));

        current.paymentMode.symbol = cursor.getString(
                cursor.getColumnIndex("ZPAYMENTMODES_TRANSLATION"));

        if(CommonUtils.isBlank(current.paymentMode.symbol)){
            current.paymentMode.symbol = current.paymentMode.name;
        }

        current.paymentMode.code = cursor.getString(
                cursor.getColumnIndex("ZPAYMENTMODES_zsymbol"));

        current.currency = new Currency();

        current.currency.tripId = cursor.getInt(
                cursor.getColumnIndex("ZCURRENCY_ZIDMTRIP"));

        current.currency.name = cursor.getString(
                cursor.getColumnIndex("ZCURRENCY_ZNAME"));

        current.currency.symbol = cursor.getString(
                cursor.getColumnIndex("ZCURRENCY_ZSYMBOL"));


        current.currency.rate = cursor.getDouble(
                cursor.getColumnIndex("ZCURRENCY_ZRATE"));

        current.currency.longName = cursor.getString(
                cursor.getColumnIndex("ZCURRENCY_ZLONGNAME"));


        // getLong returns 0 for null here, so an expense saved without a date comes back with a
        // null date, not the epoch.
        long date = cursor.getLong(
                cursor.getColumnIndex("ZDATE"));
        if (date > 0) {
            date = CommonUtils.convertTimeZone(date, true);
            current.date = new Date(date);
        }
        long updatedAt = cursor.getLong(
                cursor.getColumnIndex("ZEXPENSE_ZUPDATEAT"));


        if (updatedAt > 0) {
            updatedAt = CommonUtils.convertTimeZone(
                    updatedAt, true);
            current.updatedAt = new Date(updatedAt);
        }
        current.voyageId = cursor.getInt(
                cursor.getColumnIndex("ZVOYAGEID"));

        current.guideId = cursor.getInt(
                cursor.getColumnIndex("ZUSERID"));

        current.amount = cursor.getDouble(
                cursor.getColumnIndex("ZAMOUNT"));

        // Read from the alias so that the expense's own server id is used and not a joined table's
        // ZIDMTRIP.
        current.id = cursor.getInt(cursor.getColumnIndex(
                "ZEXPENSE_ZIDMTRIP"));

        current.idLocal = cursor.getString(cursor.getColumnIndex(
                "ZLOCALID"));

        current.vendor = cursor.getString(cursor.getColumnIndex(
                "ZVENDOR"));

        current.receiptName = cursor.getString(cursor.getColumnIndex(
                "ZIMAGEFILENAME"));

        current.receipt = cursor.getString(cursor.getColumnIndex(
                "ZIMAGEURL"));

        current.note = cursor.getString(cursor.getColumnIndex(
                "ZNOTE"));
        return current;
    }

    /**
     * Looks up one expense by local id and returns it fully joined, or null when the id is blank,
     * nothing matches or the query fails. The LIKE pattern wraps the id in %, so any row whose
     * local id contains the given text can match, and only the first row returned is used.
     */
    public static Expense findExpenseByLocalId(BaseDao dao,
                                               String idLocal) {
        Cursor cursor = null;
        try {
            if (CommonUtils.isBlank(idLocal)) {
                return null;
            }
            String selectQuery = "select " + translationSelect() +
                    " from ZEXPENSE" +
                    " left join ZEXPENSECATEGORIES on ZEXPENSECATEGORIES.ZIDMTRIP= ZEXPENSECATEGORYID" +
                    " left join ZCURRENCY on ZCURRENCY.ZIDMTRIP= ZCURRENCYID" +
                    " left join ZPAYMENTMODES on ZPAYMENTMODES.ZIDMTRIP= ZEXPENSEPAYMENTMODEID" +
                    " where " +
                    " ZLOCALID like ?";

            cursor = dao.rawQuery(selectQuery, new String[]{"%" + idLocal + "%"});
            if (cursor != null && cursor.moveToNext()) {
                return readExpense(cursor);
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Writes one ZTRANSLATION row per language key in jsonSymbols whose name is not blank, tagged
     * with the model id and the type's key. The same values object is reused, but every key is set
     * again on each pass. Replace results are not checked, and the method always returns true.
     */
    private static boolean saveTranslations(BaseDao dao, JSONObject jsonSymbols, int modelId, ExpenseListType type) {
        ContentValues values = new ContentValues();
        Iterator<String> it = jsonSymbols.keys();
        String lang, name;
        while (it.hasNext()) {
            lang = it.next();
            name = jsonSymbols.optString(lang);
            if (CommonUtils.isBlank(name)) continue;
            values.put("ZLANGUAGE", lang);
            values.put("ZMODELTYPE", type.getKey());
            values.put("ZMODELID", modelId);
            // ZMODELIDSHARE is always -1 for rows written here.
            values.put("ZMODELIDSHARE", -1);
            values.put("ZNAME", name);
            dao.replace("ZTRANSLATION", values);
        }
        return true;
    }

    /**
     * Appends two correlated subqueries to QUERY_EXPENSE_COLS. They yield each row's category and
     * payment-mode name in the active language, or null when none exists. The language is
     * LANGUAGE.ZCODE when LANGUAGE_JOINS resolves one, otherwise the guide's default language
     * code.
     */
    private static String translationSelect() {
        String zexpensecategories = "(select ztranslation.zname from ztranslation "
                + LANGUAGE_JOINS
                + " where  ztranslation.zmodelid=ZEXPENSECATEGORIES.ZIDMTRIP"
                + " and case when ifnull( LANGUAGE.ZCODE , '') = ''  then  ztranslation.zlanguage=LANGUAGEDEFAULT.ZCODE else ztranslation.zlanguage=LANGUAGE.ZCODE end "
                + "  and ZMODELTYPE= '"+ExpenseListType.EXPENSE_CATEGORIES.getKey()+ "' )"
                +" as ZEXPENSECATEGORIES_TRANSLATION ";

        String zpaymentmode = "(select ztranslation.zname from ztranslation "
                + LANGUAGE_JOINS
                + " where  ztranslation.zmodelid=ZPAYMENTMODES.ZIDMTRIP "
                + " and case when ifnull( LANGUAGE.ZCODE , '') = ''  then  ztranslation.zlanguage=LANGUAGEDEFAULT.ZCODE else ztranslation.zlanguage=LANGUAGE.ZCODE end "
                + " and ZMODELTYPE= '"+ExpenseListType.PAYMENT_METHOD.getKey()+ "' ) "
                +" as ZPAYMENTMODES_TRANSLATION";

        // The translation aliases ZEXPENSECATEGORIES_TRANSLATION and ZPAYMENTMODES_TRANSLATION are
        // the names the ORDER BY clauses in queryExpenses and the reads in readExpense depend on.
        return PoiQueryColumns.joinColumns(
                PoiQueryColumns.concatColumns(QUERY_EXPENSE_COLS,zexpensecategories,zpaymentmode));
    }


    /**
     * Prepares a new expense dated now with a random local id and fills in the display names for
     * the chosen category and payment mode. Each name uses the translation when one exists, else
     * the base name. An id of 0 or less leaves that option null. On a query failure the expense is
     * returned without either option.
     */
    public static Expense loadTranslatedNames(BaseDao dao,
                                               int categoryId,
                                               int paymentModeId) {
        Cursor cursor = null;
        Expense expense = new Expense();
        try {
            expense.date = new Date();
            expense.idLocal =  CommonUtils.randomUuid();
            // Here the translation is left-joined and coalesced with the base name, unlike
            // translationSelect, so a category with no translation still yields its plain name.
            String expensecategories = "(select "
                    +PoiQueryColumns.coalesceColumn("ztranslation.zname", "ZEXPENSECATEGORIES.zname")
                    +" from ZEXPENSECATEGORIES "
                    + LANGUAGE_JOINS
                    +" left join ztranslation on ztranslation.zmodelid=ZEXPENSECATEGORIES.zidmtrip "
                    +" and case when ifnull( LANGUAGE.ZCODE , '') = ''  then  ztranslation.zlanguage=LANGUAGEDEFAULT.ZCODE  else ztranslation.zlanguage=LANGUAGE.ZCODE end"
                    +" and ztranslation.ZMODELTYPE= '"+ ExpenseListType.EXPENSE_CATEGORIES.getKey()+ "' "
                    +" where ZEXPENSECATEGORIES.zidmtrip="+categoryId+"   )";

            expensecategories = expensecategories
                    +" as ZEXPENSECATEGORIES_TRANSLATION";

            String paymentMode = "(select "
                    +PoiQueryColumns.coalesceColumn("ztranslation.zname", "ZPAYMENTMODES.zname")
                    +" from ZPAYMENTMODES "
                    + LANGUAGE_JOINS
                    +" left join ztranslation on ztranslation.zmodelid=ZPAYMENTMODES.zidmtrip "
                    +" and case when ifnull( LANGUAGE.ZCODE , '') = ''  then  ztranslation.zlanguage=LANGUAGEDEFAULT.ZCODE  else ztranslation.zlanguage=LANGUAGE.ZCODE end "
                    +" and ztranslation.ZMODELTYPE= '"+ ExpenseListType.PAYMENT_METHOD.getKey()+ "' "
                    +" where ZPAYMENTMODES.zidmtrip="+paymentModeId+"   )";

            paymentMode = paymentMode
                    +" as ZPAYMENTMODES_TRANSLATION";
            // A select with no FROM returns exactly one row. Each subquery is null when its id
            // matches nothing, so the row exists even for unknown ids.
            String selectQuery = "select " + expensecategories +" , "
                    + paymentMode
                    +", (select ZPAYMENTMODES.zsymbol "
                    +"from ZPAYMENTMODES "
                    +"where ZPAYMENTMODES.zidmtrip="+paymentModeId+" "
                    + "limit 1 ) as ZPAYMENTMODES_zsymbol";

            cursor = dao.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToNext()) {
                // Options are created only for positive ids, even though the row always exists.
                if(categoryId>0) {
                    expense.category = new ExpenseOption(categoryId);
                    expense.category.symbol = cursor.getString(cursor.getColumnIndex(
                            "ZEXPENSECATEGORIES_TRANSLATION"));
                }
                if(paymentModeId>0){
                    expense.paymentMode = new ExpenseOption(paymentModeId);
                    expense.paymentMode.symbol = cursor.getString(cursor.getColumnIndex(
                            "ZPAYMENTMODES_TRANSLATION"));
                    expense.paymentMode.code = cursor.getString(cursor.getColumnIndex(
                            "ZPAYMENTMODES_zsymbol"));
                }
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return expense;
    }

    /**
     * Checks the server id first, when positive, and then the local id, when not blank. It returns
     * the outcome of dao.executeSql for whichever check runs; an expense with neither id returns
     * false without touching the database.
     */
    public static boolean isExpenseStored(
            BaseDao dao,
            Expense expense) {
        if (expense.id > 0 && dao.executeSql("ZEXPENSE", CHECK_EXPENSE + expense.id, null)) return true;
        return !CommonUtils.isBlank(expense.idLocal) &&
                dao.executeSql("ZEXPENSE", "ZLOCALID='" + expense.idLocal + "'", null);
    }

    /**
     * Reports whether any expense of this voyage and user has both a non-empty image URL and a
     * non-empty file name. LIMIT 1 stops at the first match, and a missing row or a query error
     * gives false.
     */
    public static boolean hasExpenseImages(BaseDao dao,
                                           int voyageId ,int userId) {
        boolean hasImages = false;
        Cursor cursor = null;
        try {
            String selectQuery = "select zexpense.z_pk"
                    + " from zexpense"
                    + " where (zexpense.ZIMAGEURL"
                    + " not null " + "and zexpense.ZIMAGEFILENAME"
                    + " not null " + "and zexpense.ZIMAGEURL"
                    + " !='' " + "and zexpense.ZIMAGEFILENAME"
                    + " !='' "
                    + ") " +" and zexpense.ZVOYAGEID=" + voyageId
                    + " and zexpense.ZUSERID=" + userId
                    + " limit 1 ";
            cursor = dao.rawQuery(selectQuery, null);
             if (cursor != null && cursor.moveToNext()) {
                 // Primary keys are positive, so a found row gives true.
                 return cursor.getInt(0)>0;
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return hasImages;
    }

    /**
     * Sums the user's expenses on the voyage in the target currency. Amounts in other currencies
     * are scaled by target rate divided by their own rate: 100 at rate 2 into a target of rate 1.5
     * gives 100 * 1.5 / 2 = 75. An expense whose currency row is missing makes the comparison
     * null, so the CASE falls to the else branch and its amount is added unconverted.
     */
    public static double totalAmountInCurrency(BaseDao dao,
                                               int voyageId, int userId,
                                               Currency currency) {
        Cursor cursor = null;
        try {
            String selectQuery = "select sum(case when zcurrency.zidmtrip"
                    +"!="+currency.tripId+" then "
                    +"((zexpense.ZAMOUNT*"+currency.rate+" )"
                    +"/zcurrency.zrate"
                    +") else zexpense.ZAMOUNT end) "
                    +"from zexpense "
                    +"left join zcurrency "
                    +"on zcurrency.zidmtrip=zexpense.ZCURRENCYID "
                    + "where zexpense.ZVOYAGEID=" + voyageId
                    + " and zexpense.ZUSERID=" + userId;

            cursor = dao.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getDouble(0);
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        // -1 marks a failed query or an empty cursor and is distinct from a real total of 0.
        return -1;
    }

}
