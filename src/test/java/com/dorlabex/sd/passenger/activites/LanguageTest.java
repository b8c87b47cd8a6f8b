package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void arabicFromTheSplashRouteStoresAndAppliesItThenOpensSignUp() {
        pref("className", "Splash");
        Language language = start(Language.class);
        language.findViewById(R.id.arabic).performClick();
        assertEquals("ar", pref("language"));
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals("ar", language.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(SignUp.class.getName(), startedBy(language));
        assertTrue(language.isFinishing());
    }

    @Test
    public void englishFromMainActivityReturnsThere() {
        Locale.setDefault(new Locale("ar"));
        pref("className", "MainActivity");
        Language language = start(Language.class);
        language.findViewById(R.id.english).performClick();
        assertEquals("en", pref("language"));
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals(MainActivity.class.getName(), startedBy(language));
    }
}
