/*
 * Fetches the race-of-the-day string off the UI thread through the inherited delegate, then on the
 * UI thread hands any non-null result to the optional ServerResponse callback before the parent's
 * post-execute handling runs.
 */
package com.selvilio.todaysracing.task;

import android.content.Context;

import com.selvilio.todaysracing.exception.HttpException;
import com.selvilio.todaysracing.service.ServerResponse;

import java.io.IOException;

public class RaceOfTheDayAsyncTask extends GetAsyncTask<String>{
	private ServerResponse<String> mServerResponse;
    
    
	public RaceOfTheDayAsyncTask(Context context,ServerResponse<String> serverResponse, boolean showProgressDialog) {
		super(context, "RaceOfTheDayAsyncTask.Task", showProgressDialog);
		mServerResponse = serverResponse;
	}

	@Override
	protected String doInBackground(Object... params) {
		try {
			return getDelegate().getRodDateTrack();
		} catch (IOException | HttpException e) {
			e.printStackTrace();
			return null;
		} 
		
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result means the fetch in doInBackground failed, so the callback is skipped but
		// the parent's onPostExecute still runs.
		if (result == null) {
			super.onPostExecute(result);
			return;
		}

		try {
			
			if (mServerResponse != null){
				mServerResponse.serverResponse(result);
			}		
		} catch (Exception e) {
			onException("Error parsing news list json", e);
		} finally {
			super.onPostExecute(result);
		}
	}
}
