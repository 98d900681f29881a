/*
 * Runs a background fetch of a six-hour TV guide window and hands the parsed result to a callback.
 * doInBackground computes the window start from the current time plus an optional scroll offset,
 * adds the request fields to the caller's map and parses the web service reply with Gson.
 * onPreExecute shows a non-cancelable loader dialog, which onPostExecute and onCancelled dismiss.
 * The loader appears only when the context is an Activity, because the failed cast is swallowed.
 * notifyChanges receives null whenever the call or the parsing throws.
 */
package mx.talrilix.app.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Map;

import mx.talrilix.service.Volley.DialogLoader;

public class GetGuide extends AsyncTask<Map<String, String>, Object, Object> {

    IzziRespondable respondTo;
    boolean encryptData;
    String rpt;
    Context context;
    Dialog loadingOverlay;
    private DialogLoader dialog;

    public GetGuide(IzziRespondable respondTo, boolean encryptData, String rpt, Context context) {
        this.respondTo = respondTo;
        this.encryptData = encryptData;
        this.rpt = rpt;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Map<String, String>... pairs) {
        Calendar calendarGuide = Calendar.getInstance();

        // Each scroll moves the guide window forward by 6 hours
        int scrolls = 0;
        if (pairs[0].containsKey("scrolls")) {
            // Each scroll step is six hours, so a "scrolls" value of "2" moves the start 12 hours
            // ahead. A non-numeric value throws here, before the try block.
            scrolls = Integer.parseInt(pairs[0].get("scrolls")) * 6;
            calendarGuide.add(Calendar.HOUR_OF_DAY, scrolls);
        }
        // Round down to the nearest half hour
        int min = calendarGuide.get(Calendar.MINUTE);
        // For example, 14:47 becomes 14:30:00 and 14:12 becomes 14:00:00. Milliseconds are not
        // reset, so start keeps whatever the current time had.
        if (min < 30)
            calendarGuide.set(Calendar.MINUTE, 0);
        else
            calendarGuide.set(Calendar.MINUTE, 30);
        calendarGuide.set(Calendar.SECOND, 0);
        // The caller's map is modified in place, so after the task runs it also holds start, hours
        // and rpt.
        pairs[0].put("start", calendarGuide.getTimeInMillis() + "");
        pairs[0].put("hours", "6");
        pairs[0].put("rpt", "0");
        try {
            String response = IzziWS.callWebService(pairs[0], "guide-tv", context);
            Gson gson = new Gson();

            return gson.fromJson(response, izziGuideResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception in the call or the parse, and onPostExecute forwards this
        // null to the callback.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialogV2();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        try {
            // Dismissal errors are swallowed so the callback below is still notified.
            hideDialogV2();
        } catch (Exception ignored) {
        }
        respondTo.notifyChanges(o);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            hideDialogV2();
        } catch (Exception ignored) {
        }
    }

    private void showDialogV2() {
        try {
            dialog = new DialogLoader();
            dialog.setCancelable(false);
            dialog.show(((Activity) context).getFragmentManager(), "");
        } catch (Exception ignored) {
        }
    }

    /**
     * Any failure is swallowed, including a dialog that was never created, so hiding can never
     * stop the callers that follow it.
     */
    private void hideDialogV2() {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {

        }
    }
}
