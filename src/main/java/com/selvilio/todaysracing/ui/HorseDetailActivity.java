/*
 * Shows one horse's details on a pull-to-refresh screen and lets a user with a virtual-stable
 * token add the horse to, or remove it from, their virtual stable. onCreateView looks up the
 * views. onViewCreated checks the reference number and registry arguments, adds ads for users
 * without a subscription, and calls refresh. refresh runs LoadHorseTask off the main thread, and
 * its success handler passes the Horse to setHorse, which fills every section. The toggle goes
 * through addHorseClicked, which either opens the virtual-stable login fragment or starts
 * AddHorseTask or RemoveHorseTask; their handlers update both the shared horse field and the
 * button.
 */
package com.selvilio.todaysracing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.Horse;
import com.selvilio.todaysracing.domain.Person;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.util.AdViewHelper;
import com.selvilio.todaysracing.view.common.LabelValueView;
import com.selvilio.todaysracing.view.common.RaceRecordView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Collections;
import java.util.Objects;

public class HorseDetailActivity extends BaseFragment implements TopFragmentActivity.Refreshable, PullToRefreshBase.OnRefreshListener<ScrollView> {

    /**
     * Keys of the arguments Bundle read in onViewCreated; TITLE is also passed on to the login
     * fragment by addHorseClicked.
     */
    public final static String TITLE                    = "title" ;
    public static String EXTRA_REFERENCE_NUMBER         = "referenceNumber";
    public static String EXTRA_REGISTRY                 = "registry";
    public static String EASY_TRACKER_TITLE             = "easy_tracker_title";
    /**
     * Default for a missing reference number, so an argument that really holds -1 is rejected the
     * same way as an absent one.
     */
    private static int NO_REFERENCE_NUMBER              = -1;
    /**
     * Last horse loaded by LoadHorseTask; it is null until the first load succeeds, which the
     * toggle listener checks before allowing stable changes.
     */
    private Horse horse;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private TextView tvDividerLastStart, tvDividerYearlyStats;
    private RaceRecordView svLifetimeStats, svYearlyStats;
    private LabelValueView lvvSex, lvvColor, lvvFoaled, lvvSire, lvvDam, lvvBroodmareSire, lvvBreeder,
            lvvJockey, lvvTrainer, lvvOwner;
    private ToggleButton btnAddHorse;

    private int referenceNumber;
    private String registry;
    private PreferenceManager preferenceManger;
    /**
     * Whether the next load shows a progress dialog. It is set true in onCreateView and cleared by
     * a pull-to-refresh, after which later reloads, including those from subscribed, run without
     * one.
     */
    private boolean showDialog;
    /**
     * title is the header text built in setHorse and returned by getStringTitle; foaled is also
     * shown in the foaled row.
     */
    private String title, foaled;

    /**
     * Created only for users without a subscription, so every lifecycle call on it is guarded by a
     * null check.
     */
    private AdViewHelper adViewHelper;
    private LinearLayout viewsLayout;

    /**
     * Title argument read in onViewCreated, 0 when absent, and handed on unchanged when navigating
     * to login.
     */
    private int customTitle;

    /**
     * Set in onAttach only when the host is an Activity; it is used to reach the application
     * object for typefaces and as the toast context.
     */
    private Context mContext;

    /**
     * Hides the row for a null person, otherwise shows the display name. The row is made visible
     * again explicitly because an earlier load may have hidden it.
     */
    private void updatePersonInfo(Person person, LabelValueView lblv) {
        if(person == null) {
            lblv.setVisibility(View.GONE);
        } else {
            lblv.setValueText(person.getDisplayName());
            lblv.setVisibility(View.VISIBLE);
        }
    }

    public Horse getHorse() {
        return horse;
    }

    public int getCustomTitle() {
        return customTitle;
    }

