/*
 * Loads and saves the user's four notification choices, early entries, final entries, race day and
 * results, as Y/N flags. When the view is created, it reads the virtual stable auth token from
 * PreferenceManager and starts a GET_NOTIFICATION NotificationAsyncTask. The Save button starts a
 * SET_NOTIFICATION task with the current check box states. The fragment is its own ServerResponse,
 * and requestType, set just before each task starts, tells serverResponse whether the reply is the
 * JSON flag row or a save status string.
 */
package com.selvilio.todaysracing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.selvilio.todaysracing.BaseFragment;
import com.selvilio.todaysracing.MainMenuListFragment;
import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.domain.PreferenceManager;
import com.selvilio.todaysracing.service.ServerResponse;
import com.selvilio.todaysracing.task.NotificationAsyncTask;
import com.selvilio.todaysracing.util.Constants;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsFragment<T> extends BaseFragment implements View.OnClickListener, ServerResponse<T> {

	private CheckBox check_earlyEntries;
	private CheckBox check_finalEntries;
	private CheckBox check_raceDay;
	private CheckBox check_results;
	private Button btn_Save;
	public static final String GET_NOTIFICATION= "get-notifictions";
	public static final String SET_NOTIFICATION= "set-notifictions";
	public static final String SET_TOKEN= "set-token";
	public static final String EXIST_TOKEN= "exist-token";
	private boolean showProgressDialog;
	private NotificationRequestType requestType = NotificationRequestType.GET_NOTIFICATION;
	/**
	 * Read in onViewCreated and reused by the save request, so a save sends the token that was
	 * stored when the screen opened.
	 */
	String token =null;
	private ServerResponse<T> mServerResponse;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.notification,null);

		this.check_earlyEntries = view.findViewById(R.id.chk_earlyentries);
		this.check_finalEntries = view.findViewById(R.id.chk_finalentries);
		this.check_raceDay = view.findViewById(R.id.chk_raceday);
		this.check_results = view.findViewById(R.id.chk_results);
		this.btn_Save = view.findViewById(R.id.btn_save);
		this.showProgressDialog = true;
		// Only the Save button uses this fragment as its click listener, so onClick does not check
		// the view id.
		this.mServerResponse = this;
		this.btn_Save.setOnClickListener(this);

		return view;
	}

	@Override
	public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		TopFragmentActivity.setHeaders(this);

		// Set before the task starts so the reply is read as JSON flag data.
		this.requestType = NotificationRequestType.GET_NOTIFICATION;
		PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());
		this.token  = preferenceManager.getVirtualStableAuthenticationToken();
		new NotificationAsyncTask<>(this.getActivity(), this.token, this.showProgressDialog,
				GET_NOTIFICATION, this.mServerResponse).execute();
	}

	@Override
	public int getTitle() {
		return R.string.notification_details;
	}

	@Override
	public String getStringTitle() {
		return null;
	}

	@Override
	public String getSubTitle() {
		return null;
	}

	@Override
	public int getNavImage() {
		return R.drawable.menu_selector;
	}

	@Override
	public String getScreenName() {return "Notification/screen";}

	@Override
	public void onClick(View v) {

		// Each box becomes "Y" or "N", and the four flags are passed in this fixed order: early
		// entries, final entries, race day, results.
		String earlyEntriesFlag  = this.check_earlyEntries.isChecked() ? "Y" : "N";
		String finalEntriesFlag  = this.check_finalEntries.isChecked() ? "Y" : "N";
		String raceDayFlag       = this.check_raceDay.isChecked() ? "Y" : "N";
		String resultsFlag       = this.check_results.isChecked() ? "Y" : "N";


		// Switched before the task starts so the reply is read as a status string.
		this.requestType = NotificationRequestType.SET_NOTIFICATION;
		new NotificationAsyncTask<>(this.getActivity(), this.token, this.showProgressDialog, SET_NOTIFICATION,
				this.mServerResponse).execute(earlyEntriesFlag,finalEntriesFlag,raceDayFlag,resultsFlag);
	}

	@Override
	public void serverResponse(T result) {
		// A null reply is ignored and no message is shown.
		if (result != null) {
			switch (this.requestType) {
				case GET_NOTIFICATION:
					// The cast sits outside the try, so the GET reply must be a JSONObject with a
					// "DATA" array of flag rows.
					JSONObject json = (JSONObject) result;
					try {
						JSONArray dataArray = json.getJSONArray("DATA");
						for (int i = 0; i < dataArray.length(); i++) {
							// Every pass reads the row at index 0, so only the first row sets the
							// boxes. Column 0 is read as an int, and columns 1 to 4 hold the
							// flags: a case-insensitive "Y" checks a box and any other value
							// clears it. Example: row [12, "Y", "n", "y", "N"] checks early
							// entries and race day and clears final entries and results.
							JSONArray flagsRow = dataArray.getJSONArray(0);
							for (int j = 0; j < flagsRow.length(); j++){
								if(j == 0){
									flagsRow.getInt(j);
								} else if (j == 1){
									if(flagsRow.getString(j).equalsIgnoreCase("Y")){
										check_earlyEntries.setChecked(true);
									}else{
										check_earlyEntries.setChecked(false);
									}

								} else if (j == 2){
									if(flagsRow.getString(j).equalsIgnoreCase("Y")){
										check_finalEntries.setChecked(true);
									}else{
										check_finalEntries.setChecked(false);
									}
								} else if(j == 3){
									if(flagsRow.getString(j).equalsIgnoreCase("Y")){
										check_raceDay.setChecked(true);
									}else{
										check_raceDay.setChecked(false);
									}
								} else if(j == 4){
									if(flagsRow.getString(j).equalsIgnoreCase("Y")){
										check_results.setChecked(true);
									}else{
										check_results.setChecked(false);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// to manage selected line item in menu
					TopFragmentActivity.setMenuSelectedPos(Constants.NOTIFICATIONS);
					// Sends MainMenuListFragment.LOGIN_ACTION as a local broadcast; requireNonNull
					// throws if the fragment is detached.
					Intent i = new Intent(MainMenuListFragment.LOGIN_ACTION);
					LocalBroadcastManager.getInstance(Objects.requireNonNull(this.getActivity())).sendBroadcast(i);
					break;
				case SET_NOTIFICATION:
					String resultStr = (String) result;
					// A case-insensitive "OK" shows the saved message, and any other string shows
					// the not-saved message.
					if(resultStr.equalsIgnoreCase("OK")) {
						Toast.makeText(this.getActivity(), this.getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this.getActivity(), this.getResources().getString(R.string.not_saved), Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	}

	/**
	 * Values requestType can hold; serverResponse has cases for GET_NOTIFICATION and
	 * SET_NOTIFICATION, and any other value does nothing there.
	 */
	public enum NotificationRequestType {
		SET_NOTIFICATION, GET_NOTIFICATION, EXIST_TOKEN, SET_TOKEN
	}
}
