/*
 * Returns the versionName of the package that holds MainActivity, which is the context's own
 * package. Returns "0.0.1" when the package manager cannot find that package.
 */
package com.valrilix.cashier.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valrilix.cashier.android.MainActivity;

public class ApplicationVersion {

  public static String getApplicationVersion(Context applicationContext) {
    try {
      ComponentName comp = new ComponentName(applicationContext, MainActivity.class.getName());
      PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "0.0.1";
    }

  }

}
