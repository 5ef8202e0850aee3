/*
 * Turns installed package names into display data through the PackageManager: an icon or a label
 * for one package, or a filtered, sorted list of entries for every installed package. The
 * single-package lookups catch a missing package and return a fallback instead of throwing. The
 * full listing asks PreferenceUtils whether system apps should be included.
 */
package com.solrevan.steplock.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.solrevan.steplock.R;
import com.solrevan.steplock.model.AppListEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackageInfoUtils {

    //Tag for logcat
    private static String TAG = "PackageInfoUtils";

    /**
     * Looks up the package's ApplicationInfo and asks the PackageManager for its icon. If the
     * package is not installed, it logs a warning and returns this app's own launcher icon, so
     * callers still get a drawable to show.
     */
    public static Drawable getAppIconFromPackageName(Context context, String packageName) {

        PackageManager packageManager = context.getPackageManager();
        Drawable icon;
        try {
            icon = packageManager.getApplicationIcon(
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.w(TAG, "[UTIL] Failed to get app icon from " + packageName);
            icon = context.getResources().getDrawable(R.mipmap.ic_launcher);
        }
        return icon;
    }

    /**
     * Uses the same lookup as the icon method but returns the user-visible label. An unknown
     * package gives the fixed text "SomethingWrong" instead of null or an exception.
     */
    public static String getAppNameFromPackageName(Context context, String packageName) {

        PackageManager packageManager = context.getPackageManager();
        String name;
        try {
            name = packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.w(TAG, "[UTIL] Failed to get app name from " + packageName);
            name = "SomethingWrong";
        }
        return name;
    }

    /**
     * Builds one AppListEntry (label, package name, icon) for each installed package that passes
     * the filter below.
     */
    public static List<AppListEntry> getAllApplications(Context context) {

        PackageManager packageManager = context.getPackageManager();
        List applicationList = packageManager.getInstalledPackages(0);

        List appList = new ArrayList();

        for (Object n : applicationList) {

            // A package is kept only if it is not this app itself. The system-app check tests the
            // FLAG_SYSTEM bit, so a system app passes only when the show-system setting is on.
            // That setting is read again for every package.
            PackageInfo packageInfo = (PackageInfo) n;

            // Skip apps without versionName, and check if we need to show system apps or not
            if (packageInfo.versionName != null &&
                    (PreferenceUtils.areSystemAppsVisible(context) ||
                            (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) &&
                    !packageInfo.packageName.equals(context.getPackageName())) {
                appList.add(new AppListEntry(
                        packageInfo.applicationInfo.loadLabel(packageManager).toString(),
                        packageInfo.packageName,
                        packageInfo.applicationInfo.loadIcon(packageManager)));
                // Collections.sort uses AppListEntry's natural ordering, so AppListEntry must be
                // Comparable or this call throws ClassCastException.
                Collections.sort(appList);
            }
        }
        return appList;
    }

}
