/*
 * Checks the expense report of a voyage, mostly through the running app. Expenses added from the
 * voyage menu are listed, totalled in dollars and posted to ServerStandIn, and a form with no
 * payment method is refused. An expense in euros with a camera receipt is stored with its picture.
 * Swiping away a row the server keeps removes it on the server, in ZEXPENSE and in the total. A
 * direct test builds ReportAdapter and ExpenseSwipeCallback by hand to show that only rows with a
 * server id can be swiped. A last test shows that a second picture taken after a failed upload
 * replaces the first one as the saved receipt.
 */
package com.velbevik.view.fragment.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;

import com.velbevik.model.expense.Expense;

import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ServerStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The voyage menu's expense item opens the report; an expense added there with amount,
 * category and payment method (none refused) shows in the list and the total, and goes to the
 * server (GA /v1/guides/{id}/expenses); one in another currency, with a receipt from the camera,
 * counts in the total at its rate and is posted with its currency and receipt. Swiping away the
 * row of an expense that the server keeps deletes it there and in the store, and the report reloads
 * without it; rows not yet on the server cannot be swiped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExpenseReportFragmentTest {

    @Test
    public void anExpenseAddedFromTheVoyageMenuIsListedTotalledAndPosted() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        d.click("More");
        d.click("Expenses");
        assertNotNull(d.find("addExpenseBtn"));
        d.click("Add");
        d.type("amountET", "42.5");
        d.click("changeExpenseCategory");
        d.click("Meals");
        d.type("vendorET", "Cafe Tortoni");
        // no payment method yet: the form says so and nothing is saved
        d.click("Save");
        assertEquals("Please fill every fields", String.valueOf(((TextView) d.find("paymentMethodTV")).getError()));
        // Nothing has been posted yet, so the refused save reached neither the list nor the
        // server.
        assertTrue(ServerStandIn.kept("expenses").isEmpty());
        d.click("changePaymentMethod");
        d.click("Cash");
        d.click("Save");
        // The amount 42.5 is shown with two decimals and its currency code, both in the row and in
        // the total.
        assertNotNull(d.find("USD 42.50"));
        assertNotNull(d.find("Total: USD 42.50"));
        // The first kept expense is the one just saved; its id is read later to pick it out for
        // the swipe.
        JSONObject posted = ServerStandIn.kept("expenses").get(0);
        assertEquals(42.5, posted.getDouble("amount"), 0.001);
        assertEquals("Cafe Tortoni", posted.getString("vendor"));
        assertEquals(VoyageFixture.VOYAGE_ID, posted.getInt("voyage_id"));

        // a second one in euros, its receipt photographed; category and payment method stay as last chosen
        d.usePicture(Color.rgb(40, 120, 200));
        d.click("Add");
        d.type("amountET", "10");
        d.click("currencyBtn");
        d.click("Euro - EUR (€)");
        assertEquals("€", ((TextView) d.find("amountIconIETV")).getText().toString());
        // the source dialog's first item opens the camera; its first tap asks for the camera permission
        d.click("addAPictureBtn");
        d.click("Select a photo from your album");
        d.click("addAPictureBtn");
        d.click("Select a photo from your album");
        // The last intent to leave the app is the camera capture request.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, d.outside.get(d.outside.size() - 1).getAction());
        // The thumbnail's centre pixel must be the exact colour given to usePicture, which shows
        // that the form shows the captured picture.
        Bitmap thumbnail = ((BitmapDrawable) d.find("thumbnailsImageView").getBackground()).getBitmap();
        assertEquals(Color.rgb(40, 120, 200), thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
        d.click("Save");
        // the row is saved with its receipt; the receipt's upload to S3 (not served) ends in the SDK's error
        assertNotNull(d.find("please try later\nUnable to execute HTTP request"));
        d.click("OK");
        d.click("Cancel");
        d.pull("swipeRefresh");
        assertNotNull(d.find("EUR 10.00"));
        // euros at the sample rate (0.92 a dollar) in the dollar total
        assertNotNull(d.find("Total: USD 53.37"));
        JSONObject withReceipt = ServerStandIn.kept("expenses").get(1);
        // Choosing the euro makes the post carry currency_id 3.
        assertEquals(3, withReceipt.getInt("currency_id"));
        String receipt = withReceipt.getString("receipt_name");
        // The posted receipt path ends in the voyage's folder and the receipt name, and the same
        // name is stored as a file under the app's receipt path.
        assertTrue(withReceipt.getString("receipt"), withReceipt.getString("receipt").endsWith("/voyages/" + VoyageFixture.VOYAGE_ID + "/" + receipt));
        assertTrue(new File(AppPaths.getInstance(d.app()).getReceiptPicPath(VoyageFixture.VOYAGE_ID, VoyageFixture.USER_ID, receipt)).exists());

        // the first one, which the server keeps, is swiped away: the server and the store lose it, and the report reloads without it
        int keptId = posted.getInt("id");
        // Before the swipe, exactly one ZEXPENSE row carries the server id.
        assertEquals(1, expenseRows(d, keptId));
        // The swipe acts on the row that holds the amount label, which is that label's parent
        // view.
        swipeLeft((View) d.find("USD 42.50").getParent());
        // Gives the delete call and the reload up to ten seconds to finish before the server, the
        // store and the screen are checked.
        d.settle(10000);
        for (JSONObject left : ServerStandIn.kept("expenses")) {
            assertTrue(left.toString(), left.getInt("id") != keptId);
        }
        assertEquals(0, expenseRows(d, keptId));
        // Only the euro expense is left: 10 / 0.92 = 10.87 USD.
        assertNotNull(d.find("Total: USD 10.87"));
        assertNull(d.find("USD 42.50"));
        // A fresh pull reloads from the store, and the deleted row must not come back.
        d.pull("swipeRefresh");
        assertNotNull(d.find("EUR 10.00"));
        assertNull(d.find("USD 42.50"));
        d.close();
    }

    /** The rows of ZEXPENSE with that server id. */
    private static int expenseRows(AppDriver d, int id) {
        // COUNT(*) always returns one row, so moveToFirst and getInt(0) read the count;
        // try-with-resources closes the cursor even if an assertion inside fails.
        try (Cursor c = TripDao.getInstance(d.app()).rawQuery("SELECT COUNT(*) FROM ZEXPENSE WHERE ZIDMTRIP = ?", new String[] {String.valueOf(id)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** A finger drags the row from its right end to its left end and lifts, as a person swipes it away. */
    private static void swipeLeft(View row) {
        // Events go to the root view with window coordinates, so they reach the list through
        // normal dispatch, as a real touch would.
        View root = row.getRootView();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The finger stays on the row's vertical middle and moves from 90% to 10% of its width.
        float y = at[1] + row.getHeight() / 2f;
        float from = at[0] + row.getWidth() * 0.9f;
        float to = at[0] + row.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        int step = 0;
        // Moves go in 10 px steps, each 10 ms after the last. For example, a row 400 px wide at x
        // 0 goes from 360 to 40: moves at 350, 340 down to 50 are 31 events, and the lift at 40
        // comes 320 ms after the down.
        for (float x = from - 10; x > to; x -= 10) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * ++step, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * ++step, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void onlyServerExpensesSwipeAwayAndTheSwipeRemovesTheRow() {
        Context context = RuntimeEnvironment.getApplication();
        Expense synced = new Expense();
        // A non-zero id marks an expense the server keeps; id 0 marks one that exists only
        // locally.
        synced.id = 7;
        synced.amount = 12.5;
        Expense local = new Expense();
        local.id = 0;

        ExpenseReportFragment fragment = new ExpenseReportFragment();
        ExpenseReportFragment.ReportAdapter adapter =
                fragment.new ReportAdapter(new ArrayList<>(Arrays.asList(synced, local)));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Measuring and laying out a 480 by 800 list makes the adapter bind its rows, so
        // findViewHolderForAdapterPosition returns holders for both positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The callback reaches the list through the fragment, so the field must be set before the
        // callback is used.
        fragment.recyclerView = list;

        ExpenseSwipeCallback swipe = new ExpenseSwipeCallback(fragment);
        RecyclerView.ViewHolder syncedRow = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder localRow = list.findViewHolderForAdapterPosition(1);
        // A swipe to the left is allowed only for the row of the expense with a server id; the
        // local row gets no swipe direction at all.
        assertEquals(ItemTouchHelper.LEFT, swipe.getSwipeDirs(list, syncedRow));
        assertEquals(0, swipe.getSwipeDirs(list, localRow));

        // Calling onSwiped directly skips the touch path and checks that the swiped row leaves the
        // adapter, going from two rows to one.
        swipe.onSwiped(syncedRow, ItemTouchHelper.LEFT);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void aPictureChosenAfterAFailedUploadReplacesTheReceipt() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        d.click("More");
        d.click("Expenses");
        d.click("Add");
        d.type("amountET", "10");
        d.type("vendorET", "Bar El Federal");
        d.click("changeExpenseCategory");
        d.click("Meals");
        d.click("changePaymentMethod");
        d.click("Cash");
        d.click("addAPictureBtn");
        d.click("Select a photo from your album");
        // the receipt's upload fails and the form stays open; a second picture is taken and saved
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            d.usePicture(color);
            d.click("addAPictureBtn");
            d.click("Select a photo from your album");
            d.click("Save");
            d.click("OK");
        }
        String receipt;
        // Looks up the receipt file name stored for the expense by its vendor.
        try (Cursor c = TripDao.getInstance(d.app()).rawQuery("SELECT ZIMAGEFILENAME FROM ZEXPENSE WHERE ZVENDOR = ?", new String[] {"Bar El Federal"})) {
            c.moveToFirst();
            receipt = c.getString(0);
        }
        Bitmap kept = BitmapFactory.decodeFile(AppPaths.getInstance(d.app()).getReceiptPicPath(VoyageFixture.VOYAGE_ID, VoyageFixture.USER_ID, receipt));
        int pixel = kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2);
        // The saved file's centre must be blue, not red: a high blue channel and a low red one,
        // with room for changes that come from encoding the image.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
        d.close();
    }
}
