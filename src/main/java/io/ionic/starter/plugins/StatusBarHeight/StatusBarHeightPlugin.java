/*
 * Reports to the Capacitor JavaScript side the status bar's top inset in density-independent
 * pixels, read from the activity's content view window insets. The reported height is 0 when the
 * view or its insets are unavailable.
 */
package io.ionic.starter.plugins.StatusBarHeight;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript code looks up the plugin by this registered name.
 */
@CapacitorPlugin(name = "StatusBarHeight")
public class StatusBarHeightPlugin extends Plugin {

    @PluginMethod
    public void getStatusBarHeight(PluginCall call) {
        try {
            // Get the root view of the activity
            View rootView = getBridge().getActivity().findViewById(android.R.id.content);
            // Stays 0 if the content view or its insets are null, such as when the view is not yet
            // attached.
            float heightDp = 0;
            
            if (rootView != null) {
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
                if (insets != null) {
                    Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    // Convert from pixels to DP
                    float density = getBridge().getActivity().getResources().getDisplayMetrics().density;
                    // For example, a 72 px inset at density 3.0 gives 24 dp.
                    heightDp = statusBars.top / density;
                }
            }
            
            JSONObject resultJson = new JSONObject();
            resultJson.put("height", heightDp);
            
            JSObject result = JSObject.fromJSONObject(resultJson);
            call.resolve(result);
        } catch (JSONException e) {
            // Failures while building the JSON result get their own message, and any other
            // exception falls to the general handler.
            call.reject("Error creating response", e);
        } catch (Exception e) {
            call.reject("Error getting status bar height", e);
        }
    }
}
