package com.velbevik.model;

import android.content.Context;
import android.text.Spanned;

import ar.gob.buenosaires.baturismo.R;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.PeriodType;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.OpeningHoursFormatter;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.web.WebHtmlHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Poi extends org.mapsforge.a.a.a_2 {

    public float rating2 = 1.0F;
    public int priceRange;
    public boolean visited;
    public int poiId;
    private String cachedDescription;
    private String cachedSummary;
    private String cachedOffers;
    private ArrayList<OperationHour> offers;
    private HashMap<String, ArrayList<String>> facilities;
    private ArrayList<PriceCategory> costs;
    public int dbId;
    public String name;
    public int subjectId;
    public int mainColor;
    public String symbol;
    public String phone;
    public String picture;
    public boolean favorite;
    public String categoryName;
    public String municipality;
    public String city;
    public boolean usedInTrip;
    public String description;
    public int rangeType;
    public String cityArea;
    public String note;
    public int level;
    public boolean cruiseVisit;
    public String category;
    public boolean bookable;
    public int pictureId;
    public String code;
    public String email;
    public int capacity;
    public String extraInfo;
    public int creatorId;

    // Builds (and caches) the list of costs, one "label: price" line each
    public final String getCostsText(BaseDao dao, Context context) {
        if (dao != null && context != null) {
            try {
                // Once built, the text is returned without reloading costs; clearCache() resets
                // it.
                if (cachedSummary != null) {
                    return cachedSummary;
                }
                // Throws if costs is null (as after clearCache()); the catch then caches "" for
                // this instance.
                if (costs.isEmpty()) {
                    costs = PriceCategory.getByPoi(dao, poiId);
                }
                CurrencyInfo currency = CurrencyInfo.load(dao);
                for (PriceCategory cost : costs) {
                    // Stays null when there are no costs, so an empty list returns null rather
                    // than "".
                    if (cachedSummary == null) {
                        cachedSummary = "";
                    }
                    // A negative price marks a label-only line, appended with no price and no
                    // "<br>", so it runs into the next entry.
                    if (cost.getPrice() < 0.0) {
                        cachedSummary = cachedSummary + cost.getLabel();
                        continue;
                    }
                    // A zero price shows a localized word in the main color instead of a formatted
                    // amount.
                    if (cost.getPrice() == 0.0) {
                        cachedSummary = cachedSummary + cost.getLabel();
                        cachedSummary = cachedSummary + ": " + OpeningHoursFormatter.wrapWithMainColor(context.getString(2131820903), context);
                        cachedSummary = cachedSummary + "<br>";
                        continue;
                    }
                    cachedSummary = cachedSummary + cost.getLabel();
                    cachedSummary = cachedSummary + ": " + TravelGuideUtils.formatMoney(cost.getPrice(), currency, context, dao);
                    cachedSummary = cachedSummary + "<br>";
                }
            } catch (Exception e) {
                // Failure caches "", so the error is not retried on the next call.
                cachedSummary = "";
                AppUtils.logThrowable(e, false);
            }
            return cachedSummary;
        }
        return cachedSummary;
    }

    public final CharSequence getPriceText(final BaseDao dao) {
        return TravelGuideUtils.formatMoneyWithConversion(PriceCategory.getMaxPrice(dao, poiId), dao);
    }


    public final Spanned getHtmlDescription(BaseDao dao) {
        try {
            StringBuilder strBuilder = new StringBuilder();
            String offerText = getOfferText(dao, dao.context);

            if (offerText != null && offerText.length() > 0) {
                strBuilder.append(offerText);
                // A blank offer text becomes "", which fromHtml renders as empty.
                String htmlText = CommonUtils.isBlank(strBuilder.toString()) ? "" : strBuilder.toString();
                if (strBuilder.toString().endsWith("<br>")) {
                    try {
                        // Only the last "<br>" is cut, so the description does not end with a
                        // blank line.
                        htmlText = htmlText.substring(0, htmlText.lastIndexOf("<br>"));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                }

                return AppUtils.fromHtml(htmlText);
            }
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }

        // Null is returned both for empty offers and on error.
        return null;
    }

    public final String getOfferText(BaseDao dao, Context context) {
        // Periods are loaded before the null checks below, so this call runs even when dao or
        // context is null.
        loadPeriods(dao, null, null);
        try {
            if (dao == null || context == null || offers == null || offers.isEmpty()) {
                return "";
            }
            // The cache is only consulted after the empty check, so an empty offers list always
            // yields "" and never caches it.
            if (cachedOffers != null) {
                return cachedOffers;
            }

            StringBuilder strBuilder = new StringBuilder();
            Collections.sort(offers);
            DateFormat dateFormatShort = AppUtils.getDayMonthFormat(dao.context);
            String lang = AppPreferences.getCurrentLocale(context).getLanguage();
            String allYearOffers = "";
            String openingHoursDateOffers = "";
            String datedHoursOffers = "";

            // Open periods, non-dated periods and free text go straight into the builder in sorted
            // order; all-year, closed-date and dated-hours entries are collected separately and
            // appended after them.
            for (int i = 0; offers != null && i < offers.size(); i++) {
                OperationHour offer = offers.get(i);
                if (offer.isOpen()) {
                    if ("coupon".equalsIgnoreCase(Poi.this.category)) {
                        strBuilder.append(OpeningHoursFormatter.formatValidPeriod(context, offer, lang));
                    } else {
                        strBuilder.append(OpeningHoursFormatter.formatOpeningHours(context, offer, lang)).append("<br>");
                    }
                } else {
                    if (!offer.isFreeText()) {
                        if (offer.rangeType == PeriodType.FOR_PERIOD) {
                            strBuilder.append(OpeningHoursFormatter.formatOpeningHours(context, offer, lang));
                            strBuilder.append("<br>");
                        } else if (offer.rangeType == PeriodType.ON_DATE) {
                            final Calendar start = Calendar.getInstance();
                            start.setTime(offer.onDate);
                            String hourText = OpeningHoursFormatter.formatHours(dao.context, offer);
                            // A dated entry with no hours is treated as a closed day and grouped
                            // with the other closed dates.
                            if (CommonUtils.isBlank(hourText)) {
                                openingHoursDateOffers += dateFormatShort.format(offer.onDate);
                                openingHoursDateOffers += ", ";
                            } else {
                                datedHoursOffers += OpeningHoursFormatter.formatOpeningHours(context, offer, lang);
                                datedHoursOffers += ", ";
                            }
                        } else if (offer.rangeType == PeriodType.ALL_YEAR) {
                            allYearOffers += OpeningHoursFormatter.formatOpeningHours(context, offer, lang);
                        }
                    } else {
                        if (!CommonUtils.isBlank(offer.freeText)) {
                            strBuilder.append(offer.freeText);
                            strBuilder.append("<br>");
                        }
                    }
                }
            }

            String wholeStrBuilder = strBuilder.toString();
            final int lastBrPos = wholeStrBuilder.lastIndexOf("<br>");
            if (lastBrPos != -1) {
                // This test is true only when the string ends in '>' at the very position of
                // "<br>", which a four-character tag never does, so a trailing "<br>" is kept here
                // and later sections start on a new line.
                if (lastBrPos == wholeStrBuilder.length() - 1) {
                    strBuilder = new StringBuilder(strBuilder.substring(0, lastBrPos));
                }
            }

            if (allYearOffers.length() > 0) {
                if (strBuilder.length() > 0) {
                    strBuilder.append(allYearOffers);
                    strBuilder.append("<br>");
                } else {
                    strBuilder.append(allYearOffers);
                    strBuilder.append("<br>");
                }
            }

            // Drops the trailing ", " left by the loop, so the closed dates read "d1, d2: closed".
            openingHoursDateOffers = openingHoursDateOffers.length() > 2 ? openingHoursDateOffers.substring(0, openingHoursDateOffers.length() - 2) : openingHoursDateOffers;
            if (openingHoursDateOffers.length() > 0) {
                strBuilder.append(openingHoursDateOffers);
                strBuilder.append(": ");
                strBuilder.append(OpeningHoursFormatter.wrapWithMainColor(dao.context.getString(R.string.closed), dao.context));
            }

            // Drops the trailing ", " that every dated entry appends; strings of two characters or
            // fewer are left as they are.
            datedHoursOffers = datedHoursOffers.length() > 2 ? datedHoursOffers.substring(0, datedHoursOffers.length() - 2) : datedHoursOffers;
            if (datedHoursOffers.length() > 0) {
                strBuilder.append(datedHoursOffers);
            }
            // The result is cached even when empty; clearCache() is the only way to force a
            // rebuild.
            cachedOffers = strBuilder.toString();
        } catch (Exception e) {
            // On any failure an empty string is cached, so later calls return "" without retrying
            // until clearCache().
            cachedOffers = "";
            AppUtils.logThrowable(e, false);
        }

        return cachedOffers;
    }


    public final String getFacilitiesHtml(final TripDao dao) {
        if (dao == null) {
            return "";
        }

        // Throws if facilities is null (as after clearCache()), since it is dereferenced before
        // the null check below.
        if (facilities.isEmpty()) {
            this.facilities = dao.getFacilitiesByPoi(poiId);
        }

        if (facilities == null || facilities.isEmpty()) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder();

        int i = 0;
        for (Map.Entry<String, ArrayList<String>> entry : facilities.entrySet()) {
            StringBuilder strBuilderFacilities = new StringBuilder();
            for (String serviceText : entry.getValue()) {
                if (!CommonUtils.isBlank(serviceText)) {
                    strBuilderFacilities.append(serviceText).append(", ");
                }
            }
            String serviceTexts = strBuilderFacilities.toString();
            // Each group starts on a new line, with an extra blank line between groups: a bold,
            // tertiary-colored heading, then its services.
            strBuilder.append(i > 0 ? "<br>" : "").append("<br>").append(WebHtmlHelper.bold(WebHtmlHelper.colorize(entry.getKey(), AppUtils.toHexColor(AppUtils.getColorValue(dao.context, R.color.black_tertiary)))))
                    .append("<br>")
                    .append(serviceTexts.substring(0, serviceTexts.length() - 2));
            i++;
        }

        return strBuilder.toString();
    }

    /**
     * Nulls the collections, so getCostsText and getFacilitiesHtml dereference null on their next
     * call.
     */
    public final void clearCache() {
        if (offers != null) {
            offers.clear();
            offers = null;
        }
        if (costs != null) {
            costs.clear();
        }
        costs = null;
        if (offers != null) {
            offers.clear();
        }
        offers = null;
        if (facilities != null) {
            facilities.clear();
        }
        facilities = null;
        description = null;
        cachedDescription = null;
        extraInfo = null;
        cachedSummary = null;
        cachedOffers = null;
    }

    public final String getPhoneUri() {
        return "tel:" + this.phone;
    }


    public final boolean isCompatible(final int accountId) {
        // A non-positive creator or account id means no owner restriction; otherwise the ids must
        // match.
        return this.creatorId <= 0 || accountId <= 0 || this.creatorId == accountId;
    }

    /**
     * The column order here must match the order the DAO expects. Booleans are stored as 0/1 ints,
     * except bookable, which is passed as a Boolean.
     */
    public final Object[] toValues() {
        return new Object[]{
                this.dbId,
                this.name,
                this.rating2,
                this.picture,
                this.priceRange,
                this.categoryName,
                this.city,
                (int) (this.usedInTrip ? 1 : 0),
                this.subjectId,
                this.poiId,
                (int) (this.favorite ? 1 : 0),
                (int) (this.visited ? 1 : 0),
                this.rangeType,
                this.cityArea,
                this.municipality,
                (int) (this.cruiseVisit ? 1 : 0),
                this.symbol,
                this.bookable,
                this.email,
                this.category,
                this.pictureId,
                this.capacity,
                this.mainColor
        };
    }

    public static final class DatedFlag {
        final boolean flag;
        final Date date;

        public DatedFlag(boolean flag, Date date) {
            this.flag = flag;
            this.date = date;
        }
    }
}
