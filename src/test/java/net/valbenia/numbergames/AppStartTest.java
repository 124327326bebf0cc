/*
 * Checks the real start path under Robolectric. The test asks the package manager for the launch
 * intent and builds that activity through setup. It then checks the application object and walks
 * the view tree, printing every visible non-empty text. Finally it checks that the printed screen
 * contains the word Standard.
 */
package net.valbenia.numbergames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the launcher activity that the manifest names, in the
 * application class that it names. README's start command runs this and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsHomeScreenInMyApp() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Resolving the activity from the launch intent, rather than naming MainActivity, makes
        // the test fail if the launcher entry moves.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(home.getApplication() instanceof MyApp);
        assertEquals(MainActivity.class, home.getClass());
        StringBuilder screen = new StringBuilder();
        describe(home.getWindow().getDecorView(), screen);
        System.out.println("Home screen of " + home.getClass().getSimpleName() + ":\n" + screen);
        assertTrue(screen.toString().contains("Standard"));
    }

    private static void describe(View view, StringBuilder screen) {
        // A view that is not visible skips its whole subtree, so texts inside hidden layouts never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels print as well; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
