/*
 * Opens a trip menu document in two phases. In the background, prepareDocument classifies the
 * document by its URL suffix and downloads it into the app's graphics directory, named by its
 * document id, when it is not already there. On the UI thread, onPostExecute either shows it in
 * the in-app document dialog or hands the local file to an external viewer, falling back to the
 * browser. The integer code returned by prepareDocument is the only data passed between the two
 * phases.
 */
package com.velbevik.view.datepicker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.api.HttpHelper;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.document.DocumentDialogFragment;

import java.io.File;

final class DocumentOpenTask extends AsyncTask {
    final VoyageMenuItem item;
    final BaseMtripActivity activity;

    DocumentOpenTask(VoyageMenuItem voyageMenuItem, BaseMtripActivity baseMtripActivity) {
        this.item = voyageMenuItem;
        this.activity = baseMtripActivity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return prepareDocument();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer type = (Integer) result;
        super.onPostExecute(type);
        BaseMtripActivity baseMtripActivity = this.activity;
        if (baseMtripActivity != null && !baseMtripActivity.isFinishing()) {
            if (this.item != null) {
                // Codes 1, 2 and 4, and code 3 from API 21 on, go to the in-app dialog. Every
                // other code (5, -10, or 3 below API 21) uses an external viewer. For example, a
                // URL ending in "pdf" gives 3, so it opens in-app on API 21 but externally on API
                // 19.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || type != 3) && type != 2 && type != 1 && type != 4) {
                    File file = new File(AppPaths.getInstance(this.activity.getApplicationContext()).getGraphicsDir() + "/" + this.item.documentId);
                    if (file.exists()) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(AppUtils.getFileUri(this.activity.getApplicationContext(), file), AppUtils.getMimeType(this.item.documentUrl));
                            // setFlags replaces all flags, so it must come before addFlags; in the
                            // other order the read grant would be cleared and the viewer could not
                            // read the content URI.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            this.activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this MIME type, so the remote URL is opened
                            // in the browser instead.
                            AppNavigator.openBrowserUrl(this.item.documentUrl, this.activity);
                        }
                    } else {
                        AppNavigator.openBrowserUrl(this.item.documentUrl, this.activity);
                    }
                } else {
                    DocumentDialogFragment.showDocument(this.activity.getSupportFragmentManager(), this.item.getTranslation(this.activity.getPrefs().locale.getLanguage()), this.item.documentUrl, AppPaths.getInstance(this.activity.getApplicationContext()).getGraphicsDir(), this.item.documentId);
                }
            }
        }
    }

    private Integer prepareDocument() {
        try {
            int type = 3;
            // Suffix checks are case-sensitive and need no dot: "PHOTO.JPG" falls through to 5,
            // while a "pdf" suffix keeps the default 3.
            if (this.item.documentUrl.endsWith("jpg")) {
                type = 1;
            } else if (this.item.documentUrl.endsWith("txt")) {
                type = 4;
            } else if (!this.item.documentUrl.endsWith("pdf")) {
                type = 5;
            }
            String filePath = AppPaths.getInstance(this.activity.getApplicationContext()).getGraphicsDir() + "/" + this.item.documentId;
            // Downloads only when the file is missing and both the id and the URL are non-blank; a
            // file already on disk is reused as is.
            if (!new File(filePath).exists() && !CommonUtils.isBlank(this.item.documentId) && !CommonUtils.isBlank(this.item.documentUrl)) {
                HttpHelper.upload(this.item.documentUrl, filePath, this.activity.getApplicationContext());
            }
            return type;
        } catch (Exception e) {
            // Any failure, including a null URL, yields -10, which onPostExecute routes like an
            // unknown type.
            AppUtils.logThrowable(e, false);
            return -10;
        }
    }
}
