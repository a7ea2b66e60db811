/*
 * Shows a weight-tracking screen as a single list. The first row holds a line graph of the logged
 * weights and a collapsible table of summary figures, and each later row shows one log's date,
 * weight and body measurements. Logs arrive as an Object array of Progress entries. Index 0 is
 * shown as the current weight, and the graph plots from the last index back to it. Summary figures
 * come from the ProgressViewModel singleton, and the target weight and unit setting come from the
 * current user in Session. Masses are formatted by CommonUtils in the user's units, and a unitsId
 * of 0 also selects inches for lengths.
 */
package com.dalbefen.healthyhost.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;

import com.dalbefen.healthyhost.Progress;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.Session;
import com.dalbefen.healthyhost.User;
import com.dalbefen.healthyhost.libs.CommonUtils;
import com.dalbefen.healthyhost.models.ProgressViewModel;
import com.dalbefen.healthyhost.widgets.BodyFontButtonBold;
import com.dalbefen.healthyhost.widgets.BodyTextViewBold;
import com.dalbefen.healthyhost.widgets.BodyTextViewSemiBold;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProgressListAdapter extends ArrayAdapter<String> {
    /**
     * Each element is cast to Progress wherever it is read, so an element of any other type makes
     * that row throw and be returned unfilled.
     */
    private Object[] m_listData;
    private ArrayList<String> m_names;

    /**
     * The names go to the superclass, but getCount below ignores them; the row count comes from
     * data alone.
     */
    public ProgressListAdapter(Context c, ArrayList<String> names, Object[] data){
        super(c, 0, names);

        this.m_listData = data;
        m_names = names;
    }

    @Override
    public int getCount() {
        // One extra row is added for the graph at position 0. With 5 logs the list has 6 rows, and
        // positions 1 to 5 show logs 0 to 4. A null data array gives an empty list.
        if (m_listData != null) {
            return m_listData.length + 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused. Each call inflates a fresh layout, because position 0 and
        // the log rows use different layouts.
        try {
            if (position == 0) {

                // the first row always holds the graph and statistics
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.progress_graph, parent, false);

                // This needs at least one log. With an empty array getCount still returns 1, this
                // read throws, and the outer catch returns the graph layout unfilled.
                final Progress recent = (Progress)m_listData[0];
                User u = Session.getInstance().getCurrentUser();
                // Read once here and captured by the label formatter below, so axis labels use the
                // unit setting in force when this row was built.
                final long unitsId = u.getUnitRef();
                GraphView m_graphView = (GraphView) convertView.findViewById(R.id.progress_graph);
                // Declared final so the toggle listener can capture it.
                final TableLayout m_statistics = (TableLayout) convertView.findViewById(R.id.progress_statistics);
                BodyFontButtonBold toggleStats = (BodyFontButtonBold) convertView.findViewById(R.id.progress_toggle);

                toggleStats.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each tap flips the statistics table between shown and gone.
                        m_statistics.setVisibility( m_statistics.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

                    }
                });

                BodyTextViewSemiBold m_startWeight = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_start_weight);
                BodyTextViewSemiBold m_targetWeight = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_target_weight);
                BodyTextViewSemiBold tenWeekLoss = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_ten_week_loss);
                BodyTextViewSemiBold m_lightest = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_lightest);
                BodyTextViewSemiBold m_heaviest = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_heaviest);
                BodyTextViewSemiBold m_totalChange = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_total_change);
                BodyTextViewBold m_currentWeight = (BodyTextViewBold) convertView.findViewById(R.id.progress_current_weight_number);

                m_currentWeight.setText(CommonUtils.toReadableMass(recent.weight, unitsId));
                // -1 marks a missing starting log. The field is set only when a log replaced that
                // value, so a start weight of 82 is shown, while no log leaves the layout's own
                // text.
                double startWeight = -1;
                ProgressViewModel model = ProgressViewModel.getInstance();
                Progress startLog = model.getStartingLog();

                if (startLog != null) {
                    startWeight = startLog.weight;
                }

                if (startWeight > -1) {
                    m_startWeight.setText(CommonUtils.toReadableMass(startWeight, unitsId));
                }

                // A target of zero or below leaves the field untouched.
                double targetWeight = Session.getInstance().getCurrentUser().getTargetWeight();
                if (targetWeight > 0) {
                    m_targetWeight.setText(CommonUtils.toReadableMass(targetWeight, unitsId));
                }

                double lightest;
                // Lightest and heaviest are each shown only when the model has such a log with a
                // weight above zero; otherwise the field keeps its layout text.
                Progress lightLog = model.getLightest();

                if (lightLog != null) {
                    lightest = lightLog.weight;
                    if (lightest > 0) {
                        m_lightest.setText(CommonUtils.toReadableMass(lightest, unitsId));
                    }
                }

                double heaviest;
                Progress heavyLog = model.getHeaviest();
                if (heavyLog != null) {
                    heaviest = heavyLog.weight;
                    if (heaviest > 0) {
                        m_heaviest.setText(CommonUtils.toReadableMass(heaviest, unitsId));
                    }
                }

                // The total change comes from the model, not from this adapter's array.
                double totalChange =  model.getTotalWeightLoss();
                // Zero and gains get a leading "+", so a change of 1.5 shows "+" followed by the
                // formatted mass. Negative values are passed through with no prefix.
                m_totalChange.setText((totalChange < 0 ? "" : "+") + CommonUtils.toReadableMass(totalChange, unitsId) );

                if (m_graphView != null) {

                    // Starts the graph with no series, so only the one built here is drawn.
                    m_graphView.removeAllSeries();

                    LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(new DataPoint[0]);

                    int plotPoint = 0;

                    // oldest log first, so the graph reads left to right
                    for (int i = m_listData.length - 1; i >= 0; i--) {
                        Progress p = (Progress) m_listData[i];
                        // plotPoint rises by one each step, giving ascending x values from 0 to
                        // length minus 1, which appendData requires. The limit of 1000 caps the
                        // points the series keeps.
                        series.appendData(new DataPoint(plotPoint++, p.weight), true, 1000);
                    }

                    m_graphView.getGridLabelRenderer().setGridColor(getContext().getResources().getColor(R.color.faded_text));
                    m_graphView.getGridLabelRenderer().setVerticalLabelsColor(getContext().getResources().getColor(R.color.faded_text));
                    series.setColor(getContext().getResources().getColor(R.color.healthySecondary));
                    m_graphView.getGridLabelRenderer().setTextSize(30);
                    series.setDrawDataPoints(true);
                    series.setDataPointsRadius(6);

                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(8);
                    paint.setColor(getContext().getResources().getColor(R.color.healthySecondary));
                    series.setCustomPaint(paint);

                    // X values get null in place of a label, and Y values are formatted as masses
                    // in the captured units.
                    m_graphView.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
                        @Override
                        public String formatLabel(double value, boolean isValueX) {
                            if (isValueX) {
                                return null;
                            } else {
                                return CommonUtils.toReadableMass(value, unitsId );
                            }
                        }
                    });


                    series.setOnDataPointTapListener(new OnDataPointTapListener() {
                        @Override
                        public void onTap(Series series, DataPointInterface dataPoint) {
                        }
                    });

                    // set manual X bounds
                    Viewport vp = m_graphView.getViewport();
                    vp.setScrollable(false); // disables horizontal scrolling
                    vp.setScalable(false); // disables horizontal zooming and scrolling
                    // Fixes the x range to the plotted points, so with 5 logs the axis runs from 0
                    // to 4.
                    vp.setXAxisBoundsManual(true);
                    vp.setMinX(0);
                    vp.setMaxX(m_listData.length-1);
                    vp.setBackgroundColor(Color.WHITE);

                    m_graphView.addSeries(series);

                    // Called after the colors and text size above are set, so that they take
                    // effect.
                    m_graphView.getGridLabelRenderer().reloadStyles();

                }

            } else {

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.progress_list_item, parent, false);


                BodyTextViewSemiBold date = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_date);
                BodyTextViewSemiBold weight = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_weight);
                BodyTextViewSemiBold chest = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_chest);
                BodyTextViewSemiBold waist = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_waist);
                BodyTextViewSemiBold hips = (BodyTextViewSemiBold) convertView.findViewById(R.id.progress_hips);

                // Read from the current user on each row, so masses and lengths follow the user's
                // unit setting.
                long unitsId = Session.getInstance().getCurrentUser().getUnitRef();

                // Position 1 holds log 0, because the graph row takes position 0.
                Progress p = ((Progress)m_listData[position - 1]);

                try {

                    // The pattern gives a two-digit day, the short month name in the default
                    // locale, and a four-digit year.
                    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");

                    Date d = p.logDate;

                    // A missing log date leaves the date text empty instead of calling format.
                    if (d != null) {
                        String dateString = df.format(d);
                        if (dateString != null) {
                            date.setText(dateString);
                        } else {
                            date.setText("");
                        }
                    } else {
                        date.setText("");
                    }

                    String weightString = CommonUtils.toReadableMass(p.weight, unitsId);

                    if (weightString != null) {
                        weight.setText(weightString);
                    } else {
                        weight.setText("");
                    }

                    // A unitsId of 0 takes the CommonUtils.toInch path with an "in" suffix. Any
                    // other value shows the raw value with "cm". The decimals are then cut off, so
                    // "36.7" becomes "36in".
                    String clength = (unitsId == 0 ? CommonUtils.toInch(p.chest) + "" : p.chest + "");
                    clength = removeDP(clength);
                    String chestString = clength +   (unitsId == 0 ? "in" : "cm");

                    if (chestString != null) {
                        chest.setText(chestString);
                    } else {
                        chest.setText("-");
                    }

                    // Waist follows the same unit choice and truncation as chest.
                    String wlength = (unitsId == 0 ? CommonUtils.toInch(p.waist) + "" : p.waist + "");
                    wlength = removeDP(wlength);

                    String waistString = wlength +  (unitsId == 0 ? "in" : "cm");

                    if (waistString != null) {
                        waist.setText(waistString);
                    } else {
                        waist.setText("-");
                    }

                    // Hips follow the same unit choice and truncation as chest.
                    String hlength = (unitsId == 0 ? CommonUtils.toInch(p.hips) + "" : p.hips + "");
                    hlength = removeDP(hlength);
                    String hipsString =  hlength + (unitsId == 0 ? "in" : "cm");

                    if (hipsString != null) {
                        hips.setText(hipsString);
                    } else {
                        hips.setText("-");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return convertView;

    }


    // drops everything from the decimal point on
    private String removeDP(String value) {
        // Expects a non-null string. It truncates without rounding, so "36.9" gives "36", and a
        // string with no point comes back unchanged.
        if (value.contains(".")) {
            return value.substring(0, value.indexOf("."));
        }

        return value;
    }
}
