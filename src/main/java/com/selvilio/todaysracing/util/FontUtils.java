/*
 * Maps style names to Roboto font asset paths and loads a Typeface from the app's assets for a
 * given path.
 */
package com.selvilio.todaysracing.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

	public static final String BOLD = "fonts/Roboto-Bold.ttf";
	public static final String LIGHT = "fonts/Roboto-Light.ttf";
	public static final String MEDIUM = "fonts/Roboto-Medium.ttf";
	public static final String NORMAL = "fonts/Roboto-Condensed.ttf";
	public static final String REGULAR = "fonts/Roboto-Regular.ttf";
	public static final String THIN = "fonts/Roboto-Thin.ttf";


	/**
	 * Creates a new Typeface on every call; createFromAsset throws if the path is not found in the
	 * assets.
	 */
	public static Typeface getFontType(Context context, String typeFaceName){
		return Typeface.createFromAsset(context.getAssets(), typeFaceName);
	}

}
