package com.valvivo.loveread.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.igexin.sdk.PushConsts;
import com.valvivo.loveread.bean.Message;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the push SDK's messages (manifest filter PushConsts.ACTION_MESSAGE): the payload
 * (UTF-8 JSON of bean.Message) goes to every handler in ehList, mNewNum counts it, and
 * AppEvent 20 makes home fetch new messages.
 */
public class PushReceiver extends BroadcastReceiver {

    /** Receives each push message on the main thread (MainActivity while it is resumed). */
    public interface EventHandler {
        void onMessage(Message message);
    }

    public static List<EventHandler> ehList = new ArrayList<EventHandler>();

    /** Push messages since MainActivity last reset it. */
    public static int mNewNum = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = new String(intent.getByteArrayExtra(PushConsts.KEY_PAYLOAD), StandardCharsets.UTF_8);
        Message message = new Gson().fromJson(json, Message.class);
        mNewNum++;
        for (EventHandler handler : ehList) {
            handler.onMessage(message);
        }
        EventBus.getDefault().post(new AppEvent(20));
    }
}
