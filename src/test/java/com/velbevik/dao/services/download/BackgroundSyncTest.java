package com.velbevik.dao.services.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.VoyageFixture;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.AutoSyncManadgerIntentService;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.TripJournal;
import com.velbevik.model.b.JournalPlace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The background sync sends what waits on the device to the server stand-in and marks it
 * sent: a traveller's journal note, with the sync that the journal screen starts on leaving its
 * edit mode, and an own place, which goes with it. A request to stop the sync is reported to the
 * screens that wait on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BackgroundSyncTest {

    @Test
    public void aJournalNoteIsSentAndMarkedSent() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        TripDao db = TripDao.getInstance(driver.app());
        TripJournal.loadMainJournal(true, db);
        TripJournal journal = TripJournal.loadMainJournal(false, db);
        JournalPlace note = new JournalPlace(0, journal.idLocal);
        note.description = "Tango at Café Tortoni";
        note.priority = journal.idShare;
        JournalEntryQueries.saveEntry(note, null, db);
        db.execSqlOrThrow("INSERT INTO ZPOI (ZIDLOCAL, ZNAME, ZSUBJECT, ZCATEGORY, ZCITY, ZLATITUDE, ZLONGITUDE, ZISACTIVE)"
                + " VALUES ('own-place', 'Librería El Ateneo', 1, 11, 1, -34.5957, -58.3947, 1)", new String[0]);

        // nobody is signed in: the sync sends nothing
        AutoSyncLauncher.startAutoSync(driver.app());
        driver.settle(20000);
        assertTrue(server.ServerStandIn.kept("journals").isEmpty());
        assertTrue(TripJournal.hasUnsyncedChanges(db));

        // a signed-in traveller (as the app's sign-in leaves one): the journal screen's sync sends the note
        VoyageFixture.signIn(driver.app());
        AutoSyncLauncher.startAutoSync(driver.app());
        driver.settle(20000);
        JSONObject sent = server.ServerStandIn.kept("journals").get(0);
        assertEquals("Tango at Café Tortoni", sent.getJSONArray("journal_entries").getJSONObject(0).getString("text"));
        assertEquals("Librería El Ateneo", sent.getJSONArray("user_pois").getJSONObject(0).getString("name"));
        // the app's answer handling ended its transaction: the database answers the next query
        assertEquals("marked with the server's id", sent.getInt("id"), TripJournal.getMainIdShare(db));
        assertFalse(TripJournal.hasUnsyncedChanges(db));
        driver.close();
    }

    @Test
    public void aStopRequestIsReportedToTheWaitingScreens() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        // the More panel starts its work on the sync service
        assertTrue(driver.step("More"));
        driver.settle(5000);
        final List<String> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(driver.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("fbMode", -1) + "/" + intent.getIntExtra("rq_code", -1));
            }
        }, new IntentFilter("ba10.ar.gob.buenosaires.baturismo"));

        // a guide download asks the sync to stop (action 4), started as the system starts the service
        Robolectric.buildService(AutoSyncManadgerIntentService.class,
                new Intent(driver.app(), AutoSyncManadgerIntentService.class).putExtra("action", 4)).create().startCommand(0, 1);
        driver.settle(2000);
        // the stop status (125) closes the waiting dialogs
        assertTrue(String.valueOf(statuses), statuses.contains("125/4"));
        driver.close();
    }
}
