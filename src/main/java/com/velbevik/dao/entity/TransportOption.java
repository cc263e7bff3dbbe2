/*
 * Holds one transport option linking an accommodation to a departure transport and writes it into
 * ZTRANSPORTOPTION; bind fills the ten placeholders of getSql in the same column order.
 * parseTransportType is a separate lookup from a mode name to an int code and is not called by
 * bind.
 */
package com.velbevik.dao.entity;

import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;

public class TransportOption extends BaseDbEntity {



    public int accommodationId;

    public int departureTransportId;
    public int position;
    public String symbol;
    public String label;
    public String title;
    public String kingCode;
    public double totalDuration;
    public double price;
    public double priceLow;
    public double priceHigh;
    public String remark;
    /** The colour of the transport mode, shown behind its symbol. */
    public String transportMode;

    // Maps a transport mode name to its numeric type, -1 when unknown.
    public static int parseTransportType(String transportMode) {

        // A blank name returns -1 before any comparison is made.
        if (CommonUtils.isBlank(transportMode)) return -1;

            // Matching is case-insensitive but exact, so "Bus" gives 3 while "bus " with a
            // trailing space falls through to -1.
            if (transportMode.equalsIgnoreCase("car")) {
                return 1;
            } else if (transportMode.equalsIgnoreCase("bus")) {
                return 3;
            } else if (transportMode.equalsIgnoreCase("taxi")) {
                return 4;
            } else if (transportMode.equalsIgnoreCase("rideshare")) {
                return 5;
            } else if (transportMode.equalsIgnoreCase("shuttle")) {
                return 6;
            } else if (transportMode.equalsIgnoreCase("towncar")) {
                return 7;
            } else if (transportMode.equalsIgnoreCase("train")) {
                return 8;
            } else if (transportMode.equalsIgnoreCase("tram")) {
                return 9;
            } else if (transportMode.equalsIgnoreCase("cablecar")) {
                return 10;
            } else if (transportMode.equalsIgnoreCase("subway")) {
                return 11;
            } else if (transportMode.equalsIgnoreCase("ferry")) {
                return 12;
            } else if (transportMode.equalsIgnoreCase("foot")) {
                return 13;
            } else if (transportMode.equalsIgnoreCase("animal")) {
                return 14;
            } else if (transportMode.equalsIgnoreCase("bicycle")) {
                return 15;
            } else {
                return -1;
            }

    }


    /**
     * The index and dao arguments are not used here; label, remark and transportMode have no slot,
     * so this statement does not store them.
     */
    @Override
    public final void bind(BindableStatement st, int index, CatalogDao dao) throws Exception {
        st.bindInt(1,accommodationId);
        st.bindInt(2,departureTransportId);
        st.bindInt(3,position);
        st.bindString(4,symbol);
        st.bindString(5,title);
        st.bindDouble(6,totalDuration);
        st.bindDouble(7,price);
        st.bindDouble(8,priceLow);
        st.bindDouble(9,priceHigh);
        st.bindString(10,kingCode);


    }

    @Override
    public final String getSql() {
        // The column list and the ten placeholders must stay in the index order bind uses; adding
        // a column needs a new placeholder and a bind call with the matching index.
        return " insert or replace into ZTRANSPORTOPTION ( ZACCOMMODATIONID " +
                ", ZDEPTRANSPORTID  " +
                ", ZPOSITION  , ZSYMBOL  " +
                ", ZTITLE  , ZTOTALDURATION" +
                "  , ZPRICE  , ZPRICELOW " +
                " , ZPRICEHIGH"+
                "  , ZKING   ) VALUES (?,?,?,?,?,?,?,?,?,?)";

    }


}
