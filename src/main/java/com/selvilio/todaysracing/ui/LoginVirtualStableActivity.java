/*
 * Lets a user sign in to the virtual stable and then sends the device's stored registration id to
 * the server. onCreateView and onViewCreated bind the views and wire the buttons, and loginClick
 * starts a GCMAsyncTask with the credentials. The fragment passes itself as the ServerResponse, so
 * every reply comes back to serverResponse. The requestType field is the shared state that tells
 * serverResponse how to read each reply, so it must be set before each task starts. A successful
 * token call closes this screen and opens NotificationsFragment.
 */
package com.selvilio.todaysracing.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.LoginResult;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.service.ServerResponse;
import com.selvilio.todaysracing.task.GCMAsyncTask;
import com.selvilio.todaysracing.util.IntentHelper;

import java.util.Objects;

/**
 * Login screen for the virtual stable. It is its own ServerResponse, and serverResponse reads each
 * result according to requestType.
 */
public class LoginVirtualStableActivity<T> extends BaseFragment implements  ServerResponse<T>{
    /**
     * Simple class name, also returned by getScreenName.
     */
    private static final String TAG = LoginVirtualStableActivity.class.getSimpleName();
	private int loginCancleImage;
	private TextView tvTitle;
	private Button btnRegister;
	private EditText edtLoginUserName;
	private EditText edtLoginPassword;
	/**
	 * Replaced in onAttach with the attaching Activity and again with getActivity() at the end of
	 * onCreateView; the typeface lines in onCreateView read it through getApplicationContext.
	 */
	private Context mContext = getActivity();
	private TextView tvLoginMessage;
	private Button btnLogin;
	private ImageView imgLoginCancel;
	private TextView txtLoginTitle;
	private TextView txtOr;
	private TextView txtLoginLearnMore;
	/**
	 * Request names handed to GCMAsyncTask: LOGININ for the credential call, SET_TOKEN for sending
	 * the registration id with the auth token.
	 */
	public static final String LOGININ= "login";
	public static final String SET_TOKEN= "set-token";
	/**
	 * Set to true in onCreateView and passed unchanged to every GCMAsyncTask started here.
	 */
	private boolean showDialogPress;
	/**
	 * Selects the branch in serverResponse; loginClick resets it to LOGININ before each login
	 * request, and serverResponse moves it to SET_TOKEN only when the user did not come from horse
	 * details.
	 */
	private loginSettokenRequestType requestType = loginSettokenRequestType.LOGININ;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Points at this fragment once onCreateView has run; both tasks deliver their results through
	 * it.
	 */
	private ServerResponse<T> mServerResponse;
	public static final String TITLE = "title";

	/**
	 * Register button onClick functionality
	 */
	private void registerClick() {
		// The registration URL resource is a format string whose placeholder is filled with the
		// mobile site host, and the result opens in a browser; requireNonNull throws if the
		// fragment is detached.
		String host_mobile_site = this.getResources().getString(R.string.http_host_mobile_site);
		IntentHelper.launchBrowser(
				Objects.requireNonNull(this.getActivity()),
				String.format(this.getResources().getString(R.string.http_virtual_stable_registration),
						host_mobile_site)
		);
	}

