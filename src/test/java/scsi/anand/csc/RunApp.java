/*
 * Opens the launcher screen once for a manual run and prints its labels, spinner rows and open
 * dialogs. It also supplies the open, idleUntil and rows helpers that GetDetailTest imports
 * statically.
 */
package scsi.anand.csc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, not a test: opens the launcher activity in Robolectric with the identity extras
 * given as -Duserid= -Dname= -Ddesignation= -Dmobileno= -Dpolicestation= -Ddistrict=, lets the
 * lists load from the server at SettingsURL and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * Positions matter: open assigns its i-th value to EXTRAS[i]. For example, open("7", "R.
     * Patil") sets userid=7 and name=R. Patil, and more than six values run past the array.
     */
    static final String[] EXTRAS = {"userid", "name", "designation", "mobileno", "policestation", "district"};

    @Test
    public void start() throws Exception {
        String[] values = new String[EXTRAS.length];
        // An unset property is sent as an empty string, not left out.
        for (int i = 0; i < values.length; i++) values[i] = System.getProperty(EXTRAS[i], "");
        GetDetail screen = open(values);
        // Fails with "timed out" after ten seconds if either load never sets its adapter.
        idleUntil(() -> screen.policeStationAdapter != null && screen.crimeTypeAdapter != null);
        System.out.println(screen.txtName.getText() + "\n" + screen.txtGPS.getText());
        System.out.println("Police station: " + rows(screen.sprPlst));
        System.out.println("Crime part: " + rows(screen.sprCrimePart));
        System.out.println("Crime head: " + rows(screen.sprCrimeType));
        System.out.println("Crime sub head: " + rows(screen.sprSubType));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Alerts that have already been dismissed are skipped.
            if (d.isShowing() && d instanceof AlertDialog) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) d).getTitle());
            }
        }
    }

    /** Opens the app's launcher activity as the launcher does, with the six identity extras. */
    static GetDetail open(String... values) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launcher entry, so the cast to GetDetail
        // fails if another activity becomes the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int i = 0; i < values.length; i++) launch.putExtra(EXTRAS[i], values[i]);
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so the screen is visible
        // before it is returned.
        return (GetDetail) Robolectric.buildActivity(main, launch).setup().get();
    }

    /** Runs the main looper until done holds, ten seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before any idling, so a condition that already holds returns at
        // once. Each round advances the looper 20 ms and sleeps 5 ms of real time so background
        // results can be posted. The deadline is wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static List<String> rows(Spinner spinner) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each row is inflated fresh by the adapter, with no recycled view, and read from its
            // text view.
            TextView row = spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.txtspnr);
            rows.add(row.getText().toString());
        }
        return rows;
    }
}
