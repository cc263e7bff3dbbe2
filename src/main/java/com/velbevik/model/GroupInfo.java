/*
 * Holds one travel group's profile and moves it between the ZGROUPINFO table and server JSON.
 * findCurrent reads the share user id from preferences and passes it to findByGroupId.
 * findByGroupId selects the row for the current travel group, or the row whose ZUSER equals that
 * id, and maps its columns onto the public fields. saveFromJson writes the first object of a
 * server array as a ZGROUPINFO row stamped with the share user id, and refreshes the group's logo
 * file, named as getLogoFileName returns. deleteAll clears ZGROUPINFO and the custom ZANCILLARY
 * rows.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.action.AppPaths;
import com.velbevik.api.HttpHelper;
import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POJO that represents the basic data of a Travel Group.
 *
 */
public final class GroupInfo {

    public int groupId;
    /**
     * Read from column zidshare, which saveFromJson fills from the JSON id.
     */
    public int shareId;
    public String website;
    public String description;
    public String facebookPage;
    public String twitterPage;
    public String email;
    public String phone;
    /**
     * Holds zpicture_big; on test builds saveFromJson stores the x2 URL there when one is given.
     */
    public String pictureBig;
    public String address1;
    public String address2;
    public String city;
    public String country;
    public String zipCode;
    public String groupName;
    public String forwardEmail;
    /**
     * True only when column ZHAS_REVIEW_ACTIVITIES holds 1.
     */
    public boolean hasReviewActivities;
    /**
     * Parsed from ZGROUPCONTACTS and left null when that column is blank.
     */
    public JSONObject contacts;
    public String corporateId;
    public String officeId;


    public GroupInfo(int groupId) {
        this.groupId = groupId;
    }

    public GroupInfo() {
    }

    /**
     * Returns null when no row matches or the query fails, just as findByGroupId does.
     */
    public static GroupInfo findCurrent(BaseDao baseDao) {
        // find info for the share user
        int shareId = AppPreferences.getUserIdShare(baseDao.appContext);
        return findByGroupId(shareId, baseDao);
    }

