/*
 * Shows one day of stored heart-rate interval readings as a line chart with count, max, min and
 * average, and lets the user move between days by a horizontal fling, a calendar pick or the
 * latest button. Each navigation path fetches one HrmIntervalEntity from HrmIntervalBiz and passes
 * it to refreshAll. refreshAll parses the record's bpm string into the single chart series, the
 * stats text views and the xTextLabels array, then updates the calendar bar and repaints.
 * selectDate holds the day on screen and is the anchor for next and previous queries, while
 * latestDate holds the newest stored day and decides whether the latest button shows. The chart
 * must be built before any data is loaded, since loading writes into dataSet, renderer and
 * chartView.
 */
package com.zendavex.cardioconnect.hrm;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.TitleBarActivity;
import com.zendavex.cardioconnect.db.HrmIntervalEntity;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;

import java.util.Date;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class HrmIntervalActivity extends TitleBarActivity {

    private static final String TAG = "HrmIntervalActivity";
    /**
     * Hour:minute label for each position of the parsed bpm array, kept so labels can be re-spaced
     * after a zoom; it is null until the first day with data is loaded, and slots for non-positive
     * bpm stay null.
     */
    private String[] xTextLabels;
    private XYMultipleSeriesDataset dataSet;
    private XYMultipleSeriesRenderer renderer;
    private GraphicalView chartView;
    private TextView countTv;
    private TextView maxTv;
    private TextView minTv;
    private TextView averageTv;
    /**
     * Date string of the day on screen, in the form stored in the date column; it is passed as the
     * bound for next and previous queries.
     */
    private String selectDate;
    private GestureDetector gestureDetector;
    /**
     * Date of the newest stored record, refreshed by doLatest and onSyncSucceed; it stays null
     * while the store is empty, which keeps the latest button hidden.
     */
    private String latestDate;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            L.i("Fling", "Fling Happened!");
            // Pixels of horizontal travel needed: a finger moving from x=300 to x=200 gives 100 >
            // 50 and shows the next day, the reverse shows the previous day, and a move of 50 px
            // or less horizontally does nothing whatever its vertical distance.
            int threshold = 50;

            /* detect horizontal move */
            if (e1.getX() - e2.getX() > threshold) {
                /* move left */
                doNextDay();
            } else if (e1.getX() - e2.getX() < -threshold) {
                /* move right */
                doPreviousDay();
            }

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.d(TAG, "onCreate:");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_interval);
        init();
    }

    /**
     * Order matters: findView creates the gesture detector, buildChart creates the dataSet,
     * renderer and chartView that doLatest writes into, and initCalendarBar sets the no-data state
     * that doLatest overwrites only when a record exists.
     */
    private void init() {
        findView();
        buildChart();
        initCalendarBar();
        doLatest();
    }

    private void initCalendarBar() {
        calendarBtn.setText(R.string.no_data);
        todayBtn.setVisibility(View.INVISIBLE);
    }

    private void setHrmInfo(int max, int min, int count, int average) {
        countTv.setText(count + "");
        maxTv.setText(max + "");
        minTv.setText(min + "");
        averageTv.setText(average + "");
    }

    private void clearHrmInfo() {
        countTv.setText(R.string.init_placeholder);
        maxTv.setText(R.string.init_placeholder);
        minTv.setText(R.string.init_placeholder);
        averageTv.setText(R.string.init_placeholder);
    }

    private void findView() {
        countTv = (TextView) findViewById(R.id.tv_count_value);
        maxTv = (TextView) findViewById(R.id.tv_max_value);
        minTv = (TextView) findViewById(R.id.tv_min_value);
        averageTv = (TextView) findViewById(R.id.tv_average_value);

        gestureDetector = new GestureDetector(this, gestureListener);
        // Swipes are read from the stats area rather than from the chart, which pans and zooms
        // horizontally on its own.
        View view = findViewById(R.id.layout_hrm_info);
        view.setOnTouchListener(onTouchListener);
    }

    private void buildChart() {
        LinearLayout chartLayout = (LinearLayout) findViewById(R.id.layout_chart);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        chartLayout.addView(getChartView(), params);
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    private GraphicalView getChartView() {
        dataSet = getDataset();
        renderer = getRenderer();
        chartView = ChartFactory.getLineChartView(this, dataSet, renderer);
        chartView.addZoomListener(zoomListener, true, true);
        return chartView;
    }

    /**
     * Starts with one empty series so index 0 exists before any data is loaded; refreshAll relies
     * on getSeriesAt(0).
     */
    private XYMultipleSeriesDataset getDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYSeries series = new XYSeries("");
        dataset.addSeries(series);
        return dataset;
    }

    /**
     * Only the x axis zooms, so after each zoom the text labels are re-spaced for the new visible
     * range; a reset does not relabel.
     */
    private ZoomListener zoomListener = new ZoomListener() {
        @Override
        public void zoomApplied(ZoomEvent e) {
            L.e(TAG, "zoomApplied.....................................................");
            addXAxisTextLabel(renderer);
        }

        @Override
        public void zoomReset() {
            L.e(TAG, "zoomReset.....................................................");
        }
    };

    private static final int XLABEL_COUNT = 20;

    private void addXAxisTextLabel(XYMultipleSeriesRenderer renderer) {
        double xMax = renderer.getXAxisMax();
        double xMin = renderer.getXAxisMin();
        // The cast applies to the span before the integer division: zooming to 0..288 gives divide
        // 14 and a label on every 14th slot, 0..50 gives 2, and any span under 20 gives 0, which
        // leaves the current labels unchanged.
        int divide = (int) (xMax - xMin) / XLABEL_COUNT;
        L.e(TAG, "xMin=" + xMin + ", xMax=" + xMax + ", divide=" + divide);

        if(divide > 0) {
            renderer.clearXTextLabels();
            for (int i = 0; xTextLabels != null && i < xTextLabels.length; i++) {
                // Label indexes match the series x values, which are positions in the bpm array.
                // Slots of entries with bpm <= 0 hold no label and are skipped.
                if (i % divide == 0 && xTextLabels[i] != null) {
                    renderer.addXTextLabel(i, xTextLabels[i]);
                }
            }
        }
    }

    private static final int XAXIS_MIN = 0;
    private static final int XAXIS_MAX = 288;

    /**
     * Rebuilds the series, x range, text labels and stats from one record; the new series is added
     * back to dataSet on every path, so the dataset always ends with exactly one series.
     */
    private void setSeriesAndXTextLabelAndHrmInfo(HrmIntervalEntity intervalEntity) {
        dataSet.clear();
        renderer.clearXTextLabels();
        // A day with no positive bpm shows no stats, not those of the day shown before.
        clearHrmInfo();

        XYSeries series = new XYSeries("");
        // A null record or an empty bpm string leaves an empty series and cleared stats.
        if (intervalEntity != null && intervalEntity.getBpm_array().length() > 0) {
            int visiblePoint;
            // The x axis first shows at most 288 positions, and any further points are reached by
            // horizontal panning: a count of 1440 shows 0..288, while a count of 100 shows 0..100.
            if (intervalEntity.getCount() > XAXIS_MAX) {
                visiblePoint = XAXIS_MAX;
            } else {
                visiblePoint = intervalEntity.getCount();
            }

            L.i(TAG, "setSeriesAndXTextLabelAndHrmInfo: bpmArray=" + intervalEntity.getBpm_array());
            L.i(TAG, "setSeriesAndXTextLabelAndHrmInfo: visiblePoint=" + visiblePoint);
            renderer.setXAxisMax(visiblePoint);
            renderer.setXAxisMin(XAXIS_MIN);

            // Spacing for the initial labels, aiming at about 20 labels: 288 gives 14 and 100
            // gives 5, while counts under 20 give 0, which is raised to 1 so the modulo below
            // never divides by zero.
            int xInterval = visiblePoint / XLABEL_COUNT;
            if (xInterval <= 0) {
                xInterval = 1;
            }
            L.i(TAG, "setSeriesAndXTextLabelAndHrmInfo: xInterval=" + xInterval);

            // Entries are hour:minute:bpm separated by commas; split drops the trailing empty
            // string, so "1:2:3,1:2:4," yields two entries. An entry that is not three integers
            // throws from parseInt or from the array index.
            String[] bpmArray = intervalEntity.getBpm_array().split(",");
            if (bpmArray != null && bpmArray.length > 0) {
                xTextLabels = new String[bpmArray.length];
            } else {
                xTextLabels = new String[0];
            }

            // min starts above any expected bpm so the first positive value replaces it; it is
            // shown only when count > 0, so the start value never appears.
            int max = 0, min = 1000, average, sum = 0, count = 0;
            for (int i = 0; bpmArray != null && i < bpmArray.length; i++) {
                //bpmArray: 1:2:3, 1:2:3,
                String[] hourMinBpm = bpmArray[i].split(":");
                int hour = Integer.parseInt(hourMinBpm[0]);
                int minute = Integer.parseInt(hourMinBpm[1]);
                int bpm = Integer.parseInt(hourMinBpm[2]);

                if (bpm > 0) {//bpm must > 0
                    if (bpm > max) {
                        max = bpm;
                    }

                    if (bpm < min) {
                        min = bpm;
                    }

                    sum += bpm;
                    count++;

                    // x is the entry's position in the string, not its clock time, so the
                    // hour:minute text labels carry the time.
                    series.add(i, bpm);

                    String text = buildXTextLabel(hour, minute);
                    xTextLabels[i] = text;
                    // A slot on the spacing multiple whose bpm is not positive gets no label, so
                    // the visible labels can be uneven.
                    if (i % xInterval == 0) {
                        renderer.addXTextLabel(i, text);
                    }
                }
            }

            // The integer average truncates: readings 70, 71 and 71 give 212 / 3 = 70.
            if (count > 0) {
                average = sum / count;
                setHrmInfo(max, min, count, average);
            }
        }
        dataSet.addSeries(series);
    }

    private String buildXTextLabel(int hour, int minute) {
        // Zero-padded 24-hour text: hour 7 and minute 5 give "07:05".
        return String.format(Locale.US, "%02d%s%02d", hour, ":", minute);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void refreshAll(HrmIntervalEntity entity) {
        // With a null record selectDate keeps its current value, so the calendar bar still shows
        // that date over an empty chart. onCalendarSelectDate sets selectDate first, so for a
        // picked day without data, the bar shows the picked day.
        if(entity != null){
            selectDate = entity.getDate();
            setSeriesAndXTextLabelAndHrmInfo(entity);
        } else {
            clearHrmInfo();
            dataSet.getSeriesAt(0).clear();
        }

        setCalendarBar(selectDate);
        chartView.repaint();
    }

    private void setCalendarBar(String shownDate) {
        calendarBtn.setText(DateUtil.toDateString(this.selectDate));
        todayBtn.setText(R.string.latest);
        // The latest button appears only when a newest date is known and the day on screen differs
        // from it.
        if(latestDate != null && !shownDate.equals(latestDate)) {
            todayBtn.setVisibility(View.VISIBLE);
        } else {
            todayBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void showIsEarliestToast() {
        Toast.makeText(this, R.string.popup_msg_is_earlist, Toast.LENGTH_SHORT).show();
    }

    private void showIsLatestToast() {
        Toast.makeText(this, R.string.popup_msg_is_latest, Toast.LENGTH_SHORT).show();
    }

    private void doLatest() {
        HrmIntervalEntity entity = HrmIntervalBiz.getInstance().getLatestHrmData();
        // With no stored record nothing changes, leaving the calendar bar at its no-data text and
        // selectDate null.
        if(entity != null) {
            latestDate = entity.getDate();
            refreshAll(entity);
        }
    }

    private void doNextDay() {
        HrmIntervalEntity entity = HrmIntervalBiz.getInstance().getNextHrmData(selectDate);
        // A null result means no stored date lies after selectDate or the query failed, and the
        // toast reports that the latest day is already shown.
        if (entity == null) {
            showIsLatestToast();
        } else {
            refreshAll(entity);
        }
    }

    private void doPreviousDay() {
        HrmIntervalEntity entity = HrmIntervalBiz.getInstance().getPreviousHrmData(selectDate);
        if (entity == null) {
            showIsEarliestToast();
        } else {
            refreshAll(entity);
        }
    }

    /**
     * Loads the record stored for exactly this date string; a date without a record clears the
     * chart and the stats.
     */
    public void doDate(String date) {
        L.d(TAG, "doDate: date=" + date);

        HrmIntervalEntity entity = HrmIntervalBiz.getInstance().getHrmDataByDate(date);
        refreshAll(entity);
    }

    public XYMultipleSeriesRenderer getRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();//multi series in one chart
        addSeriesRender(renderer);
        setChartSettings(renderer);
        return renderer;
    }

    private void addSeriesRender(XYMultipleSeriesRenderer renderer) {
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        setSeriesSetting(seriesRenderer, Color.BLACK);
        renderer.addSeriesRenderer(seriesRenderer);
    }

    private void setSeriesSetting(XYSeriesRenderer seriesRenderer, int color) {
        seriesRenderer.setColor(color);

        seriesRenderer.setLineWidth(getResources().getDimension(R.dimen.chart_lineWidth));
    }

    private void setChartSettings(XYMultipleSeriesRenderer renderer) {
        renderer.setMarginsColor(Color.WHITE);

        renderer.setShowGrid(true);
        renderer.setShowGridY(true);
        renderer.setShowGridX(true);
        renderer.setShowLabels(true);
        renderer.setLabelsTextSize(getResources().getDimension(R.dimen.chart_labelSize));

        renderer.setRoundUpLabels(true);
        renderer.setShowLegend(false);

        int[] margin = new int[] { getResources().getDimensionPixelSize(R.dimen.chart_marginTop),
                getResources().getDimensionPixelSize(R.dimen.chart_marginLeft),
                getResources().getDimensionPixelSize(R.dimen.chart_marginBottom),
                getResources().getDimensionPixelSize(R.dimen.chart_marginRight) };
        renderer.setMargins(margin);

        // Pan and zoom work only along x; the y range stays fixed at 30 to 200 as set in setYAxis.
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(true, false);
        setXAxis(renderer);
        setYAxis(renderer);
    }

    private static final int YAXIS_MIN = 30;
    private static final int YAXIS_MAX = 200;
    private static final int YLABEL_COUNT = 20;

    private void setYAxis(XYMultipleSeriesRenderer renderer) {
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabels(YLABEL_COUNT);
        renderer.setYAxisMin(YAXIS_MIN, 0);
        renderer.setYAxisMax(YAXIS_MAX, 0);

        renderer.setYLabelsPadding(10f);//  Y label offset from tick
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setYLabelsVerticalPadding(-4);
    }

    private void setXAxis(XYMultipleSeriesRenderer renderer) {
        // Zero numeric x labels hides the default numbers, leaving only the text labels added on
        // each data load and each zoom.
        renderer.setXLabels(0);//cancel default XLabel, using XTextLabel instead
        renderer.setXLabelsAngle(-45);
        renderer.setXAxisMin(XAXIS_MIN);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setXLabelsColor(Color.BLACK);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onTodayBtnClicked() {
        doLatest();
    }

    /**
     * Only latestDate is refreshed, so the latest button can appear on the next refresh; the day
     * on screen is not reloaded.
     */
    @Override
    protected void onSyncSucceed() {
        HrmIntervalEntity entity = HrmIntervalBiz.getInstance().getLatestHrmData();
        if(entity != null) {
            latestDate = entity.getDate();
        }
    }

    @Override
    protected void onCalendarSelectDate(Date date) {
        String strDate = DateUtil.formatCompatDateString(date);
        selectDate = strDate;
        doDate(strDate);
    }

    @Override
    protected void onMassDataFinished() {
        super.onMassDataFinished();
        //auto jump to latest date
        doLatest();
    }
}
