package com.bradano.crackglasseffect;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher does and writes its first screen to
 * target/screens/home.png. Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> cls = Class.forName(launch.getComponent().getClassName());
        Activity home = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), launch).setup().get();
        Ui.idleUntil(() -> true);
        Ui.screen(home, "home");
        System.out.println("Started " + home.getClass().getName() + "; its screen is target/screens/home.png");
    }
}
