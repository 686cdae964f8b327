/*
 * Collects the details of one crime report and hands them on to a map screen. Officer identity
 * arrives in the launching intent. onCreate warns when GPS or the network is off, then starts two
 * background loads: police stations for the officer's district, and crime heads. Each load fills
 * its spinner and installs a selection listener when it finishes, and choosing a crime head stores
 * its id and starts a third load for the matching sub heads. The listeners keep the selected*
 * label and id fields current, ValidateField checks them with the text fields, and the coordinate
 * button passes everything to MapsActivity.
 */
package scsi.anand.csc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spinner lists, adapters and selections live in fields shared by the UI thread and the three
 * AsyncTask inner classes, which read and write them directly rather than passing results through
 * the task type parameters.
 */
public class GetDetail extends AppCompatActivity {


    Button btnGetCoordinate;
    /**
     * One progress dialog per load, kept apart so the station and crime head loads, which start
     * together, each dismiss only their own.
     */
    private ProgressDialog pDialogType,pDialogSubType, pDialogPlst;
    JsonParse jparser;
    /**
     * Rows for the three server-filled spinners. Row 0 of each is always the "Select" placeholder,
     * so a spinner position indexes its list directly. Each load assigns a new list instead of
     * clearing the old one.
     */
    ArrayList<HashMap<String,String>> arrayListType, arrayListSubType, arrayListPlst;
    /**
     * Last parsed "image" array; every load overwrites it before reading from it.
     */
    JSONArray jArray;
    /**
     * Holds the crime date being picked. It starts at the current time, each picker confirmation
     * moves it, and ValidateField compares it with today.
     */
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * Today in dd/MM/yyyy, set once in onCreate and used only in log lines.
     */
    String date;

    /**
     * Each adapter is built in its load's onPostExecute, and the listeners read ids back through
     * its data field.
     */
    CrimeTypeAdapter crimeTypeAdapter;
    CrimeSubTypeAdapter subTypeAdapter;
    PoliceStationSprAdapter policeStationAdapter;

    JSONObject jsonObject;
    /**
     * One request helper shared by all three loads; each call posts the given pairs and yields a
     * JSONObject whose keys the loads then read.
     */
    JSONParser jsonParser = new JSONParser();

    /**
     * Officer identity copied from the launching intent; district is posted to the station load
     * and all six are forwarded to MapsActivity.
     */
    String userid, name, designation, mobileno,policestation, district;
    EditText edtCRDate, edtCRNo, edtDetail;
    TextView txtGPS,txtName;
    Spinner sprCrimePart, sprPlst, sprCrimeType, sprSubType;
    /**
     * Fixed crime part choices. This spinner keeps a plain ArrayAdapter, so its selected item is
     * read back directly and "Select" doubles as the unset value.
     */
    String[] strPart = {"Select","1","2","3"};
    /**
     * One-entry placeholders shown until the server lists arrive and their adapters replace these.
     */
    String[] strType = {"Select"};
    String[] strSubType = {"Select"};

