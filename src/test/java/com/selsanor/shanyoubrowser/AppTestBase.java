package com.selsanor.shanyoubrowser;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;

import app.adblock.AdBlockEngine;
import app.browser.TaggedWrapper;
import app.permission.PermissionRequestManager;
import app.theme.NightModeManager;

/**
 * Each test gets a new application; the app's process-wide singletons start empty again.
 */
public abstract class AppTestBase {
    @Before
    public void resetSingletons() {
        TaggedWrapper.instance = null;
        NightModeManager.instance = null;
        PermissionRequestManager.instance = null;
        AdBlockEngine.instance = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
