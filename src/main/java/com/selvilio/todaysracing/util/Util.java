/*
 * Static helpers for the race screens: a connectivity check, a message dialog whose OK button ends
 * its activity, fixed menu entry lists, list rows built by inflating an AdapterItem's layout and
 * filling it from that item's data, analytics screen hits, reflective string resource lookup, and
 * ad row items. Every row builder reads its fonts from the TodaysRacing application object, so the
 * inflater's context must belong to that application. The ad builders depend on getStringId to
 * turn a pattern plus a size suffix into an R.string id, which yields -1 when the lookup fails.
 */
package com.selvilio.todaysracing.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.activity.AbstractRaceActivity;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.ExoticPayoff;
import com.selvilio.todaysracing.domain.Jockey;
import com.selvilio.todaysracing.domain.Owner;
import com.selvilio.todaysracing.domain.Scratch;
import com.selvilio.todaysracing.domain.Starter;
import com.selvilio.todaysracing.domain.Trainer;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * The result is false when the connectivity service is unavailable or there is no active
     * network. It is true only when the active network reports that it is connected.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * A null message or null activity returns at once with no dialog. The title is optional.
     * Pressing OK dismisses the dialog and then finishes the activity, so call this only where
     * leaving the screen is the intended result.
     */
    public static void showDialog(final Activity activity, final String title, final String msg) {
        if (msg == null || activity == null) {
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.create();
        if (title != null) {
            alertBuilder.setTitle(title);
        }
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // If this button is clicked, close
                // current activity
                dialog.dismiss();
                activity.finish();
            }
        });
        // show() throws BadTokenException when the activity's window token is no longer valid, for
        // example when it is finishing. It is caught here and logged, so in that case no dialog
        // appears and nothing reaches the caller.
        try {
            alertBuilder.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "Unable to add window.");
        }
    }

    /**
     * Each call builds a new list of five entries, each with an icon and a localized title. The
     * entries are added in a fixed order: bar graph, snapshot, color graph, line graph, premium.
     */
    public static ArrayList<EntriPlus> getEntriPlusValues(AbstractRaceActivity activity) {
        ArrayList<EntriPlus> entriPlusList = new ArrayList<>();

        EntriPlus ep = new EntriPlus();
        ep.setIcon(R.drawable.bargraph);
        ep.setTitle(activity.getResources().getString(R.string.bargraph));
        entriPlusList.add(ep);

        ep = new EntriPlus();
        ep.setIcon(R.drawable.snapshot);
        ep.setTitle(activity.getResources().getString(R.string.snapshot));
        entriPlusList.add(ep);

        ep = new EntriPlus();
        ep.setIcon(R.drawable.colorbars);
        ep.setTitle(activity.getResources().getString(R.string.colorgraph));
        entriPlusList.add(ep);

        ep = new EntriPlus();
        ep.setIcon(R.drawable.linegraph);
        ep.setTitle(activity.getResources().getString(R.string.linegraph));
        entriPlusList.add(ep);

        ep = new EntriPlus();
        ep.setIcon(R.drawable.entryplus_premium);
        ep.setTitle(activity.getResources().getString(R.string.premium));
        entriPlusList.add(ep);
        return entriPlusList;
    }

    /**
     * Each call builds a new two-entry list, video first and PDF chart second.
     */
    public static ArrayList<EntriPlus> getMediaValues(AbstractRaceActivity activity) {
        ArrayList<EntriPlus> entriPlusList = new ArrayList<>();

        EntriPlus ep = new EntriPlus();
        ep.setIcon(R.drawable.video);
        ep.setTitle(activity.getResources().getString(R.string.video));
        entriPlusList.add(ep);

        ep = new EntriPlus();
        ep.setIcon(R.drawable.pdf_chart);
        ep.setTitle(activity.getResources().getString(R.string.pdf_chart));
        entriPlusList.add(ep);

        return entriPlusList;
    }

    /**
     * adapterItem.data must be a Starter, or the cast below throws ClassCastException. The layout
     * in adapterItem.resource must contain every view id looked up here, or the setTypeface calls
     * fail on null.
     */
    public static View getPayoffView(AdapterItem adapterItem, LayoutInflater inflater, int position, String isGradesThreeAndUp) {
        View v = inflater.inflate(adapterItem.resource, null);
        TableLayout tl = (TableLayout) v.findViewById(R.id.tl_program_number);
        TextView tvProgramNumber = (TextView) v.findViewById(R.id.tv_program_number);
        TextView tvName = (TextView) v.findViewById(R.id.tv_name);
        TextView tvWin = (TextView) v.findViewById(R.id.tv_win);
        TextView tvPlace = (TextView) v.findViewById(R.id.tv_place);
        TextView tvShow = (TextView) v.findViewById(R.id.tv_show);

        Context context = v.getContext();
        // Casting the application context to TodaysRacing only works inside this app's own process
        // and application class.
        tvProgramNumber.setTypeface(((TodaysRacing) context.getApplicationContext()).getBoldTypeFace());
        tvName.setTypeface(((TodaysRacing) context.getApplicationContext()).getBoldTypeFace());
        tvWin.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        tvPlace.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        tvShow.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());

        Starter starter = (Starter) adapterItem.data;

        int programNumber = starter.getProgramNumberInt();
        // The saddle-cloth colours are chosen from the integer program number, while the label
        // shows the program number as a string.
        tl.setBackgroundColor(FormatHelper.getSaddleClothBackgroundColor(programNumber));
        tvProgramNumber.setTextColor(FormatHelper.getSaddleClothTextColor(programNumber));
        tvProgramNumber.setText(starter.getProgramNumber());
        tvName.setText(starter.getHorse().getName());
        // The Keeneland badge is drawn at the end of the name. With "N" it appears only for
        // graduates whose mutuel position is 3 or lower. With "Y" it appears for any graduate. Any
        // other value, including null, shows no badge.
        if(TextUtils.equals(isGradesThreeAndUp, "N") && starter.getHorse().isKeenelandGrad() && starter.getMutuelPosition() <= 3){
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_horse_keenland), null);
        } else if (TextUtils.equals(isGradesThreeAndUp, "Y") && starter.getHorse().isKeenelandGrad()) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_horse_keenland), null);
        }

        // The cases have no break until case 3, so they fall through. Position 1 fills Win, Place
        // and Show, position 2 fills Place and Show, and position 3 fills Show only. Any other
        // position leaves all three views as the layout defines them.
        switch (starter.getMutuelPosition()) {
            case 1:
                tvWin.setVisibility(View.VISIBLE);
                tvWin.setText(String.format(Locale.US, "Win: %s", FormatHelper.formatAsPayoff(starter.getWinPayoff())));
            case 2:
                tvPlace.setVisibility(View.VISIBLE);
                tvPlace.setText(String.format(Locale.US, "Place: %s", FormatHelper.formatAsPayoff(starter.getPlacePayoff())));
            case 3:
                tvShow.setVisibility(View.VISIBLE);
                tvShow.setText(String.format(Locale.US, "Show: %s", FormatHelper.formatAsPayoff(starter.getShowPayoff())));
                break;
        }

        return v;
    }

    /**
     * adapterItem.data must be an ExoticPayoff. Both the wager amount and the payoff are formatted
     * by FormatHelper, so their display rules live there.
     */
    public static View getWagerView(AdapterItem adapterItem, LayoutInflater inflater, int position) {
        View v = inflater.inflate(adapterItem.resource, null);
        Context context = v.getContext();

        TextView tvName = (TextView) v.findViewById(R.id.tv_name);
        TextView tvWinningNumbers = (TextView) v.findViewById(R.id.tv_winning_numbers);
        TextView tvPayoffAmount = (TextView) v.findViewById(R.id.tv_payoff_amount);

        tvName.setTypeface(((TodaysRacing) context.getApplicationContext()).getBoldTypeFace());
        tvWinningNumbers.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        tvPayoffAmount.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());

        ExoticPayoff exoticPayoff = (ExoticPayoff) adapterItem.data;

        // The name line joins the formatted wager amount with the payoff's name, separated by a
        // space.
        tvName.setText(String.format(Locale.US, "%s %s", FormatHelper.formatAsWager(exoticPayoff.getWagerAmount()), exoticPayoff.getName()));
        // The "correct" suffix is added only when the number of rights is positive. For example,
        // winning numbers "3-5-1" with 5 rights give "3-5-1 (5 correct)", while 0 rights give just
        // "3-5-1".
        tvWinningNumbers.setText(String.format(Locale.US, "%s%s", exoticPayoff.getWinningNumbers(), exoticPayoff.getNumberOfRights() > 0 ? " (" + exoticPayoff.getNumberOfRights() + " correct)" : ""));
        tvPayoffAmount.setText(FormatHelper.formatAsPayoff(exoticPayoff.getPayoffAmount()));

        return v;
    }

    /**
     * adapterItem.data must be a Starter whose jockey, owner, trainer and horse are all non-null,
     * because each is dereferenced below without a check.
     */
    public static View getStarterView(AdapterItem adapterItem, LayoutInflater inflater, int position, String isGradesThreeAndUp) {
        View v = inflater.inflate(adapterItem.resource, null);

        TableLayout tl = (TableLayout) v.findViewById(R.id.tl_program_number);
        TextView tvProgramNumber = (TextView) v.findViewById(R.id.tv_program_number);
        TextView tvHorseName = (TextView) v.findViewById(R.id.tv_name);
        TextView tvJockey = (TextView) v.findViewById(R.id.tv_jockey);
        TextView tvOwner = (TextView) v.findViewById(R.id.tv_owner);
        TextView tvTrainer = (TextView) v.findViewById(R.id.tv_trainer);
        TextView tvParentage = (TextView) v.findViewById(R.id.tv_sireHorseName);

        Context context = v.getContext();
        tvHorseName.setTypeface(((TodaysRacing) context.getApplicationContext()).getBoldTypeFace());
        tvProgramNumber.setTypeface(((TodaysRacing) context.getApplicationContext()).getBoldTypeFace());
        tvJockey.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        tvOwner.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        tvTrainer.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());
        tvParentage.setTypeface(((TodaysRacing) context.getApplicationContext()).getRegularTypeFace());

        Starter starter = (Starter) adapterItem.data;
        Jockey jockey = starter.getJockey();
        Owner owner = starter.getOwner();
        Trainer trainer = starter.getTrainer();

        int programNumber = starter.getProgramNumberInt();
        tl.setBackgroundColor(FormatHelper.getSaddleClothBackgroundColor(programNumber));
        tvProgramNumber.setTextColor(FormatHelper.getSaddleClothTextColor(programNumber));
        tvProgramNumber.setText(starter.getProgramNumber());
        tvHorseName.setText(starter.getHorse().getName());
        // This uses the same badge rule as getPayoffView: "N" requires a mutuel position of 3 or
        // lower, and "Y" requires only a Keeneland graduate.
        if(TextUtils.equals(isGradesThreeAndUp, "N") && starter.getHorse().isKeenelandGrad() && starter.getMutuelPosition() <= 3){
            tvHorseName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_horse_keenland), null);
        } else if (TextUtils.equals(isGradesThreeAndUp, "Y") && starter.getHorse().isKeenelandGrad()) {
            tvHorseName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_horse_keenland), null);
        }
        // FormatHelper.formatAsFullName takes the last, first and middle name in that order. The
        // result goes through Html.fromHtml, so any markup in it is rendered as styling instead of
        // shown literally.
        tvJockey.setText(Html.fromHtml(String.format(Locale.US, "Jockey: %s", FormatHelper.formatAsFullName(jockey.getLastName(), jockey.getFirstName(), jockey.getMiddleName()))));
        tvOwner.setText(Html.fromHtml(String.format(Locale.US, "Owner: %s", FormatHelper.formatAsFullName(owner.getLastName(), owner.getFirstName(), owner.getMiddleName()))));
        tvTrainer.setText(Html.fromHtml(String.format(Locale.US, "Trainer: %s", FormatHelper.formatAsFullName(trainer.getLastName(), trainer.getFirstName(), trainer.getMiddleName()))));
        // The parentage text reads "(Sire - Dam, by SireOfDam)". Because the parts are joined with
        // string concatenation, a null name appears as the text "null".
        tvParentage.setText(Html.fromHtml("("+ starter.getSireHorseName()+" - "+ starter.getDamHorseName() + ", by " + starter.getSireOfDamHorseName()+")"));

        return v;
    }

    public static View getScratchesView(AdapterItem adapterItem, LayoutInflater inflater, int position) {
        View v = inflater.inflate(adapterItem.resource, null);
        TextView textView = (TextView) v.findViewById(R.id.scrach_txt);
        Scratch scratch = (Scratch) adapterItem.data;
        // The text is the horse name followed by the scratch reason in parentheses, e.g. "Name
        // (reason)".
        textView.setText(String.format(Locale.US, "%s (%s)", scratch.getHorse().getName(), scratch.getScratchReason()));
        Typeface typeface = ((TodaysRacing) textView.getContext().getApplicationContext()).getRegularTypeFace();
        textView.setTypeface(typeface);

        return v;
    }

    /**
     * The screen name is set on the application's shared default tracker before the hit is sent.
     * The name stays set on that tracker, so later hits sent through it carry this name too.
     */
    public static void sendGoogleAnalitics(Activity activity, String screenName) {
        Tracker tracker = ((TodaysRacing) activity.getApplication()).getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * str is a format pattern with one %s, and id fills it in, so "x_%s" with "50_1" looks up
     * R.string.x_50_1 by reflection. Any failure, such as a missing field or a bad pattern, is
     * logged and returns -1, which is not a usable resource id.
     */
    public static int getStringId(String str, String id) {
        try {
            Field field = R.string.class.getField(String.format(str, id));
            return field.getInt(null);
        } catch (Exception e) {
            Log.e("MyTag", "Failure to get drawable id.", e);
        }
        return -1;
    }

    /**
     * Ad numbers run from 1 to 3, and the ad is offered only when adNumber differs from
     * numberOfAds and that slot's ad has loaded. Otherwise, or with a null unit id, the
     * result is null.
     */
    public static AdapterItem getAdViewAdapterItem(String adUnitId, int adNumber, int numberOfAds, AdViewHelper adViewHelper){
        // Because adNumber must differ from numberOfAds, the last slot never receives an ad. With
        // numberOfAds 3, slots 1 and 2 can get ads and slot 3 gets null. With numberOfAds 1, slot
        // 1 gets null.
        if(adUnitId != null) {
            // Ad number 1 takes the large banner, id suffix "100".
            if (adNumber == 1 && adNumber != numberOfAds && AdViewHelper.isLargeAdViewLoaded()) {
                return new AdapterItem(R.layout.ad_layout, new AdData(getStringId(adUnitId, "100"), AdSize.LARGE_BANNER));
            }
            // Ad numbers 2 and 3 take small banners with suffixes "50_1" and "50_2".
            if (adNumber > 1 && adNumber <= 3) {
                if (adNumber != numberOfAds){
                    if (adNumber == 2 && AdViewHelper.isSmallAdView_1_loaded()) {
                        return new AdapterItem(R.layout.ad_layout, new AdData(getStringId(adUnitId, "50_1"), AdSize.BANNER));
                    } else if (adNumber == 3 && AdViewHelper.isSmallAdView_2_loaded()) {
                        return new AdapterItem(R.layout.ad_layout, new AdData(getStringId(adUnitId, "50_2"), AdSize.BANNER));
                    }
                }
            }
        }
        return null;
    }

    /**
     * This single-slot variant offers a medium rectangle, using id suffix "250", whenever the unit
     * id is non-null and the medium ad has loaded. Otherwise it returns null.
     */
    public static AdapterItem getAdViewAdapterItem(String adUnitId, AdViewHelper adViewHelper) {
        if(adUnitId != null && AdViewHelper.isMediumAdViewLoaded()) {
            return new AdapterItem(R.layout.ad_layout, new AdData(getStringId(adUnitId, "250"), AdSize.MEDIUM_RECTANGLE));
        }
        return null;
    }

    /**
     * Returns a pixel value based on the desired dp value.
     * @param context Application context.
     * @param dp dp value to compute the pixel value from.
     * @return Returned pixel value.
     */
    public static int pxFromDp(final Context context, final int dp) {
        // The dp value is multiplied by the screen density and the fraction is truncated, not
        // rounded. For example, 16 dp at density 2.0 gives 32 px, and 15 dp at density 1.5 gives
        // 22.5, which becomes 22.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static SimpleDateFormat formatDate(){
        // A new formatter is returned on each call, because SimpleDateFormat instances are not
        // thread-safe and should not be shared across threads. The pattern gives the full month
        // name, the day, the year and 24-hour time, always in US English.
        return new SimpleDateFormat("MMMMM, dd yyyy HH:mm:ss", Locale.US);
    }

}
