/*
 * Maps one journal from server JSON, ignoring unknown keys, and writes it as a ZJOURNAL row
 * through the BaseDbEntity statement contract. getSql supplies the insert or replace statement,
 * and bind fills its thirteen placeholders after first handing the nested journal entries to
 * CatalogDao under this journal's idLocal. getJournalEntriesByIdLocal indexes those same entries
 * by local id for lookups.
 */
package com.velbevik.dao.entity.journal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.entity.Poi;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.databind.ServerDateGmtApiSerializer;

import java.util.HashMap;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Journal extends BaseDbEntity {
    @JsonProperty("user_pois")
    public Poi[] user_pois;
    @JsonProperty("privacy")
    public int privacy;
    @JsonProperty("journal_entries")
    public JournalEntry[] journalEntries;
    /**
     * Timestamp fields are parsed from the server's date text by ServerDateGmtApiSerializer into a
     * long, which bind stores unchanged.
     */
    @JsonProperty("created_at")
    @JsonDeserialize(using = ServerDateGmtApiSerializer.class)
    public long createdAt;
    @JsonProperty("name")
    public String name;
    @JsonProperty("is_active")
    public boolean isActive;
    @JsonProperty("voyage_id")
    public int voyageId;
    @JsonProperty("user_id")
    public int userId;
    @JsonProperty("id")
    public int id;
    @JsonProperty("updated_at")
    @JsonDeserialize(using = ServerDateGmtApiSerializer.class)
    public long updatedAt;
    @JsonProperty("first_picture_url")
    public String firstPictureUrl;
    @JsonProperty("entries_count")
    public JournalEntriesCount entriesCount;
    @JsonProperty("id_local")
    public String idLocal;

    /**
     * Defaults to false and is written as 1 or 0 into ZISMAIN.
     */
    public boolean isMain = false;

    @Override
    public final String getSql() {
        // The column order here fixes the placeholder indexes that bind uses, so adding or moving
        // a column means renumbering every bind call.
        return " insert or replace into ZJOURNAL" +
                " (   ZIDSHARE," +
                "ZUSERID," +
                "ZNAME," +
                "ZIDLOCAL," +
                "ZISACTIVE," +
                "ZTRIPJOURNALPRIVACY," +
                "ZVOYAGEID," +
                "ZCREATEDAT," +
                "ZUPDATEDAT," +
                "ZISMAIN," +
                "ZFIRSTPICTUREURL," +
                "ZENTRIESCOUNT," +
                "ZISSYNC) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(BindableStatement bindableStatement, int position, CatalogDao catalogDao) throws Exception {

        // Entries are saved before the journal's own columns are bound, with idLocal passed as the
        // journal key; JournalEntry writes the key it is given into ZJOURNALIDLOCAL.
        catalogDao.saveItems(journalEntries, idLocal);

        bindableStatement.bindInt(1, id);
        bindableStatement.bindInt(2, userId);
        bindableStatement.bindString(3, name);
        bindableStatement.bindString(4, idLocal);
        bindableStatement.bindInt(5, isActive ? 1 : 0);
        bindableStatement.bindInt(6, privacy);
        bindableStatement.bindInt(7, voyageId);
        bindableStatement.bindLong(8, createdAt);
        bindableStatement.bindLong(9, updatedAt);
        bindableStatement.bindInt(10, isMain ? 1 : 0);
        bindableStatement.bindString(11, firstPictureUrl);
        // The count object is stored as JSON text, so notes 3, pictures 2, check_in 0 becomes an
        // object with those three keys and values; a missing count stores an empty string.
        bindableStatement.bindString(12, entriesCount != null ? new JSONObject().put("notes", entriesCount.notes).put("pictures", entriesCount.pictures).put("check_in", entriesCount.check_in).toString() : "");

        // Rows written by this method are always flagged as synced.
        bindableStatement.bindInt(13, 1);
    }

    public final HashMap<String, JournalEntry> getJournalEntriesByIdLocal() {
        HashMap<String, JournalEntry> entryHashMap = new HashMap<>();
        if (journalEntries != null) {
            for (JournalEntry entry : journalEntries) {
                // A repeated idLocal keeps the later entry, and a null journalEntries array yields
                // an empty map.
                entryHashMap.put(entry.idLocal, entry);
            }
        }
        return entryHashMap;
    }
}
