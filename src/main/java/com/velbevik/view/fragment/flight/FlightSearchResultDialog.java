/*
 * Shows a full-screen dialog for one flight, built from a JSON string in its arguments, where the
 * user can enter a reservation reference, seat, class and comments before confirming. With
 * "from_edit" true the JSON is a saved transport with flat snake_case fields, and confirming
 * updates it through TransportApi and then resyncs its voyage. Otherwise the JSON is a search
 * result with nested camelCase airport and carrier objects, and confirming is handed to
 * AddFlightWaitingTask. Both modes fill the same layout and attach their submit logic to the
 * WaitingButton. Each mode also has its own rules for route titles, airport codes, dates, the
 * airline logo and the company and flight-number row.
 */
package com.velbevik.view.fragment.flight;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.api.TransportApi;
import com.velbevik.action.VoyageImporter;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.police.BaseEditText;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "mess" and "from_edit" arguments are set only by showMessage; built any other way,
 * getArguments() is null and onCreateView ends in its outer catch, which dismisses the dialog.
 */
public class FlightSearchResultDialog extends BaseDialog {

    /**
     * The class-name string is the tag given to both dismissTag and show, so any earlier instance
     * shown under that tag is what dismissTag receives before the new dialog is added.
     */
    public static void showMessage(FragmentManager mgr, String mess, boolean fromEdit) {
        dismissTag(mgr, FlightSearchResultDialog.class.toString());
        FlightSearchResultDialog dial = new FlightSearchResultDialog();
        // The full-screen style is set here, before show, so it applies when the dialog is
        // created.
        dial.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putString("mess", mess);
        args.putBoolean("from_edit", fromEdit);
        // The values go through the arguments Bundle rather than fields, so onCreateView reads
        // them from getArguments() each time it runs.
        dial.setArguments(args);
        dial.show(mgr, FlightSearchResultDialog.class.toString());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen name is logged once the host activity exists, which is after onCreateView has
        // built the views.
        AnalyticsLogger.logActivityView("Search flight result");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater i, @Nullable ViewGroup c, @Nullable Bundle savedInstanceState) {
        // root stays null if parsing fails before inflation, and that null is what gets returned
        // after the dialog is dismissed.
        View root = null;
        try {
            // A malformed "mess" throws JSONException here, which the outer catch logs before
            // dismissing the dialog.
            JSONObject json = new JSONObject(getArguments().getString("mess"));
            root = i.inflate(R.layout.search_flight_result_dialog, c);
            // Both branches read the input fields of the same layout, as EditTextMtrip.
            if (getArguments().getBoolean("from_edit")) {
                // Editing an already saved transport
                ((TextView) root.findViewById(R.id.validateBtn)).setText(R.string.Save);
                // Any failure while filling the views in this mode is logged by the inner catch.
                // The dialog then stays open with whatever views were already filled.
                try {
                    getContext();
                    final WaitingButton valButton;
                    EditTextMtrip refEdit = (EditTextMtrip) root.findViewById(R.id.reservationETM);
                    EditTextMtrip seatEdit = (EditTextMtrip) root.findViewById(R.id.seatRefTV);
                    EditTextMtrip classEdit = (EditTextMtrip) root.findViewById(R.id.classRefTV);
                    EditTextMtrip commentsEdit = (EditTextMtrip) root.findViewById(R.id.commentsTV);
                    valButton = (WaitingButton) root.findViewById(R.id.waitingValidationBtn);

                    // The four fields disabled in onBeforeTask are enabled again only in the
                    // finally block of isSuccessful.
                    valButton.setWaitingTask(new WaitingButton.WaitingTask() {
                        @Override
                        public boolean canStart() {
                            // Returns false when offline, and the activity shows the given
                            // message. The cast requires the host activity to be a
                            // BaseMtripActivity.
                            return ((BaseMtripActivity) getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet);
                        }

                        @Override
                        public void onBeforeTask() {
                            refEdit.setEnabled(false);
                            seatEdit.setEnabled(false);
                            classEdit.setEnabled(false);
                            commentsEdit.setEnabled(false);
                        }

                        @Override
                        public Object computeResult() {
                            // Returns an HttpResult, or null when anything in the request fails.
                            // isSuccessful treats that null as a connection failure.
                            return sendFlightRequest();
                        }

                        private HttpResult<String> sendFlightRequest() {
                            try {
                                String classs = classEdit.getText().toString();
                                String seat = seatEdit.getText().toString();
                                JSONArray travelerArray = new JSONArray();
                                // travelerArray always holds exactly one element. It is an empty
                                // object when both fields are blank, and otherwise carries both
                                // keys even if one is blank, e.g. class "Economy" and seat "" give
                                // {"class":"Economy","seat_number":""}.
                                if(CommonUtils.isBlank(classs) && CommonUtils.isBlank(seat)){
                                    travelerArray.put(new JSONObject());
                                } else{
                                    JSONObject details = new JSONObject();
                                    details.put("class", classs);
                                    details.put("seat_number", seat);
                                    travelerArray.put(details);
                                }
                                String comments = commentsEdit.getText().toString();

                                // comments and reservation_reference are added only when not
                                // blank, so a cleared field sends no key at all rather than an
                                // empty string.
                                JSONObject userinfos = new JSONObject();
                                if(!CommonUtils.isBlank(comments)){
                                    userinfos.put("comments", comments);
                                }
                                if(!CommonUtils.isBlank(refEdit.getText().toString())) {
                                    userinfos.put("reservation_reference", refEdit.getText().toString());
                                }
                                userinfos.put("travelers_details", travelerArray);

                                // optInt yields 0 when "voyage_id" or "id" is missing or not
                                // numeric, and those values are passed on as they are.
                                HttpResult<String> res = TransportApi.updateTransport(getContext(), userinfos, json.optInt("voyage_id"), json.optInt("id"));
                                // The voyage resync runs before the result is returned, whatever
                                // the update's outcome. An exception from either call is logged
                                // and turns the result into null.
                                VoyageImporter.syncVoyageById(json.optInt("voyage_id"), (BaseMtripActivity) getActivity());
                                return res;
                            }catch (Exception e){
                                AppUtils.logThrowable(e, true);
                            }
                            return null;
                        }

                        @Override
                        public boolean isSuccessful(Object result) {
                            // The cast holds because computeResult only returns an HttpResult or
                            // null.
                            HttpResult<String> resp = (HttpResult<String>) result;
                            // This return comes before the try, so the finally block does not run
                            // and the fields stay disabled on a destroyed view.
                            if (isViewDestroyed()) {
                                return false;
                            }
                            try {
                                // On success the activity is told through SearchCallback if it
                                // implements it. The dismiss request goes to the parent fragment
                                // first and to the activity only when the parent is not a
                                // FlightSelectionListener. The dialog then dismisses itself.
                                if(resp != null && resp.isSuccess()){
                                    if(getActivity() instanceof FlightSearchDialog.SearchCallback){
                                        ((FlightSearchDialog.SearchCallback)getActivity()).onFlightSaved();
                                    }
                                    if(getParentFragment() instanceof FlightListFragment.FlightSelectionListener){
                                        ((FlightListFragment.FlightSelectionListener)getParentFragment()).onDismissRequested();
                                    }else if(getActivity() instanceof FlightListFragment.FlightSelectionListener){
                                        ((FlightListFragment.FlightSelectionListener)getActivity()).onDismissRequested();
                                    }
                                    FlightSearchResultDialog.this.dismiss();
                                }else{
                                    // A non-null but unsuccessful response shows the "cannot find
                                    // flight" message. A null result, meaning the request threw,
                                    // shows the connection error message.
                                    if(resp != null){
                                        AppNavigator.showCancelDialogSix((BaseMtripActivity) getActivity(), getString(R.string.Cannot_find_flight));
                                    }else {
                                        AppNavigator.showCancelDialogSix((BaseMtripActivity) getActivity(), getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "contact@tourism.example"));
                                    }
                                }
                            }catch (Exception e){
                                // Any exception while handling the result shows the same
                                // connection error message and is logged.
                                AppNavigator.showCancelDialogSix((BaseMtripActivity) getActivity(), getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "contact@tourism.example"));
                                AppUtils.logThrowable(e, false);
                            }finally {
                                // The fields are enabled again on every path that reaches the try,
                                // so the user can edit and retry after a failure.
                                if(refEdit != null) {
                                    refEdit.setEnabled(true);
                                }
                                if(seatEdit != null) {
                                    seatEdit.setEnabled(true);
                                }
                                if(classEdit != null) {
                                    classEdit.setEnabled(true);
                                }
                                if(commentsEdit != null) {
                                    commentsEdit.setEnabled(true);
                                }
                            }
                            // All handling of the result, including dismissal, happens above, and
                            // false is returned on every path.
                            return false;
                        }
                    });

                    // optString gives "" for a missing key. The four branches together set each
                    // title to its city or to "", e.g. departure "Paris" with a blank arrival
                    // shows "Paris" and an empty arrival.
                    String depart=json.optString("departure_city");
                    String arrival=json.optString("arrival_city");
                    boolean hasDepart=!CommonUtils.isBlank(depart);
                    boolean hasArrival=!CommonUtils.isBlank(arrival);
                    TextView departV=(TextView)root.findViewById(R.id.departureTitleTV);
                    TextView arrivalV=(TextView)root.findViewById(R.id.arrivalTitleTV);
                    if(hasDepart&&hasArrival){
                        departV.setText(depart);
                        arrivalV.setText(arrival);
                    }
                    else if(hasDepart){
                        departV.setText(depart);
                        arrivalV.setText("");
                    }
                    else if(hasArrival){
                        departV.setText("");
                        arrivalV.setText(arrival);
                    }else {
                        arrivalV.setText("");
                        departV.setText("");
                    }

                    TextView depAirCode=(TextView)root.findViewById(R.id.codeDepartureTitleTV);
                    // The code view is hidden by default and shown only for a non-blank "iata". If
                    // the key holds something other than an object, optJSONObject returns null,
                    // and the NullPointerException goes to the inner catch.
                    depAirCode.setVisibility(View.GONE);
                    if(json.has("transport_departure_airport")){
                        String depAirplutCode=json.optJSONObject("transport_departure_airport").optString("iata");
                        if(!CommonUtils.isBlank(depAirplutCode)){
                            depAirCode.setVisibility(View.VISIBLE);
                            depAirCode.setText(depAirplutCode);
                        }
                    }

                    TextView arrAirCode=(TextView)root.findViewById(R.id.codeArrivalTitleTV);
                    arrAirCode.setVisibility(View.GONE);
                    if(json.has("transport_arrival_airport")){
                        String arrAirplutCode=json.optJSONObject("transport_arrival_airport").optString("iata");
                        if(!CommonUtils.isBlank(arrAirplutCode)){
                            arrAirCode.setVisibility(View.VISIBLE);
                            arrAirCode.setText(arrAirplutCode);
                        }
                    }

                    // The saved transport's times have no milliseconds and are parsed in the
                    // device's default time zone. A ParseException skips every view filled after
                    // this point.
                    SimpleDateFormat original = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    DateFormat dinf=AppUtils.getDayMonthFormat(getContext());
                    DateFormat dfinf=DateFormat.getTimeInstance(DateFormat.SHORT);
                    // Each date is shown as the app's day-month format followed by the locale's
                    // short time, joined by a space.
                    Date d=original.parse(json.optString("departure"));
                    ((TextView)root.findViewById(R.id.dateDepartureTV)).setText(String.format("%s %s",dinf.format(d),dfinf.format(d)));

                    d=original.parse(json.optString("arrival"));
                    ((TextView)root.findViewById(R.id.dateArrivalTV)).setText(String.format("%s %s",dinf.format(d),dfinf.format(d)));
                    // The logo cache name is taken from the URL's file name, lowercased, e.g.
                    // airline_code "AF" gives "AF.png" and the cache name
                    // "picture_company_logo_img_af.png".
                    String iconUrl="https://cdn.vendor.example/assets/images/manage/airline-logos-small/"+json.optString("airline_code")+".png";
                    if(!CommonUtils.isBlank(iconUrl)) {
                        ImageLoader.loadFromUrl("picture_company_logo_img_" + iconUrl.substring(iconUrl.lastIndexOf("/") + 1, iconUrl.lastIndexOf(".")).toLowerCase() + ".png", iconUrl, (ImageView) root.findViewById(R.id.hearderTransportLogoIV), AppPaths.getInstance(getContext()).getGraphicsDir());
                    }
                    else {
                        root.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);
                    }

                    String compName=json.optString("airline_company");
                    boolean compNameDefined=!CommonUtils.isBlank(compName);
                    // An airline code "AF" with flight number "1234" gives "AF 1234". If either is
                    // blank, only the flight number is used, so code "AF" with a blank number
                    // gives "", which counts as undefined.
                    String transpNumber=json.optString("airline_code");
                    String flightNumber=json.optString("flight_number");
                    if(!CommonUtils.isBlank(transpNumber)&&!CommonUtils.isBlank(flightNumber)){
                        transpNumber=transpNumber+" "+flightNumber;
                    }else{
                        transpNumber = flightNumber;
                    }
                    boolean transNumbDef=!CommonUtils.isBlank(transpNumber);

                    // With both values set, both are shown. With both blank, the whole row
                    // compNumberTL is hidden. With only one set, the other value's view is hidden.
                    if(compNameDefined&&transNumbDef){
                        ((TextView)root.findViewById(R.id.transporNumberValueTV)).setText(transpNumber);
                        ((TextView)root.findViewById(R.id.companyValueTV)).setText(compName);
                    }
                    else if(CommonUtils.isBlank(compName)&&CommonUtils.isBlank(transpNumber)){
                        root.findViewById(R.id.compNumberTL).setVisibility(View.GONE);
                    }
                    else if(compNameDefined) {
                        root.findViewById(R.id.transporNumberValueTV).setVisibility(View.GONE);
                        ((TextView)root.findViewById(R.id.companyValueTV)).setText(compName);
                    }
                    else if(transNumbDef){
                        root.findViewById(R.id.companyValueTV).setVisibility(View.GONE);
                        ((TextView)root.findViewById(R.id.transporNumberValueTV)).setText(transpNumber);
                    }

                    // The top-level reservation_reference is filled first, and a non-blank one
                    // inside user_infos replaces it. Seat and class come only from user_infos, and
                    // comments only from the top level.
                    if(getArguments().getBoolean("from_edit")){
                        refEdit.setText(CommonUtils.orEmpty(json.optString("reservation_reference")));
                        if(json.has("user_infos")){
                            JSONObject infos = json.optJSONObject("user_infos");
                            String ref = infos.optString("reservation_reference");
                            if(!CommonUtils.isBlank(ref)){
                                refEdit.setText(ref);
                            }
                            // orEmpty keeps the fields from being filled with a null value.
                            seatEdit.setText(CommonUtils.orEmpty(infos.optString("seat_number")));
                            classEdit.setText(CommonUtils.orEmpty(infos.optString("transport_class")));
                        }
                        commentsEdit.setText(CommonUtils.orEmpty(json.optString("comments")));
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            } else {
                // New flight coming from the search results
                ((TextView) root.findViewById(R.id.validateBtn)).setText(R.string.Add);
                try {
                    // The same four input views are looked up again so the task can read their
                    // text when the user confirms.
                    EditTextMtrip refEdit = (EditTextMtrip) root.findViewById(R.id.reservationETM);
                    EditTextMtrip seatEdit = (EditTextMtrip) root.findViewById(R.id.seatRefTV);
                    EditTextMtrip classEdit = (EditTextMtrip) root.findViewById(R.id.classRefTV);
                    EditTextMtrip commentsEdit = (EditTextMtrip) root.findViewById(R.id.commentsTV);
                    WaitingButton valButton = (WaitingButton) root.findViewById(R.id.waitingValidationBtn);
                    // A new flight's submit logic lives in AddFlightWaitingTask, which gets the fields and
                    // the parsed search result.
                    valButton.setWaitingTask(new AddFlightWaitingTask(this, refEdit, seatEdit, classEdit, commentsEdit, json));

                    // In a search result the airports are nested objects. If either is missing,
                    // the NullPointerException on the next lines goes to the inner catch and the
                    // remaining views stay unfilled.
                    JSONObject depAirport = json.optJSONObject("departureAirport");
                    String depart = depAirport.optString("city");
                    JSONObject arrAirport = json.optJSONObject("arrivalAirport");
                    String arrival = arrAirport.optString("city");
                    boolean hasDepart=!CommonUtils.isBlank(depart);
                    boolean hasArrival=!CommonUtils.isBlank(arrival);
                    TextView departV=(TextView)root.findViewById(R.id.departureTitleTV);
                    TextView arrivalV=(TextView)root.findViewById(R.id.arrivalTitleTV);
                    if(hasDepart&&hasArrival){
                        departV.setText(depart);
                        arrivalV.setText(arrival);
                    }
                    else if(hasDepart){
                        departV.setText(depart);
                        arrivalV.setText("");
                    }
                    else if(hasArrival){
                        departV.setText("");
                        arrivalV.setText(arrival);
                    }else {
                        arrivalV.setText("");
                        departV.setText("");
                    }

                    TextView depAirCode=(TextView)root.findViewById(R.id.codeDepartureTitleTV);
                    depAirCode.setVisibility(View.GONE);
                    // Unlike the edit mode there is no has() check here, because the airport
                    // object was already used for the city above.
                    String depAirplutCode=depAirport.optString("iata");
                    if(!CommonUtils.isBlank(depAirplutCode)){
                        depAirCode.setVisibility(View.VISIBLE);
                        depAirCode.setText(depAirplutCode);
                    }

                    TextView arrAirCode=(TextView)root.findViewById(R.id.codeArrivalTitleTV);
                    arrAirCode.setVisibility(View.GONE);
                    String arrAirplutCode=arrAirport.optString("iata");
                    if(!CommonUtils.isBlank(arrAirplutCode)){
                        arrAirCode.setVisibility(View.VISIBLE);
                        arrAirCode.setText(arrAirplutCode);
                    }

                    // Search-result times must include a millisecond fraction to match this
                    // pattern, otherwise ParseException ends the filling here. Each time string is
                    // parsed twice, once for the date part and once for the time part.
                    SimpleDateFormat original = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    DateFormat dinf=AppUtils.getDayMonthFormat(getContext());
                    DateFormat dfinf=DateFormat.getTimeInstance(DateFormat.SHORT);
                    String depTime = json.optString("departureTime");
                    ((TextView)root.findViewById(R.id.dateDepartureTV)).setText(String.format("%s %s",dinf.format(original.parse(depTime)),dfinf.format(original.parse(depTime))));
                    String arrTime = json.optString("arrivalTime");
                    ((TextView)root.findViewById(R.id.dateArrivalTV)).setText(String.format("%s %s",dinf.format(original.parse(arrTime)),dfinf.format(original.parse(arrTime))));

                    JSONObject carrier = json.optJSONObject("carrier");
                    // The carrier's "iata" is used both for the logo file and as the prefix of the
                    // flight number. The cache name is not lowercased here, e.g. "AF" gives
                    // "picture_company_logo_img_AF.png".
                    String logoName = carrier.optString("iata") + ".png";
                    String iconUrl="https://cdn.vendor.example/assets/images/manage/airline-logos-small/".concat(String.valueOf(logoName));
                    if(!CommonUtils.isBlank(iconUrl)) {
                        ImageLoader.loadFromUrl("picture_company_logo_img_".concat(String.valueOf(logoName)), iconUrl, (ImageView) root.findViewById(R.id.hearderTransportLogoIV), AppPaths.getInstance(getContext()).getGraphicsDir());
                    }
                    else {
                        root.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);
                    }

                    String compName=carrier.optString("name");
                    boolean compNameDefined=!CommonUtils.isBlank(compName);
                    // The same combining rule applies as in edit mode: "AF" and "1234" give "AF
                    // 1234", and a blank code leaves just the number.
                    String transpNumber=carrier.optString("iata");
                    String flightNumber=json.optString("flightNumber");
                    if(!CommonUtils.isBlank(transpNumber)&&!CommonUtils.isBlank(flightNumber)){
                        transpNumber=transpNumber+" "+flightNumber;
                    }else{
                        transpNumber = flightNumber;
                    }
                    boolean transNumbDef=!CommonUtils.isBlank(transpNumber);

                    if(compNameDefined&&transNumbDef){
                        ((TextView)root.findViewById(R.id.transporNumberValueTV)).setText(transpNumber);
                        ((TextView)root.findViewById(R.id.companyValueTV)).setText(compName);
                    }
                    else if(CommonUtils.isBlank(compName)&&CommonUtils.isBlank(transpNumber)){
                        root.findViewById(R.id.compNumberTL).setVisibility(View.GONE);
                    }
                    else if(compNameDefined) {
                        root.findViewById(R.id.transporNumberValueTV).setVisibility(View.GONE);
                        ((TextView)root.findViewById(R.id.companyValueTV)).setText(compName);
                    }
                    else if(transNumbDef){
                        root.findViewById(R.id.companyValueTV).setVisibility(View.GONE);
                        ((TextView)root.findViewById(R.id.transporNumberValueTV)).setText(transpNumber);
                    }

                    // A non-blank "departure" string, read as GMT without milliseconds, replaces
                    // the departure label set above with a day-month date only, dropping the time.
                    // It does so only when its time is above 1.
                    String depStr = json.optString("departure");
                    if (!CommonUtils.isBlank(depStr)) {
                        // This separate try keeps a bad "departure" value from affecting the views
                        // already filled.
                        try {
                            long time = format.parse(depStr).getTime();
                            if (time > 1) {
                                ((TextView) root.findViewById(R.id.dateDepartureTV)).setText(dinf.format(time));
                            }
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }
            // The back button is wired after either branch, even when an inner catch stopped
            // filling early, so the user can always close the dialog.
            root.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlightSearchResultDialog.this.dismiss();
                }
            });

        } catch (Exception e) {
            // Reached when the arguments are missing, the JSON is invalid or inflation fails. The
            // error is logged and the dialog dismissed, and root is returned as it stands, which
            // may be null.
            AppUtils.logThrowable(e, false);
            dismiss();
        }
        return root;
    }

}
