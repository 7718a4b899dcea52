/*
 * Shows a login form, checks that both fields are filled, and authenticates off the main thread
 * through LoginTask. On a valid result the username and token are saved to preferences, the
 * results menu position is selected, and a local LOGIN_ACTION broadcast is sent. A video replay is
 * also started when the arguments ask to forward there. A lockout message hides the form and turns
 * the bottom message into a mail link, and any other failure shows an invalid-login message.
 * Cancel pops the back stack, and register opens the registration page in a browser.
 */
package com.selvilio.todaysracing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.MainMenuListFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.LoginResult;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.domain.Race;
import com.selvilio.todaysracing.task.GetAsyncTask;
import com.selvilio.todaysracing.task.GetVideoReplayAsyncTask;
import com.selvilio.todaysracing.util.Constants;
import com.selvilio.todaysracing.util.IntentHelper;

import java.util.Objects;

public class LoginActivity extends BaseFragment implements View.OnClickListener {

    /**
     * When EXTRA_FORWARD holds "video", a successful login starts a replay of the Race stored
     * under EXTRA_RACE.
     */
    public static final String EXTRA_RACE                = "race";
    public static final String EXTRA_FORWARD               = "forward";
    private Button loginButton, registerButton;
    private ImageView cancelButton;
    private TextView txtHeadertitle, txtLoginMessage, txtLoginRegisterMessage, tvLoginMessageBottom, txtTitle;
    private RelativeLayout adsLayout;
    private EditText edtLoginUserName, edtLoginPassword;
    private Bundle arguments;
    /**
     * Set in onAttach only when the host is an Activity; onViewCreated reaches the application
     * object through it to get typefaces.
     */
    private Context mContext;
    /**
     * Header navigation image returned by getNavImage. It is assigned in onViewCreated and is 0
     * until then.
     */
    private int loginCancleImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context instanceof Activity ? context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login, null);

        adsLayout = (RelativeLayout)v.findViewById(R.id.advertisement);

        loginButton = (Button)v.findViewById(R.id.btn_login);
        cancelButton = (ImageView) v.findViewById(R.id.btn_login_cancel);
        registerButton = (Button)v.findViewById(R.id.btn_register);
        edtLoginUserName = (EditText) v.findViewById(R.id.et_login_username);
        edtLoginPassword = (EditText) v.findViewById(R.id.et_login_password);
        txtHeadertitle = (TextView) v.findViewById(R.id.txt_header_title);

        txtLoginMessage = (TextView) v.findViewById(R.id.tv_login_message);
        txtLoginRegisterMessage = (TextView) v.findViewById(R.id.tv_login_register_message);
        tvLoginMessageBottom = (TextView) v.findViewById(R.id.tv_login_message_bottom);
        txtTitle = (TextView) v.findViewById(R.id.tv_title);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdLister(adsLayout, getResources().getString(R.string.dfp_ad_unit_results));
        registerButton.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
        loginButton.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getBoldTypeFace());
        txtHeadertitle.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
        txtLoginMessage.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
        txtLoginRegisterMessage.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
        tvLoginMessageBottom.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
        edtLoginUserName.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
        edtLoginPassword.setTypeface(((TodaysRacing) mContext.getApplicationContext()).getRegularTypeFace());
        txtTitle.setText(getResources().getString(R.string.login_title));
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // Kept for LoginTask, which reads the forward target and the race from it after a
        // successful login; it may be null.
        arguments = getArguments();
        loginCancleImage = R.drawable.login_cancel_selector;
        // Called last, so the header sees the cancel image just assigned.
        TopFragmentActivity.setHeaders(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                // Both fields are trimmed, so whitespace-only input counts as empty and
                // surrounding spaces are never sent, including in the password.
                String username = edtLoginUserName.getText().toString().trim();
                String password = edtLoginPassword.getText().toString().trim();

                if (username.equals("")) {
                    tvLoginMessageBottom.setText(R.string.login_error_empty_username);
                    return;
                } else if (password.equals("")) {
                    tvLoginMessageBottom.setText(R.string.login_error_empty_password);
                    return;
                } else {
                    // Valid input clears any earlier error before the task starts.
                    tvLoginMessageBottom.setText("");
                }
                // The task is given this fragment so that its result handler can update these
                // views.
                LoginTask task = new LoginTask(this);
                task.execute(username, password);
                break;
            }
            case R.id.btn_login_cancel: {
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
                break;
            }

            case R.id.btn_register: {

                // The URL is the scheme, then the host resource, then the registration path
                // resource, joined with no separator added between them.
                StringBuilder uri = new StringBuilder();
                uri.append("http://");
                uri.append(getResources().getString(R.string.http_host_mobile_site));

                uri.append(getResources().getString(R.string.http_host_mobile_site_registration));
                IntentHelper.launchBrowser(v.getContext(), uri.toString());
                break;
            }
        }

    }

    @Override
    public String getStringTitle() {
        return null;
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
        return loginCancleImage;
    }

    @SuppressLint("StaticFieldLeak")
    public class LoginTask extends GetAsyncTask<LoginResult> {
        protected final LoginActivity mActivity;

        public LoginTask(LoginActivity mActivity) {
            super(mActivity.getActivity(), "LoginActivity.LoginTask");
            this.mActivity = mActivity;
        }

        @Override
        protected LoginResult runBackgroundTask(Object... params) throws Exception {
            return getDelegate().authenticateLogin((String) params[0], (String) params[1]);
        }

        @Override
        protected void postExecuteSuccess(LoginResult r) {
            if (r.isValid()) {
                // The credentials are stored before the broadcast, so anything reacting to
                // LOGIN_ACTION finds them already saved.
                PreferenceManager.getInstance(this.getContext()).updateAuthenticationInformation(r.getUserName(), r.getToken());
                TopFragmentActivity.setMenuSelectedPos(Constants.RESULTS);
                Intent i = new Intent(MainMenuListFragment.LOGIN_ACTION);
                Context context = Objects.requireNonNull(LoginActivity.this.getActivity());
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                // Resume the video replay the login was started for
                if (arguments != null && "video".equals(arguments.getString(EXTRA_FORWARD))) {
                    // The race is read back from the Serializable argument. Its track identity,
                    // date parts, number, day or evening flag, country and yearbook flag go to the
                    // replay task in that order.
                    Race race = (Race) arguments.getSerializable(EXTRA_RACE);
                    new GetVideoReplayAsyncTask(this.mActivity, 16).execute(race.getTrack().getIdentity(), race.getYear(), race.getMonth(), race.getDay(), race.getNumber(),
                            race.getDayEvening(), race.getTrack().getCountry(), race.isYearbookRace());
                }
            } else if (!r.isValid() && r.getMessage().equals(this.mActivity.getString(R.string.login_error_max_attempts))) {
                // The message, fields and login button are hidden so no further attempt can be
                // made from this screen; only the lock message remains.
                this.mActivity.txtLoginMessage.setVisibility(View.GONE);
                this.mActivity.edtLoginUserName.setVisibility(View.GONE);
                this.mActivity.edtLoginPassword.setVisibility(View.GONE);
                this.mActivity.loginButton.setVisibility(View.GONE);
                TextView txtLockMessage = this.mActivity.tvLoginMessageBottom;
                txtLockMessage.setText(R.string.login_error_locked);
                // Tapping the lock message opens a chooser to send a plain-text mail to the app's
                // contact address.
                txtLockMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mActivity.getString(R.string.app_contact_email)});
                        intent.setType("text/plain");
                        mActivity.startActivity(Intent.createChooser(intent, "Send mail..."));
                    }
                });
            } else {
                // Any other invalid result, including a different server message, shows the
                // generic invalid-login text.
                this.mActivity.tvLoginMessageBottom.setText(R.string.login_error_invalid);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "LoginActivity";
    }
}
