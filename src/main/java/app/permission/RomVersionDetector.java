/*
 * Works out the MIUI version name once, at class load, and stores it lowercased in
 * miuiVersionName, or null when it cannot be read. Below API 26 it first loads build.prop from the
 * system root directory into a Properties set; for each key it then falls back to the hidden
 * SystemProperties.get, called by reflection.
 */
package app.permission;

import android.os.Build;
import android.os.Environment;

import util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

public abstract class RomVersionDetector {
  public static final String miuiVersionName;
  
  static {
    String versionName = null;
    Build.BRAND.toLowerCase();
    Properties properties = new Properties();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      FileInputStream fileInputStream = null;
      try {
        fileInputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        properties.load(fileInputStream);
      } catch (Exception exception) {
        exception.printStackTrace();
      } finally {
        AppUtils.closeQuietly(fileInputStream);
      }
    } 
    try {
      // The reflective lookup runs first, so if it fails the outer catch leaves versionName null
      // even when build.prop held the value.
      Method method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[] { String.class });
      String miuiProperty = properties.getProperty("ro.miui.ui.version.name");
      if (miuiProperty == null)
        try {
          miuiProperty = (String)method.invoke(null, new Object[] { "ro.miui.ui.version.name" });
        } catch (Exception exception) {
          // 读取失败时保持为空
        }  
      // E.g. a value "V12" is stored as "v12".
      if (miuiProperty != null)
        versionName = miuiProperty.toLowerCase(); 
      String displayId = properties.getProperty("ro.build.display.id");
      if (displayId == null)
        try {
          displayId = (String)method.invoke(null, new Object[] { "ro.build.display.id" });
        } catch (Exception exception) {
          // 读取失败时保持为空
        }  
      if (displayId != null)
        displayId.toLowerCase(); 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
    miuiVersionName = versionName;
  }
}
