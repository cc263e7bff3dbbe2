package com.velbevik.view.fragment.expense;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.velbevik.model.expense.Expense;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Swiping an expense row away deletes it; rows not yet on the server cannot be swiped. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseReportFragmentTest {

    @Test
    public void onlyServerExpensesSwipeAwayAndTheSwipeRemovesTheRow() {
        Context context = RuntimeEnvironment.getApplication();
        Expense synced = new Expense();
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
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        fragment.recyclerView = list;

        LClosure7 swipe = new LClosure7(fragment);
        RecyclerView.ViewHolder syncedRow = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder localRow = list.findViewHolderForAdapterPosition(1);
        assertEquals(ItemTouchHelper.LEFT, swipe.getSwipeDirs(list, syncedRow));
        assertEquals(0, swipe.getSwipeDirs(list, localRow));

        swipe.onSwiped(syncedRow, ItemTouchHelper.LEFT);
        assertEquals(1, adapter.getItemCount());
    }
}
