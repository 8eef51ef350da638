package com.zenleren.lagu_blackpink_bts_lengkap_offline;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Preference fragment whose onCreatePreferences override has an empty body, so calling it does
 * nothing.
 */
public class AndromoPreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
}