    /**
     * Runs on the main thread from LoadHorseTask's success handler and needs every view field
     * already assigned by onCreateView. Each optional section is shown or hidden on every load, so
     * a refresh that drops data hides sections that were visible before.
     */
    private void setHorse(Horse horse) {
        this.horse = horse;
        Resources r = this.getResources();

        // Reflects the stabled flag fetched by LoadHorseTask, which is only queried when a
        // virtual-stable token exists.
        btnAddHorse.setChecked(horse.isStabled());
        // Domestic horses get a header line that includes the area foaled; foreign ones get only
        // the name.
        if(horse.isDomesticFoaled())
            this.title = r.getString(R.string.horse_details_divider_horse_line_1_domestic, horse.getName(),
                horse.getAreaFoaled());
        else
            this.title = r.getString(R.string.horse_details_divider_horse_line_1_foreign, horse.getName());
        this.foaled = r.getString(R.string.horse_details_divider_horse_line_2, horse.getFoalingDate());
        // Called after title is assigned, so the headers are rebuilt from this fragment with the
        // new title already in place.
        TopFragmentActivity.setHeaders(this);
        lvvSex.setValueText(horse.getSexDescription());
        lvvColor.setValueText(horse.getColorDescription());
        lvvFoaled.setValueText(foaled);
        lvvSire.setValueText(horse.getSire().getName());
        lvvDam.setValueText(horse.getDam().getName());
        lvvBroodmareSire.setValueText(horse.getBroodmareSire().getName());
        lvvBreeder.setValueText(horse.getBreederName());

        // The last-start divider is hidden only when jockey, owner and trainer are all missing; a
        // single present person keeps it visible.
        if(horse.getLastJockey() == null && horse.getLastOwner() == null && horse.getLastTrainer() == null)
            tvDividerLastStart.setVisibility(View.GONE);
        else
            tvDividerLastStart.setVisibility(View.VISIBLE);

        updatePersonInfo(horse.getLastJockey(), lvvJockey);
        updatePersonInfo(horse.getLastTrainer(), lvvTrainer);
        updatePersonInfo(horse.getLastOwner(), lvvOwner);

        // The record view takes a list, so the single lifetime record is wrapped in a one-element
        // list.
        this.svLifetimeStats.setRaceRecordList(Collections.singletonList(horse.getLifeTimeStatistics()));

        // A null or empty yearly list hides both the divider and the view; any non-empty list
        // replaces the previous content and shows both.
        if(horse.getYearlyStatistics() == null || horse.getYearlyStatistics().size() == 0) {
            tvDividerYearlyStats.setVisibility(View.GONE);
            svYearlyStats.setVisibility(View.GONE);
        } else {
            this.svYearlyStats.setRaceRecordList(horse.getYearlyStatistics());
            tvDividerYearlyStats.setVisibility(View.VISIBLE);
            svYearlyStats.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.horse_detail, null);

        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_to_refresh_scroll);

        viewsLayout = (LinearLayout) v.findViewById(R.id.viewsLayout);
        btnAddHorse = (ToggleButton) v.findViewById(R.id.btn_add_horse);
        lvvSex = (LabelValueView) v.findViewById(R.id.lvv_sex);
        lvvColor = (LabelValueView) v.findViewById(R.id.lvv_color);
        lvvFoaled = (LabelValueView) v.findViewById(R.id.lvv_foaled);
        lvvSire = (LabelValueView) v.findViewById(R.id.lvv_sire);
        lvvDam = (LabelValueView) v.findViewById(R.id.lvv_dam);
        lvvBroodmareSire = (LabelValueView) v.findViewById(R.id.lvv_broodmare_sire);
        lvvBreeder = (LabelValueView) v.findViewById(R.id.lvv_breeder);
        tvDividerLastStart = (TextView) v.findViewById(R.id.tv_divider_last_start);
        tvDividerYearlyStats = (TextView) v.findViewById(R.id.tv_divider_yearly_stats);
        lvvJockey = (LabelValueView) v.findViewById(R.id.lvv_jockey);
        lvvTrainer = (LabelValueView) v.findViewById(R.id.lvv_trainer);
        lvvOwner = (LabelValueView) v.findViewById(R.id.lvv_owner);
        svLifetimeStats = (RaceRecordView) v.findViewById(R.id.sv_lifetime_stats);
        svYearlyStats = (RaceRecordView) v.findViewById(R.id.sv_yearly_stats);

