// Stand-in for the Places SDK's AutocompleteActivity: only its result code for a failed search (the screen itself
// is not provided).
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;
}
