package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvivo.loveread.fragment.AtsHomeFragement;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;
import com.valvivo.loveread.receive.PushReceiver;
import com.valvivo.loveread.service.ContactsService;
import com.valvivo.loveread.stubserver.StubServer;
import com.valvivo.loveread.util.SharedPreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: a fresh replacement server, sign-in as a user does, waiting for answers. */
public final class TestSupport {

    private static HttpServer server;

    private TestSupport() {
    }

    /** Starts a fresh replacement server (fresh sample data), points the app at it, clears static state. */
    public static void setUp() {
        if (server != null) {
            server.stop(0);
        }
        startServer();
        ContactsService.isDoGeting = false;
        ContactsService.isGetContact = false;
        PushReceiver.ehList.clear();
        PushReceiver.mNewNum = 0;
        // A home fetch left running by an earlier test would block every later one.
        AtsHomeFragement.getNewFlag = 0;
        try {
            // Subscribers of earlier tests' activities must not receive this test's events.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void startServer() {
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Starts the server again, fresh (every sample message new again), and signs the account in there. */
    public static void restartServer(String account, String password) {
        if (server != null) {
            server.stop(0);
        }
        startServer();
        assertEquals(0, call(l -> AppServer.getInstance().login(account, password, l))[0]);
    }

    /** Stops the server, as when the machine is offline. */
    public static void stopServer() {
        server.stop(0);
        server = null;
    }

    /** Runs the main looper until the condition holds: the server's answers arrive from worker threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls a server method and waits for its answer: {code, message, data}. */
    public static Object[] call(java.util.function.Consumer<OnAppRequestListener> request) {
        final Object[] answer = new Object[3];
        final boolean[] done = new boolean[1];
        request.accept(new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object data) {
                answer[0] = code;
                answer[1] = message;
                answer[2] = data;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return answer;
    }

    /** Signs in as LoginActivity does and loads the account's data as ContactsService does. */
    public static void signIn(String account, String password) {
        Object[] answer = call(l -> AppServer.getInstance().login(account, password, l));
        assertEquals("login: " + answer[1], 0, answer[0]);
        SharedPreferencesHelper.getInstance(AppContext.getInstance()).setInt("islogin", 1);
        runContactsService();
    }

    /** Runs ContactsService as the system would and waits until it has loaded the account's data. */
    public static void runContactsService() {
        Intent intent = new Intent(AppContext.getInstance(), ContactsService.class).putExtra("needPost", true);
        Robolectric.buildService(ContactsService.class, intent).create().startCommand(0, 1);
        waitFor(() -> ContactsService.isGetContact || !ContactsService.isDoGeting);
    }

    /** The texts of the visible TextViews under a view, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
