/*
 * Hosts a drawer with the main menu, a shared header and a content frame. Each screen is swapped
 * into the content frame with a back-stack entry named after the selected menu row. The running
 * instance sits in sInstance and the row in the static sMenuSelectedPos, so screens use the static
 * methods to navigate, set the header or lock the drawer; each does nothing while no instance
 * exists. On creation it binds the Play billing service and checks owned subscriptions, then
 * either marks the user subscribed or shows the splash ad. Purchases start in onBuyNowClicked and
 * finish in onActivityResult. A push intent, at launch or later, opens the Entries dates screen
 * for its event.
 */
package com.selvilio.todaysracing.ui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.MainMenuListFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.fragments.EntriesDatesFragment;
import com.selvilio.todaysracing.fragments.WelcomeFragment;
import com.selvilio.todaysracing.util.Constants;

import java.util.ArrayList;

/**
 * The launcher: hosts the slide menu, the header and every screen. Screens reach it through the
 * static methods, so only the running instance is kept.
 */
public class TopFragmentActivity extends FragmentActivity implements MainMenuListFragment.OnMainMenuListItemClickListener {

    private static final String TAG = "TopFragmentActivity";
    private static final String SKU_PREMIUM = "premium_subscription";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points here, so an old
     * instance's destroy cannot clear a newer one.
     */
    private static TopFragmentActivity sInstance;
    /**
     * Menu row of the screen shown, or -1 for none; its value at commit time names each new
     * back-stack entry.
     */
    private static int sMenuSelectedPos;

    private DrawerLayout mDrawerLayout;
    private ImageView mNavImage;
    private ImageView mRefreshImage;
    private TextView mTitle;
    private TextView mSubTitle;
    /**
     * Drawable id last given by setHeaders; the navigation click compares it to choose between
     * opening the drawer and going back.
     */
    private int mNavImageRes;
    /**
     * Screen whose header is shown; the refresh button calls it when it is Refreshable.
     */
    private BaseFragment mHeaderFragment;
    /**
     * Null until the billing service connects and after it disconnects; onBuyNowClicked checks for
     * that.
     */
    private IInAppBillingService mService;