	/**
	 * Login button onClick functionality
	 */
	private void loginClick() {
		// Both fields are trimmed, so input made only of spaces counts as empty: a username of two
		// spaces becomes "", shows the empty-username message and sends no request.
		String username = edtLoginUserName.getText().toString().trim();
		String password = edtLoginPassword.getText().toString().trim();
		
		// Only one message is shown, and the username is checked first; when both fields are
		// filled, any earlier message is cleared.
		if (username.length() == 0) {
			tvLoginMessage.setText(R.string.login_error_empty_username);
		} else if (password.length() == 0) {
			tvLoginMessage.setText(R.string.login_error_empty_password);
		} else {
			tvLoginMessage.setText("");
		}
		// The request is sent only when both values are non-empty, and requestType is reset first
		// so the reply is read as a login result even after an earlier token call.
		if( !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
			requestType = loginSettokenRequestType.LOGININ;
			new GCMAsyncTask<>(this.mContext, null, showDialogPress,
					LoginVirtualStableActivity.LOGININ,mServerResponse, null
			).execute(username,password);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity){
			this.mContext = context;
		} else {
			this.mContext = null;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Sets the fullscreen flag on the hosting activity's window, not just on this fragment's
		// view.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);

		// Inflated with no parent, so the root's XML layout parameters are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.login_virtual_stable, null);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvLoginMessage = (TextView) view.findViewById(R.id.tv_login_message_bottom);
        txtLoginTitle = (TextView) view.findViewById(R.id.txt_login_title);
        txtOr = (TextView) view.findViewById(R.id.txt_or);
        txtLoginLearnMore = (TextView) view.findViewById(R.id.txt_login_learn_more);
		btnRegister = (Button) view.findViewById(R.id.btn_register);
		edtLoginUserName = (EditText) view.findViewById(R.id.et_login_username);
		edtLoginPassword = (EditText) view.findViewById(R.id.et_login_password);
		btnLogin = (Button) view.findViewById(R.id.btn_login);
		imgLoginCancel = (ImageView) view.findViewById(R.id.btn_login_cancel);

		// Fonts come from the application object, so the cast requires the app's Application class
		// to be TodaysRacing.
		btnRegister.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getBoldTypeFace());
		tvLoginMessage.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getRegularTypeFace());
		txtLoginTitle.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getRegularTypeFace());
		txtOr.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getRegularTypeFace());
		txtLoginLearnMore.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getRegularTypeFace());
		edtLoginUserName.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getRegularTypeFace());
		edtLoginPassword.setTypeface(((TodaysRacing) this.mContext.getApplicationContext()).getRegularTypeFace());
		// From here mContext is the hosting activity and mServerResponse is this fragment;
		// loginClick needs both, and it can only run after this because its listener is attached
		// in onViewCreated.
		this.showDialogPress = true;
		this.mContext = getActivity();
		mServerResponse = this;
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tvTitle.setText(this.getResources().getString(R.string.virtual_stable));

		btnRegister.setOnClickListener(
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					registerClick();
				}
			}
		);

		btnLogin.setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loginClick();
				}
			}
		);
		
		imgLoginCancel.setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity()
							.getSupportFragmentManager()
							.popBackStack();
				}
			}
		);
		// getNavImage returns 0 until this assignment runs.
		this.loginCancleImage = R.drawable.login_cancel_selector;
		TopFragmentActivity.setHeaders(this);
	}

	@Override
	public String getScreenName() {return TAG;}

	@Override
	public String getStringTitle() {
		return null;
	}

	@Override
	public String getSubTitle() {
		return null;
	}

	@Override
	public int getTitle() { return -1; }

	@Override
	public int getNavImage() {return this.loginCancleImage;}

	/**
	 * Replies to both LOGININ and SET_TOKEN arrive here. How result is read depends on
	 * requestType at the moment the reply arrives.
	 */
	@Override
	public void serverResponse(T result) {
		if(result != null){
			switch (requestType){
				case LOGININ:
					// Result may be the plain text "OK" instead of a LoginResult
					if(!result.equals("OK")){
						// Any reply other than "OK" in this branch must be a LoginResult, or the
						// cast throws.
						LoginResult loginResult = (LoginResult) result;
						// An invalid login only shows the error message, and requestType stays
						// LOGININ.
						if(loginResult.isValid()){
							PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
							// The user name and token are saved first and the token is then read
							// back from preferences, so the SET_TOKEN call uses the stored value.
							preferenceManager.updateVirtualStableAuthenticationInformation(loginResult.getUserName(), loginResult.getToken());
							String token  = preferenceManager.getVirtualStableAuthenticationToken();

							// Without a stored registration id no token call is made and the
							// screen closes at once.
							if(preferenceManager.hasRegisterId()){
								// Coming from horse details, the screen closes right away and
								// requestType stays LOGININ, so an "OK" token reply is ignored by
								// the LOGININ branch. On any other path requestType becomes
								// SET_TOKEN, so that reply opens the notifications screen.
								if(preferenceManager.getNavigationFrom().equalsIgnoreCase("horsedetails") && !result.equals("OK")){
									Objects.requireNonNull(this.getActivity()).getSupportFragmentManager().popBackStack();
								}else{
									requestType = loginSettokenRequestType.SET_TOKEN;
								}
								String regId = preferenceManager.getRegisterId();
								// Sent on both paths above with the saved auth token and the
								// registration id; execute takes no arguments for this request.
								new GCMAsyncTask<>(this.mContext, token, showDialogPress,
										LoginVirtualStableActivity.SET_TOKEN, mServerResponse, regId
								).execute();
							}else{
								Objects.requireNonNull(this.getActivity()).getSupportFragmentManager().popBackStack();
							}

						}else{
							tvLoginMessage.setText(R.string.login_error_invalid);
						}
					}
					break;
				case SET_TOKEN:
					// The SET_TOKEN reply is read as a String, and any other type fails the cast.
					String resultSetToken = (String) result;
					Log.v("settoken is",resultSetToken);
					// Only a case-insensitive "OK" pops this screen and opens
					// NotificationsFragment with the same type parameter; any other reply is only
					// logged.
					if(resultSetToken.equalsIgnoreCase("OK")){
						getActivity().getSupportFragmentManager().popBackStack();
						TopFragmentActivity.navigateChildTo(new NotificationsFragment<T>());
					}
					break;
				default:
					break;
			}
		}else{
			// A null reply of either kind shows this toast, whatever requestType holds.
			Toast.makeText(this.getActivity(), "server response is null" , Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Values requestType can hold, matching the LOGININ and SET_TOKEN request strings.
	 */
	public enum loginSettokenRequestType { LOGININ, SET_TOKEN }
}
