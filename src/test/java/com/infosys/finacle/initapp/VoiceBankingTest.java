/*
 * Checks what the manifest's Application class has done once Robolectric has created it: it writes
 * the translation API and app language into the Voice_Banking preferences and copies a non-empty
 * appconfig.json into the files directory. It also sets the locale on the resource configuration
 * and in the static session fields, and stores the application as the static context.
 */
package com.infosys.finacle.initapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.infosys.finacle.voicebanking.CLientUtility.MBaasParamUtilityCreate;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application class named in the manifest, as Android creates it at start. */
@RunWith(RobolectricTestRunner.class)
public class VoiceBankingTest {

	@Test
	public void startStoresTheBundledConfigurationAndSetsTheLocale() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof VoiceBanking);
		assertEquals("MICROSOFT", app.getSharedPreferences("Voice_Banking", Context.MODE_PRIVATE).getString("translationAPI", null));
		assertEquals("en", app.getSharedPreferences("Voice_Banking", Context.MODE_PRIVATE).getString("appLanguage", null));
		assertTrue(new File(app.getFilesDir(), "appconfig.json").length() > 0);
		assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
		assertEquals("en", MBaasParamUtilityCreate.LOCALE);
		assertEquals(app, MBaasParamUtilityCreate.appcontext);
	}
}
