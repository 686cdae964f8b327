/*
 * Robolectric tests launch the app's launcher screen through RunApp.open with fixed identity
 * extras, against a local CrimeServer on a free port. They check the name and GPS labels, the
 * three spinners filled from the server, the offline and GPS dialogs, the date picker and the
 * field checks made before MapsActivity opens. Clicks and selections post their work to the main
 * looper, so the helpers idle it afterwards, and idleUntil waits for the adapters that the
 * background loads set. Some tests reassign SettingsURL's shared static URLs and restore them in
 * finally blocks so that later tests see the real ones.
 */
package scsi.anand.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static scsi.anand.csc.RunApp.idleUntil;
import static scsi.anand.csc.RunApp.open;
import static scsi.anand.csc.RunApp.rows;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import crimeserver.CrimeServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetDetailTest {

    /** Robolectric's SDK 35 answers GPS off whatever is set; this answers from LocationManager. */
    @Implements(Settings.Secure.class)
    public static class ShadowGps extends ShadowSettings.ShadowSecure {
        @Implementation
        protected static boolean isLocationProviderEnabled(ContentResolver cr, String provider) {
            // Asks the application's LocationManager, so shadowOf(lm).setProviderEnabled decides
            // the answer. This takes effect only in tests annotated with @Config(shadows =
            // ShadowGps.class).
            return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class).isProviderEnabled(provider);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // An address already given with -Dcsc.server is kept. Otherwise port 0 lets the system
        // pick a free port. The property must be set before SettingsURL is initialized, because
        // BaseUrl reads it then.
        if (System.getProperty("csc.server") == null) {
            int port = CrimeServer.start(0).getAddress().getPort();
            System.setProperty("csc.server", "http://localhost:" + port + "/");
        }
    }

    static GetDetail openIn(String district) throws Exception {
        // The values map by position to userid, name, designation, mobileno, policestation and
        // district.
        return open("7", "R. Patil", "PSI", "9800000000", "Kothrud", district);
    }

    static GetDetail openLoaded(String district) throws Exception {
        GetDetail screen = openIn(district);
        // Waits until both the station load and the crime-type load have set their adapters,
        // failing after ten seconds.
        idleUntil(() -> screen.policeStationAdapter != null && screen.crimeTypeAdapter != null);
        return screen;
    }

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // One second of looper time lets the selection listener run, along with any work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void pickDate(GetDetail screen, Calendar day) {
        screen.edtCRDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming through the positive button lets the screen's own date callback write
        // edtCRDate.
        click(picker, Dialog.BUTTON_POSITIVE);
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects every alert shown so far with this title, in the order shown, including dismissed
     * ones, so index 1 can be a later screen's alert.
     */
    static List<AlertDialog> shownAlerts(String title) {
        List<AlertDialog> alerts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle())) alerts.add((AlertDialog) d);
        }
        return alerts;
    }

    /**
     * Each call takes the next started intent off the queue, so calls must follow the order the
     * activities were started in.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launcherShowsNameStationAndGpsStatus() throws Exception {
        GetDetail screen = openIn("Pune");
        assertEquals("R. Patil\n(Kothrud)", screen.txtName.getText().toString());
        // Without ShadowGps the label reads OFF whatever provider state is set.
        assertEquals("GPS Status is: OFF", screen.txtGPS.getText().toString());
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
    }

    @Test
    public void c2dMessageIsAPermissionTheAppDeclares() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The permission must be both defined by the app's own package and requested by it.
        assertEquals(app.getPackageName(), app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).packageName);
        String[] used = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(used).contains(Manifest.permission.C2D_MESSAGE));
    }

    @Test
    @Config(shadows = ShadowGps.class)
    public void gpsOffAsksToTurnItOnAndResumeRefreshesTheLabel() throws Exception {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS is set off before launch, so the screen should show a non-cancelable "Turn on GPS
        // Location" alert.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GetDetail screen = openIn("Pune");
        assertEquals("GPS Status is: OFF", screen.txtGPS.getText().toString());
        AlertDialog gps = shownAlerts("Turn on GPS Location").get(0);
        assertFalse(shadowOf(gps).isCancelable());
        click(gps, Dialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming re-reads the provider, so the label should now say ON.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertEquals("GPS Status is: ON", screen.txtGPS.getText().toString());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GetDetail other = openIn("Pune");
        // The second screen shows a second alert, hence index 1, and its negative button should
        // finish that screen.
        click(shownAlerts("Turn on GPS Location").get(1), Dialog.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void policeStationsOfTheDistrictLoadAndAPickKeepsItsId() throws Exception {
        GetDetail screen = openLoaded("Pune");
        // A "Select" row comes first at position 0, then the district's stations in the server's
        // order. Position 2 is Kothrud, whose id is 102.
        assertEquals(Arrays.asList("Select", "Shivajinagar", "Kothrud", "Hadapsar"), rows(screen.sprPlst));
        select(screen.sprPlst, 2);
        assertEquals("102", screen.selectedPlstId);
    }

    @Test
    public void pickingACrimeHeadLoadsItsSubHeadsAndAPickKeepsItsId() throws Exception {
        GetDetail screen = openLoaded("Pune");
        assertEquals(Arrays.asList("Select", "Murder", "Theft", "Robbery", "Cheating"), rows(screen.sprCrimeType));
        select(screen.sprCrimeType, 2);
        idleUntil(() -> screen.subTypeAdapter != null);
        assertEquals(Arrays.asList("Select", "House theft", "Vehicle theft", "Chain snatching"), rows(screen.sprSubType));
        Object theft = screen.subTypeAdapter;
        // Reselecting replaces subTypeAdapter, so the wait compares object identity; it is already
        // non-null from the first load.
        select(screen.sprCrimeType, 1);
        idleUntil(() -> screen.subTypeAdapter != theft);
        assertEquals(Arrays.asList("Select", "For gain", "Family dispute"), rows(screen.sprSubType));
        select(screen.sprSubType, 2);
        // Murder has id 1, and "Family dispute" at position 2 has id 12.
        assertEquals("1", screen.selectedTypeId);
        assertEquals("12", screen.selectedSubTypeId);
    }

    @Test
    public void answersWithNothingOrNoQueryOrFailedRequestsLeaveSelectAlone() throws Exception {
        // Pune's district filter does not apply here, so a district with no stations leaves only
        // Select. Cheating, at position 4, has no sub heads either.
        GetDetail noStations = openLoaded("Nowhere");
        assertEquals(Arrays.asList("Select"), rows(noStations.sprPlst));
        select(noStations.sprCrimeType, 4);
        idleUntil(() -> noStations.subTypeAdapter != null);
        assertEquals(Arrays.asList("Select"), rows(noStations.sprSubType));

        String plstUrl = SettingsURL.GetPlstUrl;
        // The station request now gets the crime-head answer, whose fields have other names, and
        // the list should still hold only Select.
        SettingsURL.GetPlstUrl = SettingsURL.GetTypeUrl;
        try {
            assertEquals(Arrays.asList("Select"), rows(openLoaded("Pune").sprPlst));
        } finally {
            SettingsURL.GetPlstUrl = plstUrl;
        }

        String typeUrl = SettingsURL.GetTypeUrl, subTypeUrl = SettingsURL.GetSubTypeUrl;
        // The server has no context for missing.php and answers 404, so JSONParser throws and both
        // lists should keep only Select.
        SettingsURL.GetTypeUrl = SettingsURL.GetSubTypeUrl = SettingsURL.BaseUrl + "missing.php";
        try {
            assertEquals(Arrays.asList("Select"), rows(openLoaded("Pune").sprCrimeType));
            // Only the type URL is restored, so heads load while the sub-head request still fails.
            SettingsURL.GetTypeUrl = typeUrl;
            GetDetail noSubHeads = openLoaded("Pune");
            select(noSubHeads.sprCrimeType, 1);
            idleUntil(() -> noSubHeads.subTypeAdapter != null);
            assertEquals(Arrays.asList("Select"), rows(noSubHeads.sprSubType));
        } finally {
            SettingsURL.GetTypeUrl = typeUrl;
            SettingsURL.GetSubTypeUrl = subTypeUrl;
        }
    }

    @Test
    public void offlineShowsTheDialogRequestsNothingAndAsksForAStation() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, isNetworkAvailable is false and neither list should be
        // requested, so both stay null.
        shadowOf(cm).setActiveNetworkInfo(null);
        GetDetail screen = openIn("Pune");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(screen.arrayListPlst);
        assertNull(screen.arrayListType);
        List<AlertDialog> offline = shownAlerts("Internet Connection");
        // One screen shows two offline alerts. The negative button on the first opens Wi-Fi
        // settings and keeps the screen; the positive button on the second finishes it.
        click(offline.get(0), Dialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        assertFalse(screen.isFinishing());
        screen.edtCRNo.setText("12/2026");
        pickDate(screen, Calendar.getInstance());
        screen.edtDetail.setText("Chain snatched near the bus stand");
        screen.btnGetCoordinate.performClick();
        // Every earlier field is filled, but with no stations loaded the check should stop at the
        // station.
        assertEquals("Please Select Police Station", ShadowToast.getTextOfLatestToast());
        click(offline.get(1), Dialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void crimeDatePickerOpensOnTodayAndFillsTheField() throws Exception {
        GetDetail screen = openIn("Pune");
        screen.edtCRDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getDatePicker().getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getDatePicker().getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JANUARY, 5);
        pickDate(screen, day);
        // The field shows dd/MM/yyyy with zero padding; month index 0, JANUARY, becomes 01.
        assertEquals("05/01/2024", screen.edtCRDate.getText().toString());
    }

    @Test
    public void getCoordinateChecksEachFieldInOrderThenOpensMaps() throws Exception {
        GetDetail screen = openLoaded("Pune");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Each fill[i] satisfies exactly the check that gave toasts[i], because a click reports
        // only the first failing field. Step 2 picks tomorrow, so the date is set but the last
        // check, that the date is not in the future, fails until step 8 picks today.
        Runnable[] fill = {
                () -> screen.edtCRNo.setText("12/2026"),
                () -> pickDate(screen, tomorrow),
                () -> screen.edtDetail.setText("Chain snatched near the bus stand"),
                () -> select(screen.sprPlst, 3),
                () -> select(screen.sprCrimePart, 2),
                () -> select(screen.sprCrimeType, 2),
                () -> select(screen.sprSubType, 3),
                () -> pickDate(screen, Calendar.getInstance())};
        String[] toasts = {"Please Enter C.R.No.", "Please Select Crime Date", "Please Enter Crime Detail",
                "Please Select Police Station", "Please Select Crime Part", "Please Select Crime Head",
                "Please Select Crime Sub Head", "Date should not be grater than current date, Please select valid date"};
        for (int i = 0; i < fill.length; i++) {
            screen.btnGetCoordinate.performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            fill[i].run();
            // After the crime head is picked at i == 5, the sub heads must load before step 6 can
            // select position 3.
            if (i == 5) idleUntil(() -> screen.subTypeAdapter != null);
        }
        screen.btnGetCoordinate.performClick();
        Intent maps = nextStarted();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        Bundle x = maps.getExtras();
        String[] keys = {"plstid", "typeid", "subtypeid", "crimedate", "crno", "crimepart", "crimedesc",
                "userid", "name", "designation", "mobileno", "policestation", "district"};
        String date = String.format("%1$td/%1$tm/%1$tY", Calendar.getInstance());
        // Station 3 is Hadapsar, id 103. Head 2 is Theft, id 2. Sub head 3 is Chain snatching, id
        // 23. Crime part position 2 is sent as "2". The last six values echo the launch extras.
        String[] values = {"103", "2", "23", date, "12/2026", "2", "Chain snatched near the bus stand",
                "7", "R. Patil", "PSI", "9800000000", "Kothrud", "Pune"};
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], values[i], x.getString(keys[i]));
        assertTrue(screen.isFinishing());
    }
}
