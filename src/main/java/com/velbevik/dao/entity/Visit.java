/*
 * Holds one visit of a trip and writes it into ZVISIT. getSql chooses one of four insert
 * statements by how the POI is referenced. bind fills the thirteen slots all four statements
 * share, then writes the POI value, reminder and creatorId into the tail of the chosen shape.
 * getEntityName returns a separate name for each shape.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Visit extends BaseDbEntity {
    public int dayNumber;
    public int orderInPeriod;
    public int visitDuration;
    public int periodType;
    public long createdAt;
    public long updatedAt;

    public String startTime;
    public String comments;
    public String reservationCode;
    public String roomType;
    public String bookingUrl;
    /**
     * Stored in ZISOPTIONEL as 1 or 0.
     */
    public boolean isOptional;
    public String reminder;

    public int poiIdShare;
    public int poiIdLocal;
    public int trip;
    /**
     * Used only when no numeric POI reference is positive; it is then bound as a string into
     * ZPOIIDLOCAL.
     */
    public String poiCode;
    public int poi;
    public int creatorId;

    @Override
    public final String getSql() {

        // Branches are tried in the order poi, poiIdShare, poiIdLocal, then local code, and
        // bind uses the same order.
        if (poi > 0) {
            // Sixteen columns and sixteen placeholders; the poi id goes straight into ZPOI.
            return "insert or replace into ZVISIT (ZDAYNUMBER  " +
                    ",   ZORDERINPERIOD  " +
                    ", ZVISIT_DURATION    , ZPERIODTYPE  " +
                    ", ZTRIP  , ZCREATEDAT  " +
                    ", ZUPDATEDAT  , ZCOMMENTS  " +
                    ", ZRESERVATION_CODE  " +
                    ", ZSTART_TIME  , ZTYPE_OF_ROOM  " +
                    ", ZBOOKING_URL  , ZISOPTIONEL  , ZPOI  " +
                    ", ZREMINDER , ZCREATORID  ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        } else if (poiIdShare > 0) {

            return "insert or replace into ZVISIT (ZDAYNUMBER  " +
                    ",   ZORDERINPERIOD  " +
                    ", ZVISIT_DURATION    , ZPERIODTYPE  " +
                    ", ZTRIP  , ZCREATEDAT  " +
                    ", ZUPDATEDAT  , ZCOMMENTS  " +
                    ", ZRESERVATION_CODE  " +
                    ", ZSTART_TIME  , ZTYPE_OF_ROOM  " +
                    ", ZBOOKING_URL  , ZISOPTIONEL  , ZPOIIDSHARE " +
                    ", ZREMINDER , ZCREATORID ) VALUES (?,?,?,?,?,?,?,?,?,?,?,? ,?,?,?,?)";

        } else if (poiIdLocal > 0) {


            // Each subquery reads the zpoi row whose z_pk matches and gives NULL when there is no
            // such row, so the three POI columns are copied from that row; this shape has eighteen
            // placeholders.
            return " insert or replace into ZVISIT (ZDAYNUMBER  " +
                    ",   ZORDERINPERIOD  " +
                    ", ZVISIT_DURATION    , ZPERIODTYPE  " +
                    ", ZTRIP  , ZCREATEDAT  " +
                    ", ZUPDATEDAT  , ZCOMMENTS  " +
                    ", ZRESERVATION_CODE  " +
                    ", ZSTART_TIME  , ZTYPE_OF_ROOM  " +
                    ", ZBOOKING_URL  , ZISOPTIONEL  , ZPOI  , ZPOIIDSHARE, ZPOIIDLOCAL " +
                    ", ZREMINDER , ZCREATORID ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,COALESCE((select zidmtrip FROM zpoi WHERE z_pk=? ), null),COALESCE((select zidshare FROM zpoi WHERE z_pk=? ), null),COALESCE((select zidlocal FROM zpoi WHERE z_pk=? ), null),?,? )";

        } else {
            // Same sixteen-slot layout as the poi branch, with ZPOIIDLOCAL in the place of ZPOI.
            return " insert or replace into ZVISIT (ZDAYNUMBER  " +
                    ", ZORDERINPERIOD  " +
                    ", ZVISIT_DURATION    , ZPERIODTYPE  " +
                    ", ZTRIP  , ZCREATEDAT  " +
                    ", ZUPDATEDAT  , ZCOMMENTS  " +
                    ", ZRESERVATION_CODE  " +
                    ", ZSTART_TIME  , ZTYPE_OF_ROOM  " +
                    ", ZBOOKING_URL  , ZISOPTIONEL  , ZPOIIDLOCAL " +
                    ", ZREMINDER , ZCREATORID ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? )";

        }

    }

    @Override
    public final void bind(BindableStatement st, int index, CatalogDao dao) throws Exception {
        // Slots 1 to 13 hold the same columns in all four statements, so they are bound before
        // branching on the POI reference.
        st.bindInt(1, dayNumber);
        st.bindInt(2, orderInPeriod);
        st.bindInt(3, visitDuration);
        st.bindInt(4, periodType);
        st.bindInt(5, trip);
        // The dates are bound as given, with no CommonUtils.toSeconds conversion.
        st.bindLong(6, createdAt);
        st.bindLong(7, updatedAt);
        st.bindString(8, comments);
        st.bindString(9, reservationCode);
        st.bindString(10, startTime);
        st.bindString(11, roomType);
        st.bindString(12, bookingUrl);
        st.bindInt(13, isOptional ? 1 : 0);

        // For example poi 7 together with poiIdShare 9 binds 7 at slot 14, matching the statement
        // getSql picks for that case.
        if (poi > 0) {
            st.bindInt(14, poi);
            st.bindString(15, reminder);
            st.bindInt(16, creatorId);
        } else if ((poiIdShare > 0)) {
            st.bindInt(14, poiIdShare);
            st.bindString(15, reminder);
            st.bindInt(16, creatorId);
        } else {
            if (poiIdLocal > 0) {

                    // The same local key fills all three zpoi subqueries, so reminder and
                    // creatorId move to 17 and 18.
                    st.bindInt(14, poiIdLocal);
                    st.bindInt(15, poiIdLocal);
                    st.bindInt(16, poiIdLocal);
                    st.bindString(17, reminder);
                    st.bindInt(18, creatorId);

            } else {
                st.bindString(14, poiCode);
                st.bindString(15, reminder);
                st.bindInt(16, creatorId);
            }
        }


    }

    /**
     * A distinct suffix is used per POI reference form: 2 local key, 3 poi, 5 share id, 4 local
     * code.
     */
    @Override
    public final String getEntityName() {
        // For example, a visit with only poiIdLocal 42 set gets "com.velbevik.dao.entity.Visit2",
        // and one with no positive reference gets a name ending in 4.
        String name = getClass().getName();
        if (this.poiIdLocal > 0) {
            return name + 2;
        }
        if (this.poi > 0) {
            return name + 3;
        }
        if (this.poiIdShare > 0) {
            return name + 5;
        }

        return name + 4;
    }

}