    public static interface Refreshable {
        public void refresh();
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            boolean premium = false;
            try {
                // Billing API version 3 purchase query for subscriptions; the null continuation
                // token starts at the first page.
                Bundle owned = mService.getPurchases(3, getPackageName(), MainMenuListFragment.ITEM_TYPE_SUBS, null);
                ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                // Premium needs an OK response, a present item list and SKU_PREMIUM in that list;
                // an exception leaves premium false, so the splash branch runs.
                premium = owned.getInt("RESPONSE_CODE") == Constants.BILLING_RESPONSE_RESULT_OK && items != null && items.contains(SKU_PREMIUM);
            } catch (Exception e) {
                Log.e(TAG, "Could not read the owned subscriptions", e);
            }
            // The splash ad shows once per process, and only to a user without the subscription.
            if (premium) {
                subscribed();
            } else if (!Constants.ISSPLASHBOOLEAN) {
                Constants.ISSPLASHBOOLEAN = true;
                startActivity(new Intent(TopFragmentActivity.this, SplashAdsActivity.class));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any fragment is created, so static calls from the fragments committed
        // below reach this instance.
        sInstance = this;
        setContentView(R.layout.activity_top);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavImage = (ImageView) findViewById(R.id.header_nav_image);
        mRefreshImage = (ImageView) findViewById(R.id.header_refresh);
        mTitle = (TextView) findViewById(R.id.header_title);
        mSubTitle = (TextView) findViewById(R.id.header_subtitle);
        mNavImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu icon opens the drawer; any other navigation image acts as back.
                if (mNavImageRes == R.drawable.menu_selector) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                } else {
                    onBackPressed();
                }
            }
        });
        mRefreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeaderFragment instanceof Refreshable) {
                    ((Refreshable) mHeaderFragment).refresh();
                }
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the menu, content
        // and back stack, and running this again would add duplicate screens and reopen the
        // notification.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, new MainMenuListFragment<String>())
                    .replace(R.id.content_frame, new WelcomeFragment())
                    .commit();
            openNotification(getIntent());
        }
        // Each back-stack entry is named by the menu row it was opened under; the menu marks the
        // row of the screen now shown, and none on the Welcome screen.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                int count = manager.getBackStackEntryCount();
                // Names come from String.valueOf(sMenuSelectedPos), "-1" included, so parseInt
                // gets only numbers; for example, popping back to an entry named "2" selects row
                // 2.
                setMenuSelectedPos(count == 0 ? -1 : Integer.parseInt(manager.getBackStackEntryAt(count - 1).getName()));
                ListFragment menu = (ListFragment) manager.findFragmentById(R.id.menu_frame);
                // The menu may not have its adapter yet; the redraw lets the rows show the new
                // selection.
                if (menu != null && menu.getListAdapter() != null) {
                    ((BaseAdapter) menu.getListAdapter()).notifyDataSetChanged();
                }
            }
        });
        // Bound with an explicit package, since bindService needs an explicit intent on newer
        // Android; the connection's callbacks come later on the main thread, and onDestroy
        // unbinds.
        bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                mServiceConn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The menu's new view has selected row 0, but the Welcome screen is no menu row: select
        // none, so that tapping Entries opens it.
        if (savedInstanceState == null && !getIntent().getBooleanExtra("isfromnotification", false)) {
            // A launch from a notification keeps the Entries row that openNotification set.
            setMenuSelectedPos(-1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Delivers a push that arrives while this activity already exists.
        openNotification(intent);
    }

    @Override
    protected void onDestroy() {
        unbindService(mServiceConn);
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /**
     * A push message names its event with the extras "eventid" and "isfromnotification";
     * EntriesDatesFragment reads them as the arguments "eventidvalue" and "isnotification".
     */
    private void openNotification(Intent intent) {
        if (intent != null && intent.getBooleanExtra("isfromnotification", false)) {
            Bundle args = new Bundle();
            args.putBoolean("isnotification", true);
            // A missing "eventid" gives 0.
            args.putInt("eventidvalue", intent.getIntExtra("eventid", 0));
            EntriesDatesFragment fragment = new EntriesDatesFragment();
            fragment.setArguments(args);
            // Set before navigating, so the new back-stack entry is named after the Entries row.
            setMenuSelectedPos(Constants.ENTRIES);
            navigateChildTo(fragment);
        }
    }

    @Override
    public void onMainMenuListItemClick(MainMenuListFragment.MainMenuListItem menuListItem) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        try {
            // Must come before navigateTo, so the new back-stack entry carries this row.
            setMenuSelectedPos(menuListItem.position);
            navigateTo(menuListItem.fragment.newInstance());
        } catch (Exception e) {
            // Any exception while creating or showing the screen is only logged; the selected row
            // has already changed by then.
            Log.e(TAG, "Could not open " + menuListItem.fragment, e);
        }
    }

    /**
     * Instance counterpart of navigateChildTo: it replaces the content and pushes an entry named
     * after the current menu row.
     */
    public void navigateTo(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(String.valueOf(sMenuSelectedPos))
                .commit();
    }

    public static void navigateChildTo(Fragment fragment) {
        if (sInstance != null) {
            sInstance.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(String.valueOf(sMenuSelectedPos))
                    .commit();
        }
    }

    /**
     * Title from the string id, or getStringTitle() when the id is -1 or 0; the navigation image
     * opens the menu (menu_selector) or goes back; refresh shows for Refreshable screens.
     */
    public static void setHeaders(BaseFragment fragment) {
        if (sInstance == null) {
            return;
        }
        sInstance.mHeaderFragment = fragment;
        String title = fragment.getTitle() > 0 ? sInstance.getString(fragment.getTitle()) : fragment.getStringTitle();
        sInstance.mTitle.setText(title);
        String subTitle = fragment.getSubTitle();
        sInstance.mSubTitle.setText(subTitle);
        sInstance.mSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        sInstance.mNavImageRes = fragment.getNavImage();
        // An id of 0 keeps the old image but hides the view; INVISIBLE keeps its space, so the
        // title does not shift.
        if (sInstance.mNavImageRes != 0) {
            sInstance.mNavImage.setImageResource(sInstance.mNavImageRes);
        }
        sInstance.mNavImage.setVisibility(sInstance.mNavImageRes != 0 ? View.VISIBLE : View.INVISIBLE);
        sInstance.mRefreshImage.setVisibility(fragment instanceof Refreshable ? View.VISIBLE : View.GONE);
    }

    public static void setEmptyHeaders(BaseFragment fragment) {
        if (sInstance == null) {
            return;
        }
        // Still recorded, so the hidden refresh button and later header calls refer to this
        // screen.
        sInstance.mHeaderFragment = fragment;
        sInstance.mTitle.setText(null);
        sInstance.mSubTitle.setVisibility(View.GONE);
        sInstance.mNavImage.setVisibility(View.INVISIBLE);
        sInstance.mRefreshImage.setVisibility(View.GONE);
    }

    /**
     * Turns the slide menu's swipe on or off, e.g. while a pager or a web page takes the swipe.
     */
    public static void setSwipe(boolean enabled) {
        if (sInstance != null) {
            sInstance.mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public static void setMenuSelectedPos(int pos) {
        sMenuSelectedPos = pos;
    }

    public static int getMenuSelectedPos() {
        return sMenuSelectedPos;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise the back stack pops, and the listener
        // updates the menu row.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * "Buy now" of the premium dialog: asks the billing service for the subscription's purchase
     * screen. Anything but OK leaves the user unsubscribed and says so.
     */
    public void onBuyNowClicked() {
        try {
            // Billing API version 3 buy intent for the premium subscription; with no service
            // connected, this counts as a failure and shows the toast.
            Bundle buy = mService == null ? null
                    : mService.getBuyIntent(3, getPackageName(), SKU_PREMIUM, MainMenuListFragment.ITEM_TYPE_SUBS, null);
            if (buy != null && buy.getInt("RESPONSE_CODE") == Constants.BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // The purchase flow's answer comes back in onActivityResult under RC_REQUEST.
                startIntentSenderForResult(pendingIntent.getIntentSender(), Constants.RC_REQUEST, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Purchase failed", e);
        }
        Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.RC_REQUEST) {
            // A missing RESPONSE_CODE defaults to the error code, so only an explicit OK counts as
            // bought.
            if (resultCode == RESULT_OK && data != null
                    && data.getIntExtra("RESPONSE_CODE", Constants.BILLING_RESPONSE_RESULT_ERROR) == Constants.BILLING_RESPONSE_RESULT_OK) {
                subscribed();
            } else {
                Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The menu turns row 14 into Race of the Day and relays SUBSCRIBED to the started screens.
     */
    private void subscribed() {
        ((TodaysRacing) getApplication()).setSubscribed(true);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainMenuListFragment.RACE_OF_THE_DAY));
    }
}
