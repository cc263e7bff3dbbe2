/*
 * Round-trips an expense through ExpenseApi and the test server started before each test. The test
 * creates an expense, lists the expenses of the same voyage and of another, and updates an unknown
 * id. The created id read from the answer is what the listing check and the 404 case build on.
 */
package com.velbevik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velbevik.http.HttpResult;
import com.velbevik.model.expense.Expense;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A posted expense comes back: ExpenseApi's calls go through the app's HTTP stack to the server
 * stand-in, which keeps what is posted and answers it on reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseApiServerTest {

    @Before
    public void startServer() throws Exception {
        // Runs before each test method, so the server is up before any ExpenseApi call.
        server.ServerStandIn.start();
    }

    @Test
    public void aPostedExpenseIsListedAndAnUnknownOneIsNotFound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject taxi = new JSONObject().put("amount", 23.5).put("vendor", "Radio taxi").put("currency_id", 2)
                .put("date", "2026-03-02").put("id_local", "local-1");
        // The expense is posted under 4711; the listing for 4711 must show it, and the listing for
        // 4712 must stay empty.
        HttpResult<String> created = ExpenseApi.createExpense(4711, taxi, context);
        assertTrue(created.isSuccess());
        int id = new JSONObject(created.body).getJSONObject("expense").getInt("id");

        HttpResult<String> listed = ExpenseApi.listExpenses(4711, context);
        JSONArray expenses = new JSONObject(listed.body).getJSONArray("expense");
        assertEquals(1, expenses.length());
        // The listed JSON is parsed with the app's own Expense constructor, so the checks cover
        // the answer's fields as the app reads them.
        Expense read = new Expense(expenses.getJSONObject(0), new SimpleDateFormat("yyyy-MM-dd"),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"), 4711, 1);
        assertEquals(id, read.id);
        assertEquals("Radio taxi", read.vendor);
        assertEquals(23.5, read.amount, 1e-9);
        assertTrue(read.updatedAt != null);
        assertEquals(0, new JSONObject(ExpenseApi.listExpenses(4712, context).body).getJSONArray("expense").length());

        // Only one expense was created, so id + 1 matches none and the update answers 404.
        assertEquals(404, ExpenseApi.updateExpense(4711, id + 1, taxi, context).code);
    }
}