        // Section titles get the application's bold typeface. This needs mContext to have been set
        // by onAttach, since the lookup goes through it.
        TextView txtInformationTitle = (TextView) v.findViewById(R.id.txt_general_info_title);
        TextView txtLifeStatstitle = (TextView) v.findViewById(R.id.txt_horse_details_divider_lifetime_stats);
        txtInformationTitle.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
        tvDividerYearlyStats.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
        txtLifeStatstitle.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
        tvDividerLastStart.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());

        // Scrolling is locked while a refresh runs, and the pull gesture is delivered to
        // onRefresh.
        mPullRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
        mPullRefreshScrollView.setOnRefreshListener(this);
        mPullRefreshScrollView.setDrawingCacheEnabled(false);
        // The first load, started from onViewCreated, shows a progress dialog.
        showDialog = true;

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();
        // Headers start empty here. They are set again at the end of this method and once more
        // when setHorse stores the real title.
        TopFragmentActivity.setEmptyHeaders(this);
        customTitle = b.getInt(TITLE, 0);

        // The small ad is inserted at child index 3. The medium ad is then inserted at index 10,
        // and that index already counts the small ad.
        if (!((TodaysRacing) Objects.requireNonNull(getActivity()).getApplication()).isSubscribed()) {
            adViewHelper = new AdViewHelper(getActivity(), R.string.dfp_ad_unit_horse_details_50,
                    R.string.dfp_ad_unit_horse_details_250);
            viewsLayout.addView(adViewHelper.getSmallAdView_1(), 3);
            viewsLayout.addView(adViewHelper.getMediumAdView(), 10);
        }

        // Both identifiers are required, and a missing one throws before any load is started.
        this.referenceNumber = b.getInt(EXTRA_REFERENCE_NUMBER, NO_REFERENCE_NUMBER);
        if(this.referenceNumber == NO_REFERENCE_NUMBER)
            throw new IllegalArgumentException("Activity must be started with EXTRA_REFERENCE_NUMBER set");

        this.registry = b.getString(EXTRA_REGISTRY);
        if(this.registry == null)
            throw new IllegalArgumentException("Activity must be started with EXTRA_REGISTRY set");

        this.preferenceManger = PreferenceManager.getInstance(getActivity());

        // When this runs, the toggle has already flipped its own checked state. So if no horse is
        // loaded yet, it is reset to unchecked and an error message is shown.
        this.btnAddHorse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HorseDetailActivity.this.horse != null) {
                    addHorseClicked();
                } else {
                    HorseDetailActivity.this.btnAddHorse.setChecked(false);
                    Toast.makeText(HorseDetailActivity.this.mContext, R.string.error_message_addhorse, Toast.LENGTH_SHORT).show();
                }
            }
        });
        TopFragmentActivity.setHeaders(this);
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Used by onViewCreated, pull-to-refresh and subscribed; each call starts a new LoadHorseTask
     * with the stored identifiers and the current showDialog choice.
     */
    public void refresh() {
        new LoadHorseTask(referenceNumber, registry, showDialog).execute();
    }

    /**
     * Without a virtual-stable token, the origin is recorded, the toggle is unchecked and the
     * login fragment opens with the same title. With a token, the toggle is set back to the
     * horse's current state and the matching add or remove task runs, so the button only changes
     * when that task succeeds. Called only once horse is non-null.
     */
    private void addHorseClicked() {
        if (!preferenceManger.hasVirtualStableAuthenticationToken()) {
            preferenceManger.setNavigationFrom("horsedetails");
            this.btnAddHorse.setChecked(false);
            Fragment fragment = new LoginVirtualStableActivity<>();
            Bundle args = new Bundle();
            args.putInt(TITLE, getCustomTitle());
            fragment.setArguments(args);
            TopFragmentActivity.navigateChildTo(fragment);
            return;
        }

        if(this.horse.isStabled()) {
            this.btnAddHorse.setChecked(true);
            new RemoveHorseTask().execute(this.horse.getReferenceNumber(), this.horse.getRegistry());
        } else {
            this.btnAddHorse.setChecked(false);
            new AddHorseTask().execute(this.horse.getReferenceNumber(), this.horse.getRegistry());
        }
    }

    public String getStringTitle() {
        return title;
    }

    /**
     * Loads the horse and, when a virtual-stable token exists, also its stabled flag through a
     * second request with the same identifiers. Both requests run inside runBackgroundTask, off
     * the main thread.
     */
    private class LoadHorseTask extends GetAsyncTask<Horse> {
        private int referenceNumber;
        private String registry;

        public LoadHorseTask(int referenceNumber, String registry, boolean showDialog) {
            super(getActivity(), "LoadHorseTask", showDialog);
            this.referenceNumber = referenceNumber;
            this.registry = registry;
        }

        @Override
        protected Horse runBackgroundTask(Object... params) throws Exception {
            Horse horse = getDelegate().getHorse(this.referenceNumber, this.registry);
            if(preferenceManger.hasVirtualStableAuthenticationToken())
                horse.setStabled(getDelegate().isHorseStabled(preferenceManger.getVirtualStableAuthenticationToken(),
                                                              this.referenceNumber, this.registry));
            return horse;
        }

        @Override
        protected void postExecuteSuccess(Horse result) {
            // The pull-to-refresh indicator is completed on success and on failure alike, so it
            // never keeps spinning after a load ends.
            if (mPullRefreshScrollView != null) {
                // Call Refresh Complete
                mPullRefreshScrollView.onRefreshComplete();
            }
            setHorse(result);
        }

        @Override
        protected void postExecuteFail(Exception ex) {
            if (mPullRefreshScrollView != null) {
                // Call Refresh Complete
                mPullRefreshScrollView.onRefreshComplete();
            }
            // A failed load keeps whatever horse was shown before and only reports the error.
            Toast.makeText(getContext(), R.string.horse_details_error_horse_load, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds the horse to the user's virtual stable with the stored token. params are the reference
     * number and the registry, in the order addHorseClicked passes them.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddHorseTask extends GetAsyncTask<Boolean> {
        public AddHorseTask() {
            super(getActivity(), "AddHorseTask", false);
        }

        @Override
        protected Boolean runBackgroundTask(Object... params) throws Exception {
            String vs_token = preferenceManger.getVirtualStableAuthenticationToken();
            Integer horseReferenceNumber = (Integer) params[0];
            String registry = (String) params[1];

            // Any exception from this call propagates out of runBackgroundTask; otherwise the
            // result is true.
            getDelegate().addHorseToStable(vs_token, horseReferenceNumber, registry);
            return true;
        }

        @Override
        protected void postExecuteSuccess(Boolean result) {
            // The horse name is formatted into the resource message, and then the shared horse and
            // the toggle are both marked with the result.
            String messageFmt = getResources().getString(R.string.horse_details_virtual_stable_horse_added);
            String horseName = horse.getName();
            String message = String.format(messageFmt, horseName);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

            horse.setStabled(result);
            btnAddHorse.setChecked(result);
        }

        @Override
        protected void postExecuteFail(Exception ex) {
            // On failure the toggle keeps the unchecked state that addHorseClicked set before
            // starting the task.
            Toast.makeText(getContext(), R.string.horse_details_error_horse_add, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the horse from the virtual stable, taking the same token and the same parameter
     * order as AddHorseTask.
     */
    @SuppressLint("StaticFieldLeak")
    private class RemoveHorseTask extends GetAsyncTask<Boolean> {
        public RemoveHorseTask() {
            super(getActivity(), "RemoveHorseTask", false);
        }

        @Override
        protected Boolean runBackgroundTask(Object... params) throws Exception {
            String vs_token = preferenceManger.getVirtualStableAuthenticationToken();
            Integer horseReferenceNumber = (Integer) params[0];
            String registry = (String) params[1];

            getDelegate().removeHorseFromStable(vs_token, horseReferenceNumber, registry);
            return true;
        }

        @Override
        protected void postExecuteSuccess(Boolean result) {
            String messageFmt = getResources().getString(R.string.horse_details_virtual_stable_horse_removed);
            String horseName = horse.getName();
            String message = String.format(messageFmt, horseName);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

            // Success always clears the stabled flag and unchecks the toggle.
            horse.setStabled(false);
            btnAddHorse.setChecked(false);
        }

        @Override
        protected void postExecuteFail(Exception ex) {
            // On failure the toggle stays checked, as addHorseClicked set it.
            Toast.makeText(getContext(), R.string.horse_details_error_horse_remove, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A pull gesture turns the progress dialog off for this and every later reload, since the pull
     * indicator already shows progress.
     */
    public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
        showDialog = false;
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that is not an Activity leaves mContext null.
        mContext = context instanceof Activity ? context : null;
    }

    /**
     * Ad views are resumed, and below paused or destroyed, before the superclass call, and only
     * when onViewCreated created them.
     */
    @Override public void onResume() {
        if (adViewHelper != null) {
            adViewHelper.resumeAdViews();
        }

        super.onResume();
    }

    @Override public void onPause() {
        if (adViewHelper != null) {
            adViewHelper.pauseAdViews();
        }

        super.onPause();
    }

    @Override public void onDestroy() {
        if (adViewHelper != null) {
            adViewHelper.destroyAdViews();
        }

        super.onDestroy();
    }

    /**
     * Reloads the horse after a subscription change, using the current showDialog setting.
     */
    @Override
    public void subscribed() {
        super.subscribed();
        refresh();
    }

    @Override
    public String getScreenName() {
        return "HorseInformation";
    }

    @Override
    public int getTitle() {
        return -1;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public int getNavImage() {
        return R.drawable.backbutton_selector;

    }
}