    /**
     * Labels start at "Select" so ValidateField rejects a spinner whose listener has not yet
     * reported a real choice. Each id is written only when its label is a real entry, so an id can
     * still hold an earlier pick after its label goes back to "Select".
     */
    String  selectedDate,selectedType = "Select",selectedTypeId,
            selectedSubType = "Select",selectedSubTypeId,
            selectedPlst = "Select", selectedPlstId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getdetail);

        // Any extra absent from the intent reads as null and is stored as such.
        Intent i = getIntent();
        userid = i.getStringExtra("userid");
        name=i.getStringExtra("name");
        designation=i.getStringExtra("designation");
        mobileno=i.getStringExtra("mobileno");
        policestation=i.getStringExtra("policestation");
        district=i.getStringExtra("district");

        edtCRDate = findViewById(R.id.edtCRDate);
        edtCRNo = findViewById(R.id.edtCRNo);
        edtDetail = findViewById(R.id.edtDetail);

        sprCrimePart = findViewById(R.id.sprCrimePart);
        sprPlst = findViewById(R.id.sprPlstn);
        sprCrimeType = findViewById(R.id.sprCrimeType);
        sprSubType = findViewById(R.id.sprCrimeSubType);

        txtGPS = findViewById(R.id.txtStatus);
        txtName = findViewById(R.id.txtName);

        // Must run after txtGPS is found above, since it writes to that view.
        displayGpsStatus() ;

        ActionBar actionBar=getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Reads the GPS provider state once for the prompt below; displayGpsStatus repeats the
        // same check for the status text.
        boolean enabled = Settings.Secure.isLocationProviderEnabled(
                getBaseContext().getContentResolver(),
                LocationManager.GPS_PROVIDER);
        if (!enabled){
            // The prompt cannot be cancelled by Back or an outside touch. OK opens the system
            // location settings with this screen left underneath, and Exit closes the screen.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Please turn on GPS by clicking on OK button")
                    .setTitle("Turn on GPS Location")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(i);
                        }
                    }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GetDetail.this.finish();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        // Shows the officer name, with the police station in brackets on a second line.
        txtName.setText(name + "\n" +"(" + policestation + ")");

        // All spinners share the spiner_item row and its txtspnr text view, which the selection
        // listeners below read labels from.
        ArrayAdapter parts = new ArrayAdapter(this, R.layout.spiner_item,R.id.txtspnr,strPart);
        sprCrimePart.setAdapter(parts);

        // Crime head and sub head start with a single placeholder until their loads replace these
        // adapters.
        ArrayAdapter type = new ArrayAdapter(this, R.layout.spiner_item,R.id.txtspnr,strType);
        sprCrimeType.setAdapter(type);

        ArrayAdapter subType = new ArrayAdapter(this, R.layout.spiner_item,R.id.txtspnr,strSubType);
        sprSubType.setAdapter(subType);

        btnGetCoordinate = findViewById(R.id.btnCoordinate);

        // Default-locale format; the result only feeds the log line below.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date dt = new Date();
        date = df.format(dt);
        Log.d("Current Date",date);

        // Starts at now, so the picker first opens on today and, after a choice, reopens on the
        // chosen day.
        calendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar's, so monthOfYear is stored unchanged.
        final DatePickerDialog.OnDateSetListener Uploaddate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker v, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateUploadLable();
            }
        };
        // Tapping the date field opens a picker seeded from calendar, and a confirmed choice goes
        // through updateUploadLable to fill the field.
        edtCRDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(GetDetail.this, Uploaddate, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();

            }
        });


        // Each load checks connectivity on its own, so with no network two identical prompts
        // appear, and OK on either one finishes the activity.
        if (SettingsURL.isNetworkAvailable(this) == true) {
            new GetPlst().execute();
        }else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Internet Connection is Off. Please Start Your Internet By Click Setting or Manually.")
                    .setTitle("Internet Connection")
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            startActivity(i);
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        // Crime heads load alongside the stations; the sub head load starts only later, from the
        // crime head listener.
        if (SettingsURL.isNetworkAvailable(this) == true) {
            new GetCrimeType().execute();
        }else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Internet Connection is Off. Please Start Your Internet By Click Setting or Manually.")
                    .setTitle("Internet Connection")
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            startActivity(i);
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }



        // Nothing leaves this screen until ValidateField passes. Then the ids set by the
        // listeners, the form text and the officer identity all travel as extras.
        btnGetCoordinate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ValidateField()) {
                    Intent i = new Intent(getApplicationContext(), MapsActivity.class);
                    i.putExtra("plstid", selectedPlstId);
                    i.putExtra("typeid", selectedTypeId);
                    i.putExtra("subtypeid", selectedSubTypeId);
                    i.putExtra("crimedate", edtCRDate.getText().toString());
                    i.putExtra("crno", edtCRNo.getText().toString());
                    // The literal spinner entry, one of "1" to "3" once validation has passed.
                    i.putExtra("crimepart", sprCrimePart.getSelectedItem().toString());
                    i.putExtra("crimedesc", edtDetail.getText().toString());
                    i.putExtra("userid", userid);
                    i.putExtra("name", name);
                    i.putExtra("designation", designation);
                    i.putExtra("mobileno", mobileno);
                    i.putExtra("policestation", policestation);
                    i.putExtra("district", district);
                    startActivity(i);
                    // Finishing here takes the form off the back stack, so Back from the map does
                    // not return to it.
                    GetDetail.this.finish();
                }
            }
        });
    }

    /**
     * Refreshes the GPS text when the user comes back, for example from the location settings
     * opened by the prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        displayGpsStatus() ;
    }


    /**
     * Only the status label changes here; no prompt is shown.
     */
    private void displayGpsStatus() {
        boolean enabled = Settings.Secure.isLocationProviderEnabled(getBaseContext().getContentResolver(), LocationManager.GPS_PROVIDER);
        if (enabled) {
            txtGPS.setText("GPS Status is: ON");
        } else {
            txtGPS.setText("GPS Status is: OFF");
        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale. selectedDate keeps a copy that
     * is used only in logging.
     */
    private void updateUploadLable() {
        SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        selectedDate = SDF.format(calendar.getTime());
        edtCRDate.setText(SDF.format(calendar.getTime()));
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false, so
     * only one message appears at a time. The selected* labels start at "Select" and are set by
     * spinner listeners that are installed when each list finishes loading.
     */
    public boolean ValidateField(){
        if (edtCRNo.getText().toString().length() == 0){
            Toast.makeText(getApplicationContext(), "Please Enter C.R.No.", Toast.LENGTH_SHORT).show();
            edtCRNo.requestFocus();
            return false;
        }
        if (edtCRDate.getText().toString().length() == 0){
            Toast.makeText(getApplicationContext(), "Please Select Crime Date", Toast.LENGTH_SHORT).show();
            edtCRDate.requestFocus();
            return false;
        }
        if (edtDetail.getText().toString().length() == 0){
            Toast.makeText(getApplicationContext(), "Please Enter Crime Detail", Toast.LENGTH_SHORT).show();
            edtDetail.requestFocus();
            return false;
        }
        // Checks the label, not the id; a real label is always stored in the same listener call
        // that sets its id.
        if (selectedPlst.equals("Select")){
            Toast.makeText(getApplicationContext(), "Please Select Police Station", Toast.LENGTH_SHORT).show();
            sprPlst.requestFocus();
            return false;
        }
        // Read straight from the spinner because its ArrayAdapter returns real items, unlike the
        // custom adapters, whose getItem returns null.
        if (sprCrimePart.getSelectedItem().toString().equals("Select")){
            Toast.makeText(GetDetail.this,"Please Select Crime Part", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedType.equals("Select")) {
            Toast.makeText(GetDetail.this, "Please Select Crime Head", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedSubType.equals("Select")){
            Toast.makeText(GetDetail.this,"Please Select Crime Sub Head", Toast.LENGTH_SHORT).show();
            return false;
        }
        // year-first format so that string order matches date order
        SimpleDateFormat order = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // compareTo below zero means today's string sorts first, so the chosen day is later than
        // today and is rejected. Choosing today gives equal strings and passes, as does any
        // earlier day.
        if (order.format(new Date()).compareTo(order.format(calendar.getTime()))<0)
        {
            Toast.makeText(GetDetail.this, "Date should not be grater than current date, Please select valid date", Toast.LENGTH_SHORT).show();
            Log.d("Current Date : ", date);
            Log.d("Selected Date : ", selectedDate);
            return false;
        }
        return true;
    }


    /**
     * Draws each row map by its "crime_sub_type" value. getItem returns null and getItemId 0, so
     * the listener reads the id from data rather than through the spinner.
     */
    public class CrimeSubTypeAdapter extends BaseAdapter {
        Context context;
        HashMap<String, String> resultSub = new HashMap<String, String>();
        ArrayList<HashMap<String,String>> data;
        LayoutInflater inflater;

        public CrimeSubTypeAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            // The placeholder is row 0 and counts here, so a successful load of n sub heads gives
            // n + 1.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // BaseAdapter builds its drop-down rows through getView too, so the closed spinner and
            // its open list use the same row; a new row is inflated on each call.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.spiner_item, parent, false);
            // resultSub ends up holding whichever row was drawn last and serves only as a
            // temporary.
            resultSub = data.get(position);

            TextView name = itemView.findViewById(R.id.txtspnr);
            name.setText(resultSub.get("crime_sub_type"));

            return itemView;
        }
    }
    /**
     * Loads the sub heads for the current crime head, posting selectedTypeId as "crimeid". The
     * resulting list always starts with the "Select" placeholder when the request succeeds or
     * reports failure.
     */
    class GetSubType extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogSubType = new ProgressDialog(GetDetail.this);
            pDialogSubType.setMessage("Loading... ");
            pDialogSubType.setIndeterminate(false);
            pDialogSubType.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A new list per run, so the adapter built afterwards never shows rows from an
                // earlier crime head.
                arrayListSubType = new ArrayList<HashMap<String, String>>();
                jparser = new JsonParse();
                Log.d("Execute URL ", SettingsURL.GetSubTypeUrl);
                List<NameValuePair> p = new ArrayList<NameValuePair>();
                // selectedTypeId is read when the task runs; the crime head listener sets it just
                // before calling execute.
                p.add(new BasicNameValuePair("crimeid", selectedTypeId));

                JSONObject json = jsonParser.makeHttpRequest(SettingsURL.GetSubTypeUrl, "POST", p);

                int success = json.getInt("success");
                Log.d("After Then " ,""+success);
                // Any success other than 1 leaves only the placeholder, so the sub head spinner
                // offers nothing that passes validation.
                if (success==1) {
                    Log.d("Query : ",json.getString("qry"));
                    jArray = json.getJSONArray("image");
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The placeholder goes first and has no cd_id; the listener skips the id
                    // lookup for it.
                    map.put("crime_sub_type", "Select");
                    arrayListSubType.add(map);
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        JSONObject e = jArray.getJSONObject(i);
                        map1.put("crime_sub_type", e.getString("crime_sub_type"));
                        // cd_id is the value later sent to the map screen as subtypeid.
                        map1.put("cd_id", e.getString("cd_id"));
                        arrayListSubType.add(map1);
                    }
                } else {
                    Log.d("After Then Type" ,""+success);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("crime_sub_type", "Select");
                    arrayListSubType.add(map);
                }
            } catch (Exception e) {
                // Request and parse failures end here. A placeholder is appended so the list is
                // never empty.
                Log.d("Error Genered",e.getMessage());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("crime_sub_type", "Select");
                arrayListSubType.add(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the background work, which is why the adapter and
            // listener can be set here.
            subTypeAdapter = new CrimeSubTypeAdapter(getApplicationContext(), arrayListSubType);
            sprSubType.setAdapter(subTypeAdapter);
            // Android reports the selection at position 0 after a new adapter is laid out, so the
            // label falls back to "Select" until the user picks again.
            sprSubType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The label comes from the row view because getItem on this adapter returns
                    // null.
                    TextView txt  = view.findViewById(R.id.txtspnr);
                    selectedSubType = txt.getText().toString();
                    if (!selectedSubType.equals("Select")){
                        // position indexes data directly because the spinner's rows are data's
                        // rows, placeholder included.
                        selectedSubTypeId = subTypeAdapter.data.get(position).get("cd_id");
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Dismissed only after the adapter and listener are in place.
            pDialogSubType.dismiss();
        }
    }


    /**
     * Same pattern as CrimeSubTypeAdapter, labelled by "crime_type"; its rows carry "crime_id" for
     * the listener.
     */
    public class CrimeTypeAdapter extends BaseAdapter {
        Context context;
        HashMap<String, String> resultType = new HashMap<String, String>();
        ArrayList<HashMap<String,String>> data;
        LayoutInflater inflater;

        public CrimeTypeAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.spiner_item, parent, false);
            resultType = data.get(position);

            TextView name = itemView.findViewById(R.id.txtspnr);
            name.setText(resultType.get("crime_type"));

            return itemView;
        }
    }


    /**
     * Loads the crime heads and builds the list the same way the sub head load does. success 1
     * adds the server rows after the placeholder, any other value leaves only the placeholder, and
     * an exception appends one.
     */
    class GetCrimeType extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogType = new ProgressDialog(GetDetail.this);
            pDialogType.setMessage("Loading... ");
            pDialogType.setIndeterminate(false);
            pDialogType.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                arrayListType = new ArrayList<HashMap<String, String>>();
                jparser = new JsonParse();
                Log.d("Execute URL ", SettingsURL.GetTypeUrl);
                // Sent with no parameters, so the crime head list depends on neither the officer
                // nor the district.
                List<NameValuePair> p = new ArrayList<NameValuePair>();

                JSONObject json = jsonParser.makeHttpRequest(SettingsURL.GetTypeUrl, "POST", p);

                int success = json.getInt("success");
                Log.d("After Then " ,""+success);
                if (success==1) {
                    Log.d("Query : ",json.getString("qry"));
                    jArray = json.getJSONArray("image");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("crime_type", "Select");
                    arrayListType.add(map);
                    for (int i = 0; i < jArray.length(); i++) {
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        JSONObject e = jArray.getJSONObject(i);
                        map1.put("crime_type", e.getString("crime_type"));
                        // crime_id is both the key for the sub head request and the typeid passed
                        // to the map screen.
                        map1.put("crime_id", e.getString("crime_id"));
                        arrayListType.add(map1);
                    }
                } else {
                    Log.d("After Then Type" ,""+success);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("crime_type", "Select");
                    arrayListType.add(map);
                }
            } catch (Exception e) {
                Log.d("Error Genered",e.getMessage());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("crime_type", "Select");
                arrayListType.add(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            crimeTypeAdapter = new CrimeTypeAdapter(getApplicationContext(), arrayListType);
            sprCrimeType.setAdapter(crimeTypeAdapter);
            sprCrimeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    TextView txt  = view.findViewById(R.id.txtspnr);
                    // Each real pick stores the id and starts a fresh sub head load, which
                    // replaces the sub head list and its adapter; picking the same head again
                    // reloads it.
                    selectedType = txt.getText().toString();
                    if (!selectedType.equals("Select")){
                        selectedTypeId = crimeTypeAdapter.data.get(position).get("crime_id");
                        new GetSubType().execute();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Dismissed only after the adapter and listener are in place.
            pDialogType.dismiss();
        }
    }


    /**
     * Same pattern as the other adapters, labelled by "ps_name"; its rows carry "ps_id" for the
     * listener.
     */
    public class PoliceStationSprAdapter extends BaseAdapter {
        Context context;
        HashMap<String, String> resultPlst = new HashMap<String, String>();
        ArrayList<HashMap<String,String>> data;
        LayoutInflater inflater;

        public PoliceStationSprAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.spiner_item, parent, false);
            resultPlst = data.get(position);

            TextView name = itemView.findViewById(R.id.txtspnr);
            name.setText(resultPlst.get("ps_name"));

            return itemView;
        }
    }
    /**
     * Loads the police stations, posting the officer's district from the intent as the only
     * parameter.
     */
    class GetPlst extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogPlst = new ProgressDialog(GetDetail.this);
            pDialogPlst.setMessage("Loading... ");
            pDialogPlst.setIndeterminate(false);
            pDialogPlst.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                arrayListPlst = new ArrayList<HashMap<String, String>>();
                jparser = new JsonParse();
                Log.d("Execute URL ", SettingsURL.GetPlstUrl);
                List<NameValuePair> p = new ArrayList<NameValuePair>();
                p.add(new BasicNameValuePair("district", district));

                JSONObject json = jsonParser.makeHttpRequest(SettingsURL.GetPlstUrl, "POST", p);

                // success is logged but does not gate parsing. The "image" array is read whatever
                // its value, and a missing "query" or "image" key makes org.json throw into the
                // catch.
                int success = json.getInt("success");
                Log.d("After Then " ,""+success);
                Log.d("Query : ",json.getString("query"));
                jArray = json.getJSONArray("image");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ps_name", "Select");
                arrayListPlst.add(map);
                for (int i = 0; i < jArray.length(); i++) {
                    HashMap<String, String> map1 = new HashMap<String, String>();
                    JSONObject e = jArray.getJSONObject(i);
                    map1.put("ps_name", e.getString("ps_name"));
                    map1.put("ps_id", e.getString("ps_id"));
                    arrayListPlst.add(map1);
                }
                // The zero case only adds a log line; the list built above stands.
                if (success==0) {
                    Log.d("After Then Type" ,""+success);
                    }
            } catch (Exception e) {
                // Appends a placeholder. When the failure came before the placeholder above was
                // added, this one becomes row 0.
                Log.d("Error Genered",e.getMessage());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ps_name", "Select");
                    arrayListPlst.add(map);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Built on the UI thread from the list filled in the background.
            policeStationAdapter = new PoliceStationSprAdapter(getApplicationContext(), arrayListPlst);
            sprPlst.setAdapter(policeStationAdapter);
            sprPlst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    TextView txt  = view.findViewById(R.id.txtspnr);
                    selectedPlst = txt.getText().toString();
                    if (!selectedPlst.equals("Select")){
                        // The station id is sent to the map screen as plstid.
                        selectedPlstId = policeStationAdapter.data.get(position).get("ps_id");
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Dismissed only after the adapter and listener are in place.
            pDialogPlst.dismiss();
        }
    }

}
