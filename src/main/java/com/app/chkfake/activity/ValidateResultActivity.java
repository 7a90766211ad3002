/*
 * Shows the outcome of a verification passed in the launching intent: a result of 1 is treated as
 * genuine, any other value (including a missing extra, which leaves 0) as indeterminate.
 * setupViews binds views, reads the extras, draws a one-slice donut chart in the result colour and
 * then shows a sound, icon and styled message for that result. The close button and Back both
 * clear stored dynamic data and the session and return to a fresh HomeActivity task. The media
 * player created for the sound is released in onDestroy.
 */
package com.app.chkfake.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.charts.PieChart;
import com.app.chkfake.customUi.SearchTextView;
import com.app.chkfake.utils.AppUtils;
import com.traceology.delarue.R;

import java.util.ArrayList;

public class ValidateResultActivity extends BaseActivity implements OnChartValueSelectedListener {

    private ImageView drawerToggle;
    private TextView headerCenterImage;
    private PieChart chart;
    private ImageView resultIcon;
    private SearchTextView messageView;
    private MediaPlayer mediaPlayer;
    private String className;
    /**
     * 1 selects the genuine branch everywhere; every other value uses the indeterminate styling.
     */
    private int verificationResult;

    /**
     * The class name is read only for a result of 1, since only the success message formats it in;
     * otherwise it stays null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey("extra_verification_result")) {
                verificationResult = intent.getExtras().getInt("extra_verification_result");
            }
            if ((verificationResult == 1) && intent.getExtras().containsKey("extra_class_name")) {
                className = intent.getStringExtra("extra_class_name");
            }
        }
    }

    /**
     * Clears the app's dynamic info list and session before leaving, so the next scan starts
     * empty.
     */
    private void resetAndGoHome() {
        ApplicationController.getInstance().getDynamicInfos().clear();
        AppUtils.clearSession();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the whole back stack with a single HomeActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_string_data", true);
        startActivity(intent);
        overridePendingTransition(R.anim.animate_none, R.anim.bottom_sheet_hide);
    }

