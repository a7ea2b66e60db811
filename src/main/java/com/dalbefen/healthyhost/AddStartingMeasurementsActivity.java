/*
 * Lets the user set starting weight, chest, waist and hip measurements with plus and minus
 * controls, and saves them as a progress log. onCreate seeds the four values from fixed defaults
 * or from the view model's current log, then renders them. onPlus and onMinus switch on the
 * clicked view's id, change one value by a unit-dependent step and re-render it.
 * onSaveMeasurements hands all four to ProgressViewModel.addLog and closes the screen only when
 * the returned task succeeds. Values are held in kilograms and centimetres and converted to inches
 * only for display.
 */
package com.dalbefen.healthyhost;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbefen.healthyhost.libs.AppUtils;
import com.dalbefen.healthyhost.libs.CommonUtils;
import com.dalbefen.healthyhost.models.ProgressViewModel;
import com.dalbefen.healthyhost.widgets.TitleFontButton;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AddStartingMeasurementsActivity extends AppCompatActivity {
    private TextView m_date;

    private ImageView m_weightMinus;
    private ImageView m_weightPlus;

    private ImageView m_chestMinus;
    private ImageView m_chestPlus;

    private ImageView m_waistMinus;
    private ImageView m_waistPlus;

    private ImageView m_hipsMinus;
    private ImageView m_hipsPlus;

    private TextView m_weight;
    private TextView m_chest;
    private TextView m_waist;
    private TextView m_hips;

    String m_weightUnit;
    String m_lengthUnit;

    /**
     * Defaults in kilograms and centimetres, used only when ProgressViewModel has no current log.
     */
    double m_weightValue = 70;
    double m_chestSize = 36;
    double m_waistSize = 30;
    double m_hipSize = 34;

    /**
     * Unit system taken from the current user: 1 shows centimetres and any other value shows
     * inches, while the step sizes below treat only 0 as imperial.
     */
    long m_unitsId = 0;

    LinearLayout wholeLayout;
    RelativeLayout notSubsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_starting_measurements);
        Bundle extras = getIntent().getExtras();
        // Any "starting" extra, whatever its value, swaps the title bar text; a missing title view
        // is tolerated.
        if(extras!=null){
            if (extras.containsKey("starting")){
                TitleTextView t = findViewById(R.id.title_bar_title);
                if(t!=null) t.setText(getString(R.string.waist_hips_thighs));
            }
        }

        wholeLayout = findViewById(R.id.whole_layout);
        notSubsLayout = findViewById(R.id.not_subs_layout);
        // The not-subscribed layout is hidden on every open of this screen.
        notSubsLayout.setVisibility(View.GONE);

        m_date =  findViewById(R.id.add_starting_measurements_date);

        m_weightMinus = findViewById(R.id.weight_minus);
        m_weightPlus = findViewById(R.id.weight_plus);

        m_chestMinus = findViewById(R.id.chest_minus);
        m_chestPlus = findViewById(R.id.chest_plus);

        m_waistMinus = findViewById(R.id.waist_minus);
        m_waistPlus = findViewById(R.id.waist_plus);

        m_hipsMinus = findViewById(R.id.hips_minus);
        m_hipsPlus = findViewById(R.id.hips_plus);

        TitleFontButton save = findViewById(R.id.new_progress_save);
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onSaveMeasurements(v);
            }
        });

        m_weight = findViewById(R.id.starting_measurement_weight);
        m_chest  = findViewById(R.id.starting_measurement_chest);
        m_waist  = findViewById(R.id.starting_measurement_waist);
        m_hips   = findViewById(R.id.starting_measurement_hips);

        // A current session user is required here, since getUnitRef is called on it without a null
        // check.
        User u = Session.getInstance().getCurrentUser();


        m_unitsId = u.getUnitRef();

        Date today = new Date();
        // Pattern gives the full weekday, a two-digit day and the full month name in the device's
        // default locale, with no year.
        SimpleDateFormat df = new SimpleDateFormat("EEEE dd MMMM");
        String output = df.format(today);
        Log.i(output,"default");
        m_date.setText(output);

        // An existing log overrides all four defaults at once, so the screen starts from that
        // log's figures.
        Progress p = ProgressViewModel.getInstance().getCurrentLog();
        if(p!=null){
            m_weightValue = p.weight;
            m_chestSize   = p.chest;
            m_waistSize   = p.waist;
            m_hipSize     = p.hips;
        }
        if(m_weight!=null){
            m_weight.setText(CommonUtils.toReadableMass(m_weightValue,m_unitsId));
        }
        if(m_chest!=null){
            // Lengths are cast to long for display, so 91.4 cm shows as 91cm; the inch conversion
            // is truncated the same way, never rounded.
            if(m_unitsId==1)
                m_chest.setText( ((long)m_chestSize) + "cm");
            else
                m_chest.setText( ((long)CommonUtils.toInch(m_chestSize)) + "in");
        }
        if(m_waist!=null){
            if(m_unitsId==1)
                m_waist.setText( ((long)m_waistSize) + "cm");
            else
                m_waist.setText( ((long)CommonUtils.toInch(m_waistSize)) + "in");
        }
        if(m_hips!=null){
            if(m_unitsId==1)
                m_hips.setText( ((long)m_hipSize) + "cm");
            else
                m_hips.setText( ((long)CommonUtils.toInch(m_hipSize)) + "in");
        }
    }

    /**
     * Saves the in-memory values as they stand, whether or not the user changed them. Only the
     * Task callback acts and the other overloads are ignored. On failure the screen stays open
     * with an error dialog, so the save can be tried again.
     */
    public void onSaveMeasurements(View v){
        ProgressViewModel.getInstance().addLog(m_weightValue,m_chestSize,m_waistSize,m_hipSize,new OnCompleteInterface() {
            @Override
            public void onComplete(boolean b) { }

            @Override
            public void onComplete(ArrayList<Post> posts) { }

            @Override
            public void onComplete(Task task) {
                if(task.isSuccessful()){
                    finish();
                }else{
                    AppUtils.showOKDialog(AddStartingMeasurementsActivity.this,getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onComplete(HashMap<String, ArrayList<Recipe>> recipes) { }

            @Override
            public void onComplete(Object[] objects) { }
        });

    }

    /**
     * Uses the clicked view's id to raise the matching value by one display unit, expressed in
     * base units; a null view or an unknown id changes nothing. For an imperial chest of 36 cm,
     * one tap stores 38.54 cm.
     */
    public void onPlus(View v){
        if(v!=null) {
            switch (v.getId()) {
                case R.id.weight_plus: {
                    // one pound (in kg) for imperial units, half a kilo otherwise
                    m_weightValue += m_unitsId==0 ? 0.45359237 : (1.0/2.0);
                    // Mass text comes from CommonUtils.toReadableMass, which receives the unit id
                    // along with the kilogram value.
                    m_weight.setText(CommonUtils.toReadableMass(m_weightValue,m_unitsId));
                    break;
                }
                case R.id.chest_plus: {
                    // one inch (in cm) for imperial units, one centimetre otherwise
                    m_chestSize += m_unitsId==0 ? 2.54 : 1;
                    if(m_unitsId==1)
                        m_chest.setText( ((long)m_chestSize) + "cm");
                    else
                        m_chest.setText(((long)CommonUtils.toInch(m_chestSize)) + "in");
                    break;
                }
                // Same step and display rules as the chest case above.
                case R.id.waist_plus: {
                    m_waistSize += m_unitsId==0 ? 2.54 : 1;
                    if(m_unitsId==1)
                        m_waist.setText( ((long)m_waistSize) + "cm");
                    else
                        m_waist.setText(((long)CommonUtils.toInch(m_waistSize)) + "in");

                    break;
                }
                case R.id.hips_plus: {
                    m_hipSize += m_unitsId==0 ? 2.54 : 1;
                    if(m_unitsId==1)
                        m_hips.setText( ((long)m_hipSize) + "cm");
                    else
                        m_hips.setText(((long)CommonUtils.toInch(m_hipSize)) + "in");

                    break;
                }
                default: {
                    Log.i("set measurements plus", "default");
                    break;
                }
            }
        }
    }

    /**
     * Mirror of onPlus, except that each value is clamped at 0 after the step so repeated taps
     * can't go negative.
     */
    public void onMinus(View v){
        if(v!=null) {
            switch (v.getId()) {
                case R.id.weight_minus: {
                    m_weightValue -= m_unitsId==0 ? 0.45359237 : (1.0/2.0);
                    // Clamp after subtracting: 0.3 kg minus 0.5 gives -0.2, which is stored as 0.
                    m_weightValue = m_weightValue < 0 ? 0 : m_weightValue;
                    m_weight.setText(CommonUtils.toReadableMass(m_weightValue,m_unitsId));
                    break;
                }
                case R.id.chest_minus: {
                    m_chestSize -= m_unitsId==0 ? 2.54 : 1;
                    // With unit 1 the value is truncated to a whole centimetre before clamping, so
                    // 36.5 minus 1 gives 35.5, stored as 35; other unit values keep their
                    // fraction.
                    m_chestSize  = m_unitsId==1 ? (long)m_chestSize : m_chestSize;
                    m_chestSize  = m_chestSize < 0 ? 0 : m_chestSize;

                    if(m_unitsId==1)
                        m_chest.setText( ((long)m_chestSize) + "cm");
                    else
                        m_chest.setText(((long)CommonUtils.toInch(m_chestSize)) + "in");

                    break;
                }
                case R.id.waist_minus: {
                    // Same step, truncate-then-clamp order as the chest case.
                    m_waistSize -= m_unitsId==0 ? 2.54 : 1;
                    m_waistSize  = m_unitsId==1 ? (long)m_waistSize : m_waistSize;
                    m_waistSize  = m_waistSize < 0 ? 0 : m_waistSize;

                    if(m_unitsId==1)
                        m_waist.setText( ((long)m_waistSize) + "cm");
                    else
                        m_waist.setText(((long)CommonUtils.toInch(m_waistSize)) + "in");

                    break;
                }
                case R.id.hips_minus: {
                    m_hipSize -= m_unitsId==0 ? 2.54 : 1;
                    m_hipSize  = m_unitsId==1 ? (long)m_hipSize : m_hipSize;
                    m_hipSize  = m_hipSize < 0 ? 0 : m_hipSize;

                    if(m_unitsId==1)
                        m_hips.setText( ((long)m_hipSize) + "cm");
                    else
                        m_hips.setText(((long)CommonUtils.toInch(m_hipSize)) + "in");

                    break;
                }
                default: {
                    Log.i("set measurements minus", "default");
                    break;
                }
            }
        }
    }
}
