package com.fentara.oneweekgame002;
// SKELETON: replaced by the real class (signatures only, to let the tree compile meanwhile)
import android.preference.PreferenceActivity;
public class PreferencesActivity extends PreferenceActivity {
}