    public static GroupInfo findByGroupId(int groupId, BaseDao baseDao) {
        Cursor cursor = null;
        GroupInfo result = null;

        try {
            // For a positive id, rows whose zuser matches it are also accepted; zuser holds the
            // share user id written by saveFromJson. Because AND binds tighter than OR, the filter
            // reads as (current group matches) or (zuser matches).
            String sp = groupId > 0 ? " or zgroupinfo.zuser=" + String.valueOf(groupId) : "";
            // CURRENT_TRAVEL_GROUP_ID takes the group of the voyage with zismain = 1. Only when
            // that yields null does it fall back to the group of the voyage with the largest
            // zidmtrip.
            String query = "SELECT ZGROUPINFO.ZGROUPID, ZGROUPINFO.ZNAME, ZGROUPINFO.zphone, ZGROUPINFO.zemail, ZGROUPINFO.zwebsite, ZGROUPINFO.zdescription, ZGROUPINFO.zfb_page, ZGROUPINFO.zpicture_big, ZGROUPINFO.zpicture_big_x2, ZGROUPINFO.zidshare, ZGROUPINFO.zaddress1, ZGROUPINFO.ztwpage, ZGROUPINFO.zaddress2, ZGROUPINFO.zcity, ZGROUPINFO.zcountry, ZGROUPINFO.zzip "
                    + ", ZGROUPINFO.zforward_email "
                    + ", ZGROUPINFO.ZHAS_REVIEW_ACTIVITIES "
                    + ", ZGROUPINFO.ZGROUPCONTACTS "
                    + ", ZGROUPINFO.ZOFFICEID "
                    + ", ZGROUPINFO.ZCORPORATEID "
                    + ", ( coalesce(   (  SELECT zvoyage.ZGROUPID              FROM zvoyage             WHERE zismain = 1),(  SELECT zvoyage.ZGROUPID              FROM zvoyage            order by zvoyage.zidmtrip desc limit 1))        ) as CURRENT_TRAVEL_GROUP_ID"
                    + " FROM ZGROUPINFO WHERE  CURRENT_TRAVEL_GROUP_ID>0 and zgroupinfo.zgroupid=CURRENT_TRAVEL_GROUP_ID " + sp
                    + " order by "
                    + " case when CURRENT_TRAVEL_GROUP_ID>0 then 1 "
                    + "else 10 "
                    + "end asc ";
            cursor = baseDao.rawQuery(query, null);

            // Only the first row is read; a null cursor or an empty result leaves result null.
            if (cursor != null && cursor.moveToFirst()) {
                result = new GroupInfo(cursor.getInt(0));
                result.groupName = CommonUtils.orEmpty(cursor.getString(1));
                result.phone = CommonUtils.orEmpty(cursor.getString(2));
                result.email = CommonUtils.orEmpty(cursor.getString(3));
                result.website = CommonUtils.orEmpty(cursor.getString(4));
                result.description = CommonUtils.orEmpty(cursor.getString(5));
                result.facebookPage = CommonUtils.orEmpty(cursor.getString(6));
                result.pictureBig = CommonUtils.orEmpty(cursor.getString(7));
                result.shareId = cursor.getInt(9);
                result.address1 = CommonUtils.orEmpty(cursor.getString(10));
                result.twitterPage = CommonUtils.orEmpty(cursor.getString(11));
                result.address2 = CommonUtils.orEmpty(cursor.getString(12));
                result.city = CommonUtils.orEmpty(cursor.getString(13));
                result.country = CommonUtils.orEmpty(cursor.getString(14));
                result.zipCode = CommonUtils.orEmpty(cursor.getString(15));
                result.forwardEmail = CommonUtils.orEmpty(cursor.getString(16));
                result.hasReviewActivities = cursor.getInt(17) == 1;
                // Indices follow the SELECT order: 18 is ZGROUPCONTACTS, 19 ZOFFICEID and 20
                // ZCORPORATEID.
                result.corporateId = CommonUtils.orEmpty(cursor.getString(20));
                result.officeId = CommonUtils.orEmpty(cursor.getString(19));

                String contactsJson = cursor.getString(18);
                if (!CommonUtils.isBlank(contactsJson)) {
                    // A JSONException here reaches the catch below, which returns null for the
                    // whole group rather than a group without contacts.
                    result.contacts = new JSONObject(contactsJson);
                }

            }

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            result = null;
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return result;
    }

    public final String getLogoFileName() {
        // saveFromJson uses this same name for the downloaded logo; group 42, for example, gives
        // picture_app_logo_img_42.png.
        return "picture_app_logo_img_" + groupId + ".png";
    }

    /**
     * Only the first object in the array is stored. The row is written with replace, so calling
     * this again overwrites the row of the same group id.
     */
    public static void saveFromJson(BaseDao baseDao, JSONArray infoJSON, int currentShareUserId, boolean downLogo) {
        // A null array is ignored; an empty array also ends early, because optJSONObject(0) then
        // returns null.
        if (infoJSON == null) {
            return;
        }
        try {
            // Read outside the inner try, so a failure here is caught by the outer Throwable
            // handler.
            boolean testBuild = AppPreferences.getInstance(baseDao.appContext).isTestBuild();
            try {

                JSONObject data = infoJSON.optJSONObject(0);
                if (data == null) {
                    return;
                }

                ContentValues values = new ContentValues();

                // optString returns an empty string for a missing key, so absent text fields are
                // stored as empty rather than NULL.
                values.put("ZGROUPCONTACTS", data.optString("group_contacts"));
                // Stored in ZUSER so that findByGroupId can match this row by the share user id.
                values.put("ZUSER", currentShareUserId);
                values.put("zaddress1", data.optString("address1"));
                values.put("zaddress2", data.optString("address2"));
                // A missing group_id is stored as 0 by optInt.
                values.put("ZGROUPID", data.optInt("group_id"));
                values.put("zidshare", data.optInt("id"));
                values.put("zcity", data.optString("city"));
                values.put("zcountry", data.optString("country"));
                values.put("zdescription", data.optString("description"));
                values.put("zemail", data.optString("email"));
                values.put("zfb_page", data.optString("fb_page"));
                values.put("zname", data.optString("name"));
                values.put("zphone", data.optString("phone"));
                values.put("ztwpage", data.optString("tw_page"));
                values.put("ZOFFICEID", data.optString("office_id"));
                values.put("ZCORPORATEID", data.optString("corporate_id"));
                values.put("ZHAS_REVIEW_ACTIVITIES", data.optBoolean("can_review_activities") ? 1 : 0);
                String language = data.optString("language_code");
                // A blank or missing language_code falls back to es.
                if (!CommonUtils.isBlank(language)) {
                    values.put("zlanguage", language);
                } else {
                    values.put("zlanguage", "es");
                }
                // On a test build a non-blank picture_app_x2 wins; otherwise picture_app is used.
                // For example, a test build with a blank x2 still stores picture_app.
                String picture_app = testBuild && !CommonUtils.isBlank(data.optString("picture_app_x2")) ? data.optString("picture_app_x2") : data.optString("picture_app");
                values.put("zpicture_app", picture_app);
                String picture_big = testBuild && !CommonUtils.isBlank(data.optString("picture_big_x2")) ? data.optString("picture_big_x2") : data.optString("picture_big");
                values.put("zpicture_big", picture_big);
                values.put("zwebsite", data.optString("website"));
                values.put("zforward_email", data.optString("forward_email"));
                values.put("zzip", data.optString("zip"));

                baseDao.replace("ZGROUPINFO", values);

                if (!CommonUtils.isBlank(picture_big)) {
                    // The path matches getLogoFileName() for the same group id. getString throws
                    // if group_id is missing; the catch below logs it after the replace has already
                    // happened.
                    String destinationFile = AppPaths.getInstance(baseDao.appContext).getGraphicsDir() + "/picture_app_logo_img_" + data.getString("group_id") + ".png";
                    File file = new File(destinationFile);
                    // The old logo is removed before any download, so with downLogo false no logo
                    // file remains for the group.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (downLogo) {
                        HttpHelper.upload(picture_big, destinationFile, baseDao.appContext);
                    }
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }
    }

    public static boolean deleteAll(BaseDao baseDao) {

        // Both deletes share one try, so if the first throws, the second is skipped; the method
        // returns true either way.
        try {
            baseDao.execute("ZGROUPINFO", null);
            baseDao.execute("ZANCILLARY", "ZISCUSTOM=1");
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        }
        return true;
    }
}
