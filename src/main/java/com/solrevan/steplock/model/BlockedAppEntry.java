/*
 * Holds one app-blocking rule: a package name, the step goal that unlocks it, and a
 * seven-character day mask in which '1' marks an active weekday. Helpers read that mask and turn a
 * step count into progress toward the goal.
 */
package com.solrevan.steplock.model;

public class BlockedAppEntry {
    long id;
    String packageName;
    int steps;
    String days;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * Needs at least seven characters in days; a position becomes true only when its character is
     * '1'.
     */
    public boolean[] getDaysAsBooleanArray() {
        boolean[] bDays = new boolean[7];
        for (int c = 0; c < 7; c++) {
                bDays[c] = Character.toString(days.charAt(c)).equals("1") ? true : false;
        }
        return bDays;
    }

    /**
     * dayIndex counts from 0, and a character whose numeric value is 1 marks the day active.
     */
    public boolean isDayActive(int dayIndex) {
        return Character.getNumericValue(days.charAt(dayIndex)) == 1 ? true : false;
    }

    public int getProgressPercentage(int currentSteps) {
        if(currentSteps == 0) return 0;
        if(currentSteps < steps) {
            // The integer division truncates before Math.round sees it, so 2500 steps of a 6000
            // goal gives 41.
            return Math.round((currentSteps * 100) / steps);
        } else {
            return 100;
        }
    }

    public BlockedAppEntry(long id, String packageName, int steps, String days) {
        this.id = id;
        this.packageName = packageName;
        this.steps = steps;
        this.days = days;
    }
}
