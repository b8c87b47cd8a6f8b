/*
 * Checks the Language picker. A choice is saved as the language preference and applied both to
 * Locale.getDefault() and to the activity's configuration, and the className preference decides
 * which screen opens next. Because the picker changes the JVM default locale, each test instance
 * saves the device locale and puts it back afterwards.
 */
package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.SignUpPassenger.SignUp;
import com.dorlabex.sd.passenger.activities.MainActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class LanguageTest extends AppTest {
    private final Locale device = Locale.getDefault();

    @After
    public void deviceLocale() {
        Locale.setDefault(device);
    }

    @Test
    public void choiceIsStoredAppliedAndRoutedByCaller() {
        // "Splash" as the caller leads to SignUp, while "MainActivity" below leads back to
        // MainActivity.
        pref("className", "Splash");
        Language language = start(Language.class);
        language.findViewById(R.id.arabic).performClick();
        assertEquals("ar", pref("language"));
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals("ar", language.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(SignUp.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());

        pref("className", "MainActivity");
        Language again = start(Language.class);
        again.findViewById(R.id.english).performClick();
        assertEquals("en", pref("language"));
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
