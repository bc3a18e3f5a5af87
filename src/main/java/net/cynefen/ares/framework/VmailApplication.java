/*
 * Abstract Application base that exposes the running instance through a static accessor and keeps
 * static file-chooser request codes and callbacks shared across screens. Subclasses report
 * readiness through initedComplete.
 */
package net.cynefen.ares.framework;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

public abstract class VmailApplication extends Application {

	/**
	 * Stays null until onCreate runs, so getInstance returns null if called earlier.
	 */
	protected static VmailApplication sInstance;

	public static final int REQUEST_SELECT_FILE = 191;
	public static final int FILECHOOSER_RESULTCODE = 192;
	public static ValueCallback<Uri> uploadUri;
	public static ValueCallback<Uri[]> uploadUris;


	/**
	 * @return this app instance
	 */
	public static VmailApplication getInstance() {
		return sInstance;
	}

	public abstract boolean initedComplete();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

	}


	public String getLanguage(Context context) {
		// Gives the locale's string form, a language code optionally followed by an underscore and
		// a country code.
		return context.getResources().getConfiguration().locale.toString();
	}
}
