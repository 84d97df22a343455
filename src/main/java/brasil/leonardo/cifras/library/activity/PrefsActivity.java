/*
 * Shows a settings screen built from the preferences XML resource. addPreferencesFromResource is
 * deprecated on this class, which is why the warning is suppressed.
 */
package brasil.leonardo.cifras.library.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import brasil.leonardo.cifras.library.R;

/**
 * The settings screen; BaseActivity reads what it stores.
 */
public class PrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
