// Stand-in for xUtils 2 (com.lidroid.xutils): ViewUtils fills @ViewInject fields with views found
// under a root view and binds @OnClick methods as click listeners. Only the fields and methods
// declared by the handler's own class are read. A field whose view is missing or of another type
// is left as it is, so one handler can be injected from several roots.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private ViewUtils() {
    }

    /** Injects an activity from its window's decor view (call after setContentView). */
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Injects the handler's views from the given root. */
    public static void inject(Object handler, View root) {
        Class<?> type = handler.getClass();
        for (Field field : type.getDeclaredFields()) {
            ViewInject vi = field.getAnnotation(ViewInject.class);
            if (vi == null) {
                continue;
            }
            View view = root.findViewById(vi.value());
            if (view != null && field.getType().isInstance(view)) {
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        for (Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(v -> click(handler, method, v));
                }
            }
        }
    }

    /** Calls the handler's method with the clicked view; what it throws is thrown on. */
    private static void click(Object handler, Method method, View v) {
        try {
            method.invoke(handler, v);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
