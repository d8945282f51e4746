package com.valvivo.loveread.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushConsts;
import com.valvivo.loveread.util.UtilsLog;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the push SDK's messages: the payload (UTF-8 JSON of bean.Message) goes to every
 * resumed handler in ehList, mNewNum counts it, and AppEvent 20 makes home fetch new messages.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";

    /** Receives each push message on the main thread (MainActivity while it is resumed). */
    public interface EventHandler {
        void onMessage(com.valvivo.loveread.bean.Message message);
    }

    public static List<EventHandler> ehList = new ArrayList<EventHandler>();

    /** Push messages since MainActivity last reset it. */
    public static int mNewNum = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PushConsts.ACTION_MESSAGE.equals(intent.getAction())) {
            return;
        }
        byte[] payload = intent.getByteArrayExtra(PushConsts.KEY_PAYLOAD);
        if (payload == null) {
            return;
        }
        String json = new String(payload, StandardCharsets.UTF_8);
        UtilsLog.i(TAG, "push payload: " + json);
        com.valvivo.loveread.bean.Message message;
        try {
            message = new Gson().fromJson(json, com.valvivo.loveread.bean.Message.class);
        } catch (JsonSyntaxException e) {
            UtilsLog.e(TAG, "bad push payload: " + e);
            return;
        }
        if (message == null) {
            return;
        }

        mNewNum++;
        for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
            handler.onMessage(message);
        }
        EventBus.getDefault().post(new AppEvent(20));
    }
}
