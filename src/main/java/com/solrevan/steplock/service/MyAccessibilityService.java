/*
 * Forwards each window change that the accessibility framework reports to StepCounterService.
 * onServiceConnected limits events to window-state and window-list changes, and
 * onAccessibilityEvent logs each one and rebroadcasts its package name over LocalBroadcastManager
 * under the action that StepCounterService's Receiver listens for.
 */
package com.solrevan.steplock.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyAccessibilityService extends AccessibilityService {
    static final String TAG = "RecorderService";

    @Override
    public void onCreate() {
        Log.d("LEON", "[SERVICE] Creating the MyAccessibilityService");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("LEON", "[SERVICE] Destroying the MyAccessibilityService");
        super.onDestroy();
    }

    /**
     * Turns the event type into a label used only in the log line; any other type logs as default.
     */
    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                return "TYPE_WINDOWS_CHANGED";
            default:
                return "default";
        }
    }
    /**
     * Joins the event's text pieces with no separator, for logging.
     */
    private String getEventText(AccessibilityEvent event) {
        StringBuilder sb = new StringBuilder();
        for (CharSequence s : event.getText()) {
            sb.append(s);
        }
        return sb.toString();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.v(TAG, String.format(
                "onAccessibilityEvent: [type] %s [class] %s [package] %s [time] %s [text] %s",
                getEventType(event), event.getClassName(), event.getPackageName(),
                event.getEventTime(), getEventText(event)));

        Intent i = new Intent();
        // The action string must match the IntentFilter registered in StepCounterService, or no
        // block check runs.
        i.setAction("com.solrevan.steplock.receiveEvent");
        // The package can be null for some window events, and the receiving side returns early in
        // that case.
        i.putExtra("package", event.getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    public void onInterrupt() {
        Log.v(TAG, "onInterrupt");
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        Log.v(TAG, "onServiceConnected");

        // Set the type of events that this service wants to listen to.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // setServiceInfo replaces the configuration at runtime, so these two event types are what
        // onAccessibilityEvent receives from then on.
        info.flags = AccessibilityServiceInfo.DEFAULT;
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOWS_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        this.setServiceInfo(info);
    }
}
