package scsi.anand.csc;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen GetDetail opens with the crime's details; it receives them as intent extras.
 */
public class MapsActivity extends AppCompatActivity {
}
