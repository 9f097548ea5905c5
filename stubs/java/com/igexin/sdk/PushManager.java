/*
 * Stand-in for GeTui's PushManager (a push service, not rebuilt): initialize() gives this install
 * a client id, and deliverMessage() lets a run hand a message to the registered intent service,
 * which gets it while push is on.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> intentService;
    private boolean pushOn = true;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
    }

    public void initialize(Context context, Class<?> pushService) {
        if (prefs(context).getString("cid", null) == null) {
            prefs(context).edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
        String cid = getClientid(context);
        if (cid != null) {
            context.startService(new Intent(context, service).putExtra(GTIntentService.EXTRA_CLIENT_ID, cid));
        }
    }

    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    /** Returns whether the message went to the intent service. */
    public boolean deliverMessage(Context context, byte[] payload) {
        if (!pushOn || intentService == null) return false;
        context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        return true;
    }
}