    /**
     * Configures the chart as a static donut: a 70% white hole, no centre text, no legend and no
     * value labels, with a 2000 ms vertical animation on entry.
     */
    private void setupChart() {

        chart.getDescription().setEnabled(false);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/josefin-sans/JosefinSans-Regular.ttf"));
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setHoleRadius(70f);
        chart.setDrawCenterText(false);
        // Rotating by -90 degrees starts the slice at the top of the circle.
        chart.setRotationAngle(-90);
        chart.setRotationEnabled(true);
        // Taps never highlight a slice, so the value-selected callbacks below stay empty.
        chart.setHighlightPerTapEnabled(false);
        chart.setOnChartValueSelectedListener(this);
        chart.animateY(2000, com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad);
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setEnabled(false);
        chart.setUsePercentValues(false);
        // A single full slice, coloured by the verification result
        ArrayList<PieEntry> entries = new ArrayList<>();

        // One entry of value 1 fills the full circle whatever the result.
        entries.add(new PieEntry(1));
        PieDataSet dataSet = new PieDataSet(entries, "");
        ArrayList<Integer> colors = new ArrayList<>();
        if (verificationResult == 1) {
            colors.add(getResources().getColor(R.color.app_color_genuine));
        } else {
            colors.add(getResources().getColor(R.color.app_color_indeterminate));
        }
        // Only the first colour is used, because there is only one entry; the holo blue entry is
        // never drawn.
        colors.add(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        chart.setData(data);
        chart.highlightValues(null);
        chart.invalidate();
    }

    private void bindViews() {
        drawerToggle = (ImageView) findViewById(R.id.drawer_toggle);
        headerCenterImage = (TextView) findViewById(R.id.header_center_image);
        resultIcon = (ImageView) findViewById(R.id.result_icon);
        chart = (PieChart) findViewById(R.id.chart);
        messageView = (SearchTextView) findViewById(R.id.message_textview);
    }

    /**
     * Plays the result sound, sets chart margins and builds the message with a coloured prefix and
     * an inline icon. In both branches the icon replaces the single character 40 positions before
     * the message end, e.g. index 60 in a 100-character message.
     */
    private void showResult() {

        if (verificationResult == 1) {

            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.genuine_sound);
            mediaPlayer.start();
            chart.setExtraOffsets((int) getResources().getDimension(R.dimen.margin_20),
                    (int) getResources().getDimension(R.dimen.margin_20),
                    (int) getResources().getDimension(R.dimen.margin_20),
                    (int) getResources().getDimension(R.dimen.margin_20));
            messageView.setTextColor(getResources().getColor(R.color.app_color_indeterminate));
            String message = String.format(getString(R.string.val_success_msg), className);
            // This offset assumes the formatted message is at least 40 characters long; a shorter
            // one gives a negative index.
            int positionIcon = message.length() - 40;
            Spannable styledMessage = new SpannableString(message);
            Drawable image = getResources().getDrawable(R.drawable.ic_scan_search);
            // The drawable is given explicit 36x44 pixel bounds, starting 4 px right and 4 px up,
            // because ImageSpan draws using the drawable's bounds.
            image.setBounds(4, -4, 40, 40);
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);
            // The first 16 characters are shown in the genuine colour; the rest keep the
            // indeterminate text colour set above.
            styledMessage.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color_genuine)), 0, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            styledMessage.setSpan(imageSpan, positionIcon, positionIcon + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            messageView.setText(styledMessage);

            resultIcon.setImageResource(R.drawable.ic_result_thumbsup);
        } else {

            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.intermediate_sound);
            mediaPlayer.start();
            // The indeterminate layout uses the larger 24 margin on the left and top and 20 on the
            // right and bottom.
            chart.setExtraOffsets((int) getResources().getDimension(R.dimen.margin_24),
                    (int) getResources().getDimension(R.dimen.margin_24),
                    (int) getResources().getDimension(R.dimen.margin_20),
                    (int) getResources().getDimension(R.dimen.margin_20));
            messageView.setTextColor(getResources().getColor(R.color.app_color_hint));
            String message2 = getResources().getString(R.string.val_fail_msg);
            int pos = message2.length() - 40;
            Spannable secondWord = new SpannableString(message2);

            Drawable image = getResources().getDrawable(R.drawable.ic_scan_search);
            image.setBounds(4, -4, 40, 40);
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BASELINE);

            // Here only the first 6 characters get the indeterminate colour over the hint-coloured
            // body text.
            secondWord.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_color_indeterminate)), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            secondWord.setSpan(imageSpan, pos, pos + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            messageView.setText(secondWord);

            resultIcon.setImageResource(R.drawable.ic_result_indeterminate);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_validate_result;
    }

    @Override
    public void setupViews() {

        // Views must be bound and extras read before the chart and message are built, since both
        // use those fields and branch on verificationResult.
        bindViews();
        readIntentExtras();
        setupChart();
        showResult();

        // The header image is hidden in favour of a text title, and the drawer toggle becomes a
        // close button that leaves to HomeActivity.
        findViewById(R.id.image).setVisibility(View.GONE);
        headerCenterImage.setVisibility(View.VISIBLE);
        headerCenterImage.setText(getString(R.string.result));
        drawerToggle.setImageResource(R.drawable.ic_cancel_white);
        drawerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAndGoHome();
            }
        });

    }

    @Override
    public void onValueSelected(com.github.mikephil.charting.data.Entry e, com.github.mikephil.charting.highlight.Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * super.onBackPressed finishes this screen; resetAndGoHome then clears the session and starts
     * HomeActivity on a fresh task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resetAndGoHome();
    }

    @Override
    protected void onDestroy() {
        // Releasing the player frees its native resources; the field is nulled so it cannot be
        // released twice.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
