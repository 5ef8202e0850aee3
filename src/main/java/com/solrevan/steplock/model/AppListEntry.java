/*
 * Holds an installed app's label, package name and icon for the picker; compareTo orders by label
 * with String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
 */
package com.solrevan.steplock.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the picker. Entries sort by name.
 */
public class AppListEntry implements Comparable<AppListEntry> {
    String name;
    String packageName;
    Drawable icon;

    public AppListEntry(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int compareTo(AppListEntry other) {
        return name.compareTo(other.name);
    }
}
