/*
 * Launches the app from SplashActivity with no account signed in, follows it to LoginActivity,
 * prints the texts the login window shows and saves a PNG of it to target/launch-screen.png. The
 * NATIVE graphics mode lets the views draw real pixels into the bitmap.
 */
package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valvivo.loveread.activity.LoginActivity;
import com.valvivo.loveread.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the replacement server, launches the app as the
 * launcher does, prints what the first screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAppTest {

    @Test
    public void launchWithoutAccountShowsSignIn() throws Exception {
        TestSupport.setUp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the login screen and finishes itself; that intent is reused to build
        // LoginActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        View root = login.getWindow().getDecorView();
        String texts = TestSupport.texts(root);
        System.out.println("First screen (" + login.getClass().getSimpleName() + "):\n" + texts);
        assertTrue(texts, texts.contains("登录"));

        // The bitmap takes the laid-out window's size, which visible() has given a non-zero width
        // and height.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder has to exist when
        // the test runs.
        try (FileOutputStream out = new FileOutputStream("target/launch-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launch-screen.png");
    }
}
