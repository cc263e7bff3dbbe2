/*
 * Brings the signed-in user's trip journal in line with the server, and does nothing unless a user
 * id is set and the network is up. syncJournal first deletes server copies of shares removed
 * locally, then fetches the main journal and merges it into the local data. If there are unsynced
 * local changes, it uploads pending pictures to S3 and then updates the server journal or creates
 * a new one, saving the copy the server returns. syncProfile fetches the user's journal list and
 * passes it to TripJournal.syncJournals. Both methods log exceptions and do not rethrow them.
 */
package com.velbevik.dao.services.download;

import android.content.Context;
import android.database.Cursor;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.velbevik.action.AppPaths;
import com.velbevik.http.HttpResult;
import com.velbevik.api.JournalApi;
import com.velbevik.dao.DataRepository;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.journal.Journal;
import com.velbevik.dao.entity.journal.JournalsResponse;
import com.velbevik.model.JournalEntryQueries;
import com.velbevik.model.TripJournal;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.S3Uploader;

import java.io.File;
import java.util.Locale;

public final class JournalSync {

    public static void syncJournal(final Context context) {
        try {
            final TripDao tripDao = TripDao.getInstance(context);
            // Both checks are needed by every later request, so a missing user (id zero or
            // negative) or no connection ends the sync before anything changes.
            if (AppPreferences.getInstance(context).loadUserData(context).userId <= 0 || !AppUtils.isNetworkConnected(context)) {
                return;
            }
            // A removed share is dropped locally only when the server answers with success or 404.
            // Any other failure, or a null result, keeps the id so a later sync tries the delete
            // again.
            for (final Integer idShare : TripJournal.getRemovedShareIds(tripDao)) {
                final HttpResult deleteResult = JournalApi.deleteJournal(idShare, tripDao.appContext);
                if (deleteResult != null) {
                    if (deleteResult.isSuccess() || deleteResult.code == 404) {
                        TripJournal.removeByShareId(idShare.intValue(), tripDao);
                    }
                }
            }
            final int mainShareId = TripJournal.getMainIdShare(tripDao);
            final HttpResult getResult = JournalApi.getJournal(mainShareId, context);
            Journal localJournal = null;
            // A body is parsed only when it is not blank and is not the empty object "{}". The
            // merged journal kept in localJournal later decides between an update and a create.
            if (getResult != null && getResult.isSuccess() && !CommonUtils.isBlank((String) getResult.body) && !((String) getResult.body).equalsIgnoreCase("{}")) {
                localJournal = TripJournal.mergeJournal(DataRepository.getMapper().readValue((String) getResult.body, Journal.class), tripDao);
            } else if (getResult != null && getResult.code == 404) {
                // A 404 means the server no longer holds the main journal, so its local share
                // record is deleted, but only when the id is positive.
                if (mainShareId > 0) {
                    TripJournal.deleteByShareId(mainShareId, tripDao);
                }
            }
            // With no local changes there is nothing to upload; the merge above has already been
            // applied.
            if (!TripJournal.hasUnsyncedChanges(tripDao)) {
                return;
            }
            // Each pending picture is uploaded as public-read under a key built from the user id
            // and file name, lowercased with the default locale. For example, user 42 and
            // "IMG_1.JPG" give "user_pictures/42/journal/img_1.jpg". An entry is marked uploaded
            // only when the uploader returns non-null, so failed pictures stay pending.
            Cursor cur = null;
            try {
                cur = JournalEntryQueries.getPicturesToUploadCursor(tripDao);
                while (cur != null) {
                    if (!cur.moveToNext()) {
                        break;
                    }
                    final String filename = cur.getString(cur.getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME"));
                    final String entryId = cur.getString(cur.getColumnIndex("_id"));
                    if (S3Uploader.uploadFile(context, "cdn.cityguide.example",
                            ("user_pictures/" + AppPreferences.getInstance(context).loadUserData(context).userId + "/journal/" + filename).toLowerCase(Locale.getDefault()),
                            new File(AppPaths.getInstance(context).getJournalPicPath(filename)), CannedAccessControlList.PublicRead) != null) {
                        JournalEntryQueries.markUploaded(entryId, tripDao);
                    }
                }
            } catch (final Exception e) {
                AppUtils.logThrowable(e, false);
            } finally {
                AppUtils.closeCursor(cur);
            }
            // A merged journal with a positive server id is updated in place with the full local
            // JSON; otherwise a new journal is created.
            if (localJournal != null && localJournal.id > 0) {
                final HttpResult updateResult = JournalApi.updateJournal(localJournal.id, TripJournal.toJson(tripDao), context);
                if (updateResult != null && updateResult.isSuccess() && !CommonUtils.isBlank((String) updateResult.body) && !((String) updateResult.body).equalsIgnoreCase("{}")) {
                    TripJournal.saveMainJournal(DataRepository.getMapper().readValue((String) updateResult.body, Journal.class), tripDao);
                    return;
                } else if (updateResult != null && updateResult.code == 404) {
                    TripJournal.removeByLocalId(localJournal.idLocal, tripDao);
                    TripJournal.removeByShareId(localJournal.id, tripDao);
                }
            } else {
                final HttpResult createResult = JournalApi.createJournal(context, TripJournal.toJson(tripDao));
                if (createResult != null && createResult.isSuccess() && !CommonUtils.isBlank((String) createResult.body) && !((String) createResult.body).equalsIgnoreCase("{}")) {
                    TripJournal.saveMainJournal(DataRepository.getMapper().readValue((String) createResult.body, Journal.class), tripDao);
                    return;
                }
            }
        } catch (final Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public static void syncProfile(final Context context) {
        try {
            if (AppPreferences.getInstance(context).loadUserData(context).userId <= 0 || !AppUtils.isNetworkConnected(context)) {
                return;
            }
            // The list is parsed only when the body is not blank and is not "{}"; any other
            // response leaves local data unchanged.
            final HttpResult headersrc = JournalApi.getJournals(context);
            if (headersrc != null && headersrc.isSuccess() && !CommonUtils.isBlank((String) headersrc.body) && !((String) headersrc.body).equalsIgnoreCase("{}")) {
                TripJournal.syncJournals(DataRepository.getMapper().readValue((String) headersrc.body, JournalsResponse.class), TripDao.getInstance(context));
            }
        } catch (final Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }
}
