/*
 * Imports subjects and their nested configuration into ZSUBJECT and related tables. importSubjects
 * reads the "Subject" array and passes each object's JSON to the DAO's hasRecord as a Subject.
 * importSubjectDetails walks the same array shape and stores subject and category translations.
 * When a Subject is bound, it first imports its conf item, categories and period types under its
 * own id, then fills its nine parameters.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.HexCharUtils;
import com.velbevik.tools.LongLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subject.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Subject extends BaseDbEntity {

    @JsonProperty("subject_type")
    public String subjectType;
    @JsonProperty("name")
    public String name;
    @JsonProperty("symbol")
    public String symbol;
    @JsonProperty("color_from")
    public String colorFrom;
    /**
     * id mtrip.
     */
    @JsonProperty("id")
    public int id;
    @JsonProperty("sort_key_conf_id")
    public int sortKeyConfId;
    /**
     * bind replaces its subject with this subject's id before importing it.
     */
    @JsonProperty("SubjectConfSubjectItem")
    public SubjectConfItem subjectConfSubjectItem;
    @JsonProperty("SubjectPeriodType")
    public PeriodTypeSubject[] subjectPeriodType;
    @JsonProperty("Category")
    public Category[] category;

    @JsonProperty("Ancillary")
    public int[] ancillary;

    /**
     * Import subjects.
     *
     * @param content content
     * @param dao     CatalogDao
     * @throws Exception
     */
    public static void importSubjects(final String content, final CatalogDao dao) throws Exception {
        if (CommonUtils.isBlank(content)) {
            return;
        }
        JSONObject sObject = new JSONObject(content);
        JSONArray arr = sObject.optJSONArray("Subject");
        // A positive top-level id makes hasIndex receive a delete of that conf's
        // ZSUBJECTCONFCATEGORYITEM rows before any subject is passed on. A missing id reads as 0
        // and skips the delete.
        final int del = sObject.optInt("id");
        if (del > 0) {
            String deleteSql = "delete from ZSUBJECTCONFCATEGORYITEM where ZSUBJECTCONF = " + String.valueOf(del);
            dao.hasIndex(deleteSql);
        }
        int length = 0;
        if (arr != null) {
            length = arr.length();
        }
        final EmptyHolder holder = new EmptyHolder((byte) 0);
        // Elements that are not objects are skipped, and an absent array imports nothing.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            final JSONObject subject = arr.optJSONObject(i);
            if (subject != null)
                dao.hasRecord(subject.toString(), Subject.class);
        }

    }

    /**
     * Import subject details.
     *
     * @param object object
     * @param dao    CatalogDao
     * @throws Exception
     */
    public static void importSubjectDetails(final JSONObject object, final CatalogDao dao) throws Exception {
        // Takes an already parsed object rather than a string and performs no delete step.
        JSONArray arr = object.optJSONArray("Subject");
        int length = 0;
        if (arr != null) {
            length = arr.length();
        }
        final EmptyHolder holder = new EmptyHolder((byte) 0);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            final JSONObject subject = arr.optJSONObject(i);
            final JSONObject subjectTranslation = subject.optJSONObject("SubjectTranslation");
            if (subjectTranslation != null) {
                // The translation JSON gains a "Subject" key holding the subject's id, which
                // SubjectTranslation maps to its subject field. A subject with no id gives 0.
                subjectTranslation.put("Subject", subject.optInt("id"));
                dao.hasRecord(subjectTranslation.toString(), SubjectTranslation.class);
            }
            JSONArray catArr = subject.optJSONArray("Category");
            if (catArr != null) {
                for (int ic = 0; ic < catArr.length(); ic++) {
                    final JSONObject category = catArr.optJSONObject(ic);
                    final JSONObject categoryTranslation = category.optJSONObject("CategoryTranslation");
                    // A category without a "CategoryTranslation" object is skipped.
                    if (categoryTranslation != null) {
                        // The category's id is copied into its translation under "Category" in the
                        // same way before the translation is passed to hasRecord.
                        categoryTranslation.put("Category", category.optInt("id"));
                        dao.hasRecord(categoryTranslation.toString(), CategoryTranslation.class);
                    }
                }
            }


            try {
                if (subject.has("Ancillary")) {
                    throw new Exception("Please handle Ancillary TODO NO FINISH IMPLEMENTED");
                }
            } catch (Exception e) {
                LongLogger.logLong("ERROR  : " + String.valueOf(object));
            }
        }

    }

    @Override
    public String getSql() {
        return "INSERT or REPLACE INTO ZSUBJECT ( ZSYMBOL,ZCOLOR,ZNAME,ZSORTKEYCONF,ZIDMTRIP,ZANCILLARY,ZTYPE,ZISACTIVE,ZISSELECTEDBYUSER) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        // Children are imported before this subject's parameters are bound. Each one is stamped
        // with this id, so the subject values in their own JSON are ignored.
        if (subjectConfSubjectItem != null) {
            int subject = this.id;
            subjectConfSubjectItem.subject = subject;
            dao.importItem(subjectConfSubjectItem, subject);
        }

        if (category != null) {
            for (int a = 0; a < category.length; a++) {
                int subject = this.id;
                category[a].subject = subject;
                dao.importItem(category[a], subject);
            }
        }

        if (subjectPeriodType != null) {
            for (int ai = 0; ai < subjectPeriodType.length; ai++) {
                int subject = this.id;
                subjectPeriodType[ai].subject = subject;
                dao.importItem(subjectPeriodType[ai], subject);
            }
        }

        // A non-blank symbol is parsed as a decimal integer and converted with
        // HexCharUtils.intToHexChar, and non-numeric text throws NumberFormatException. A blank
        // symbol binds an empty string.
        statement.bindString(1, !CommonUtils.isBlank(symbol) ? HexCharUtils.intToHexChar(Integer.valueOf(symbol)) : "");
        // A colour of "ff8800" is stored as "#ff8800", and a blank one as an empty string.
        statement.bindString(2, !CommonUtils.isBlank(colorFrom) ? "#" + colorFrom : "");
        statement.bindString(3, name);
        statement.bindInt(4, sortKeyConfId);
        statement.bindInt(5, id);
        // Only the first ancillary id is stored, and a null or empty array gives -1.
        int anci = -1;
        if (ancillary != null && ancillary.length > 0) {
            anci = ancillary[0];
        }
        statement.bindInt(6, anci);
        statement.bindString(7, subjectType);
        // Every imported subject has both ZISACTIVE and ZISSELECTEDBYUSER written as 1.
        statement.bindInt(8, 1);

        statement.bindInt(9, 1);
    }
}
