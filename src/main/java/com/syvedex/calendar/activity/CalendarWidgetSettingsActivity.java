/*
 * Configures a single home-screen widget whose id comes from the launching intent's
 * EXTRA_APPWIDGET_ID. readIntentExtras loads that widget's WidgetConfig, and the screen shows its
 * ten Y/N options, theme color and transparency. Edits change only the in-memory WidgetConfig
 * until OK is pressed. OK saves under the widget id, returns the id with RESULT_OK when started
 * for a result, and redraws the widget for the current month. Back returns RESULT_CANCELED with
 * the id when started for a result.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.AdHelper;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.view.ColorPickerDialog;
import com.syvedex.calendar.widget.CalendarWidgetBuilder;
import com.syvedex.calendar.widget.WidgetConfig;
import com.syvedex.common.UiHelper;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Calendar;

public class CalendarWidgetSettingsActivity extends FragmentActivity {
    /**
     * saveSettings writes the first entry as the widget style on every save.
     */
    private static final String[] WIDGET_STYLE_NAMES = {"w_style1", "w_style2"};

    private Activity activity;

    RelativeLayout titleContainer;
    LinearLayout viewContainer;
    private ImageButton backButton;
    private ImageButton okButton;

    private CheckBox dailyIljinCheck;
    private CheckBox lunarCheck;
    private CheckBox holidayCheck;
    private CheckBox anniversaryCheck;
    private CheckBox solarTermCheck;
    private CheckBox seasonalCustomsCheck;
    private CheckBox notesCheck;
    private CheckBox onelineMemoCheck;
    private CheckBox personalEventCheck;
    private CheckBox alarmCheck;

    private RelativeLayout themeColorContainer;
    private ImageView themeColorIcon;
    private TextView themeColorName;
    private RelativeLayout transparencyContainer;
    private TextView transparencyText;

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id. Both exit paths check it
     * before saving or returning a result.
     */
    int appWidgetId;
    /**
     * Per-widget options loaded in readIntentExtras for appWidgetId and written back by
     * saveSettings under the same id.
     */
    private WidgetConfig settings;

    private FragmentManager fragmentManager;
    private NativeExpressAdView adView;

    private String checkedToYesNo(CheckBox checkBox) {
        return checkBox.isChecked() ? "Y" : "N";
    }

    /**
     * Only an exact "Y" checks the box. Null or any other value leaves it unchecked.
     */
    private void setCheckFromYesNo(String yesno, CheckBox checkBox) {
        if ("Y".equals(yesno))
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
    }

    /**
     * Repaints the header and body from the selected theme index. It runs at init and after each
     * color pick.
     */
    private void applyThemeColors() {
        titleContainer.setBackgroundColor(ThemeStyles.getQuinaryColor(settings.getThemeColor()));
        viewContainer.setBackgroundColor(ThemeStyles.getSecondaryColor(settings.getThemeColor()));

        backButton.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
        okButton.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        okButton = (ImageButton) findViewById(R.id.btn_ok);

        titleContainer = (RelativeLayout) findViewById(R.id.rl_title_container);
        viewContainer = (LinearLayout) findViewById(R.id.ll_view_container);

        applyThemeColors();

        dailyIljinCheck = (CheckBox) findViewById(R.id.cb_daily_iljin);
        lunarCheck = (CheckBox) findViewById(R.id.cb_lunar);
        holidayCheck = (CheckBox) findViewById(R.id.cb_holiday);
        anniversaryCheck = (CheckBox) findViewById(R.id.cb_anniversary);
        solarTermCheck = (CheckBox) findViewById(R.id.cb_solar_term);
        seasonalCustomsCheck = (CheckBox) findViewById(R.id.cb_seasonal_customs);
        notesCheck = (CheckBox) findViewById(R.id.cb_notes);
        onelineMemoCheck = (CheckBox) findViewById(R.id.cb_oneline_memo);
        personalEventCheck = (CheckBox) findViewById(R.id.cb_personal_event);
        alarmCheck = (CheckBox) findViewById(R.id.cb_alarm);

        adView = (NativeExpressAdView) findViewById(R.id.ad_native);
        themeColorContainer = (RelativeLayout) findViewById(R.id.rl_theme_color);
        themeColorIcon = (ImageView) findViewById(R.id.iv_theme_color);
        themeColorName = (TextView) findViewById(R.id.tv_theme_color_name);

        transparencyContainer = (RelativeLayout) findViewById(R.id.rl_transparency);
        transparencyText = (TextView) findViewById(R.id.tv_transparency);
    }

    private void initAdView() {
        adView.loadAd(AdHelper.buildAdRequest());
    }

    private void updateThemeColorView() {
        int colorIndex = settings.getThemeColor();
        String[] colorNames = getResources().getStringArray(R.array.color_names);
        int[] colors = ThemeStyles.eventColors[colorIndex];
        themeColorIcon.setBackgroundColor(colors[4]);
        themeColorName.setText(colorNames[colorIndex]);
    }

    /**
     * Shows the stored percentage, for example 30 as "30 %".
     */
    private void updateTransparencyText() {
        int transparency = settings.getTransparency();
        transparencyText.setText(Integer.toString(transparency) + " %");
    }

    /**
     * Fills each box from its stored flag and refreshes the theme and transparency rows.
     * setChecked fires no click listener.
     */
    private void loadSettings() {
        setCheckFromYesNo( settings.getAnniversary(), anniversaryCheck );
        setCheckFromYesNo( settings.getIljin(), dailyIljinCheck );
        setCheckFromYesNo( settings.getHoliday(), holidayCheck );
        setCheckFromYesNo( settings.getLunar(), lunarCheck );
        setCheckFromYesNo( settings.getNotes(), notesCheck );
        setCheckFromYesNo( settings.getSeasonalCustoms(), seasonalCustomsCheck );
        setCheckFromYesNo( settings.getSolarTerms(), solarTermCheck );
        setCheckFromYesNo( settings.getOneLineNotes(), onelineMemoCheck );
        setCheckFromYesNo( settings.getEvent(), personalEventCheck );
        setCheckFromYesNo( settings.getAlarm(), alarmCheck );

        updateThemeColorView();
        updateTransparencyText();
    }

    /**
     * Copies every box into the config, fixes the style and saves it keyed by this widget's id.
     */
    private void saveSettings() {
        settings.setIljin( checkedToYesNo( dailyIljinCheck ) );
        settings.setSolarTerms( checkedToYesNo( solarTermCheck ) );
        settings.setSeasonalCustoms( checkedToYesNo( seasonalCustomsCheck ) );
        settings.setNotes( checkedToYesNo( notesCheck ) );
        settings.setAnniversary( checkedToYesNo( anniversaryCheck ) );
        settings.setHoliday( checkedToYesNo( holidayCheck ) );
        settings.setLunar( checkedToYesNo( lunarCheck ) );
        settings.setOneLineNotes( checkedToYesNo( onelineMemoCheck ) );
        settings.setEvent( checkedToYesNo( personalEventCheck ) );
        settings.setAlarm( checkedToYesNo( alarmCheck ) );
        settings.setStyle( WIDGET_STYLE_NAMES[0] );

        WidgetConfig.save(activity, settings, appWidgetId);
    }

    /**
     * Redraws the widget for today's year and month. Calendar.MONTH is zero-based, so March gives
     * 2 + 1 = 3. A null result from the builder leaves the widget unchanged.
     */
    private void refreshWidget() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR); //  달력 기준 년
        int month = cal.get(Calendar.MONTH) + 1; //  달력의 기준months

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        RemoteViews remoteViews = CalendarWidgetBuilder.buildRemoteViews(activity, appWidgetId, widgetInfo, year, month);
        if (remoteViews != null)
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithCancel();
            }
        });

        // With a valid id, the handler saves, returns the id as RESULT_OK only if a caller awaits
        // a result, redraws and closes. Without an id it just closes, saving nothing.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    saveSettings();
                    if (getCallingActivity() != null) {
                        Intent result = new Intent();
                        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        setResult(RESULT_OK, result);
                    }
                    refreshWidget();
                    finish();
                } else {
                    finish();
                }
            }
        });

        // The new theme updates this screen at once but reaches the stored config only through OK.
        themeColorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorPicker = new ColorPickerDialog();
                colorPicker.setSelectedColor(settings.getThemeColor());
                colorPicker.setOnColorClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int colorIndex = colorPicker.getPickedColor();
                        settings.setThemeColor(colorIndex);

                        updateThemeColorView();
                        applyThemeColors();
                    }
                });
                colorPicker.show(fragmentManager, "fragment_alarm");
            }
        });

        // The chosen row index times 10 becomes the percentage. For example, the third row (choice
        // 2) gives 20, so the choices are listed in 10 % steps from 0.
        transparencyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] transparencyChoices = getResources().getStringArray(R.array.widget_transparency);
                UiHelper.showChoiceDialog(activity, transparencyChoices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int choice) {
                        settings.setTransparency(choice * 10);
                        updateTransparencyText();
                    }
                });
            }
        });
    }

    /**
     * appWidgetId defaults to INVALID first, so a missing extra leaves it invalid. settings is
     * loaded only when extras exist.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            settings = WidgetConfig.load(this, appWidgetId);
        }
    }

    /**
     * readIntentExtras must run before initViews, since applyThemeColors there reads the loaded
     * config.
     */
    private void initActivity() {
        activity = this;
        fragmentManager = getSupportFragmentManager();

        readIntentExtras();

        initViews();
        initAdView();
        setListeners();
        loadSettings();
    }

    /**
     * A host that started this screen for a result receives RESULT_CANCELED with the id. The
     * widget platform treats that as configuration being abandoned.
     */
    private void exitWithCancel() {
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_CANCELED, result);
            finish();
        } else
            finish();
    }

    @Override
    public void onBackPressed() {
        exitWithCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_widget_new_settings);
        initActivity();
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad view before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }
}
