/*
 * Shows the app's calendar display options as ten Y/N check boxes, along with a theme color,
 * notification sound and snooze length, and starts backup export or import through Dropbox or
 * Google Drive. onCreate calls initActivity, which finds the views, loads the ad, wires the
 * listeners and then fills the widgets from the shared Settings instance. Theme, sound and snooze
 * picks are written into that Settings object at once, while check box states are copied in only
 * by saveSettings. Every edit sets pendingChange, and on back exitWithResult saves and returns
 * RESULT_OK only if something changed. A backup action that first needs sign-in is stored as 1
 * (export) or 2 (import) and resumed in onResume for Dropbox or in onConnected for Drive.
 */
package com.syvedex.calendar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.syvedex.calendar.CalendarConstants;
import com.syvedex.calendar.R;
import com.syvedex.calendar.alarm.AdHelper;
import com.syvedex.calendar.alarm.DriveBackup;
import com.syvedex.calendar.alarm.DropboxClientHolder;
import com.syvedex.calendar.alarm.ThemeStyles;
import com.syvedex.calendar.task.ExportTask;
import com.syvedex.calendar.task.ImportTask;
import com.syvedex.calendar.holiday.Settings;
import com.syvedex.calendar.view.ColorPickerDialog;
import com.syvedex.common.UiHelper;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public class CalendarSettingsActivity extends FragmentActivity {
    /**
     * Only the first entry is used: saveSettings writes it as the style on every save.
     */
    private static final String[] STYLE_NAMES = {"style1", "style2"};
    private static final int[] STYLE_DRAWABLES = {R.drawable.calendar_style1, R.drawable.calendar_style1};
    private static final int STYLE_COUNT = STYLE_DRAWABLES.length;

    /**
     * Matched in onActivityResult to tell the ringtone picker's result apart from the Google
     * sign-in result.
     */
    private static final int REQ_CODE_RINGTONE = 1005;
    /**
     * Passed to startResolutionForResult, so a finished sign-in comes back to onActivityResult,
     * which reconnects the Drive client.
     */
    private static final int REQ_CODE_SIGN_GOOGLE = 3001;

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

    private NativeExpressAdView adView;
    private RelativeLayout themeColorContainer;
    private ImageView themeColorIcon;
    private TextView themeColorName;
    private Button exportDropboxButton;
    private Button exportDriveButton;
    private Button importDropboxButton;
    private Button importDriveButton;
    private RelativeLayout notiSoundContainer;
    private TextView notiSoundText;
    private TextView snoozeMinText;
    private RelativeLayout snoozeContainer;

    private ImageView backButton;
    private ImageView okButton;
    private TextView titleText;

    RelativeLayout titleContainer;
    LinearLayout viewContainer;

    private Settings settings;

    /**
     * Set by markChanged on any edit and read by exitWithResult to decide between saving with
     * RESULT_OK and returning RESULT_CANCELED. It is carried across recreation through
     * onSaveInstanceState.
     */
    private boolean pendingChange = false;

    /**
     * Holds this activity so anonymous listeners, where this is the listener, can pass it as a
     * Context or Activity.
     */
    private Activity activity;
    private FragmentManager fragmentManager;

    private GoogleApiClient driveClient;

    /**
     * -1 means nothing pending, 1 export and 2 import. It is set before Dropbox OAuth starts and
     * consumed by resumeDropboxAction once a token exists.
     */
    private int pendingDropboxAction = -1;
    /**
     * Same codes as the Dropbox field. It is set before driveClient.connect() and consumed and
     * reset by onConnected.
     */
    private int pendingDriveAction = -1;

    /**
     * Shared by all ten check boxes. It only flags a change, because box states are read back in
     * saveSettings.
     */
    private View.OnClickListener onSettingClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            markChanged();
        }
    };

    /**
     * Encodes a box as the "Y"/"N" string that Settings stores.
     */
    private String checkedToYesNo(CheckBox checkBox) {
        return checkBox.isChecked() ? "Y" : "N";
    }

    /**
     * Stores the OAuth token in private prefs under the same name getDropboxToken reads. A null
     * token writes nothing. commit writes synchronously, so resumeDropboxAction, called right
     * after, finds the token.
     */
    private void saveDropboxToken(String accessToken) {
        if (accessToken != null) {
            SharedPreferences prefs = getSharedPreferences("Acct_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("DROPBOX_ACCESS_SECRET", accessToken);
            edit.commit();
        }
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
     * Derives every header and background color from the current theme index. It is called during
     * init and again after a color pick, so the screen repaints without a restart.
     */
    private void applyThemeColors() {
        titleContainer.setBackgroundColor(ThemeStyles.getQuinaryColor(settings.getThemeColor()));
        viewContainer.setBackgroundColor(ThemeStyles.getSecondaryColor(settings.getThemeColor()));

        backButton.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
        okButton.setColorFilter(ThemeStyles.getTextColor(settings.getThemeColor()));
        titleText.setTextColor(ThemeStyles.getTextColor(settings.getThemeColor()));
    }

    /**
     * Looks up every view and builds the Drive client. The OK button is hidden, so the screen is
     * left through back.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        okButton = (ImageView) findViewById(R.id.btn_ok);
        okButton.setVisibility(View.INVISIBLE);

        titleText = (TextView) findViewById(R.id.tv_title);

        titleContainer = (RelativeLayout) findViewById(R.id.rl_title_container);
        viewContainer = (LinearLayout) findViewById(R.id.ll_view_container);

        // Needs settings (set by initActivity before this runs) and the title views found just
        // above.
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

        notiSoundContainer = (RelativeLayout) findViewById(R.id.rl_noti_sound);
        notiSoundText = (TextView) findViewById(R.id.tv_noti_sound);
        snoozeMinText = (TextView) findViewById(R.id.tv_snooze_min);
        snoozeContainer = (RelativeLayout) findViewById(R.id.rl_snooze);

        // Google Drive client
        driveClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int cause) {
                    }

                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // Runs the action whose button triggered connect(). The reset to -1 keeps
                        // a later reconnect from repeating it.
                        if (pendingDriveAction == 1) // Export
                            DriveBackup.exportToDrive(activity, driveClient);
                        else if (pendingDriveAction == 2) // Import
                            DriveBackup.importFromDrive(activity, driveClient);
                        pendingDriveAction = -1;
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // A resolvable failure, such as needing an account choice or sign-in,
                        // opens that flow. Its result arrives in onActivityResult under
                        // REQ_CODE_SIGN_GOOGLE.
                        if (result.hasResolution()) {
                            try {
                                result.startResolutionForResult(activity, REQ_CODE_SIGN_GOOGLE);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An unresolvable failure only shows the Play Services error dialog,
                            // and the pending Drive action stays set.
                            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 0).show();
                        }
                    }
                })
                .build();

        exportDropboxButton = (Button) findViewById(R.id.bt_export_dropbox);
        exportDriveButton = (Button) findViewById(R.id.bt_export_google_drive);
        importDropboxButton = (Button) findViewById(R.id.bt_import_dropbox);
        importDriveButton = (Button) findViewById(R.id.bt_import_google_drive);

    }

    private void initAdView() {
        adView.loadAd(AdHelper.buildAdRequest());
    }

    /**
     * Copies each stored Y/N flag into its box and refreshes the theme, sound and snooze rows.
     * setChecked does not fire the click listeners, so loading does not set pendingChange.
     */
    private void loadSettings() {
        setCheckFromYesNo(settings.getAnniversary(), anniversaryCheck);
        setCheckFromYesNo(settings.getIljin(), dailyIljinCheck);
        setCheckFromYesNo(settings.getHoliday(), holidayCheck);
        setCheckFromYesNo(settings.getLunar(), lunarCheck);
        setCheckFromYesNo(settings.getNotes(), notesCheck);
        setCheckFromYesNo(settings.getSeasonalCustoms(), seasonalCustomsCheck);
        setCheckFromYesNo(settings.getSolarTerms(), solarTermCheck);
        setCheckFromYesNo(settings.getOneLineNotes(), onelineMemoCheck);
        setCheckFromYesNo(settings.getEvent(), personalEventCheck);
        setCheckFromYesNo(settings.getAlarm(), alarmCheck);

        updateThemeColorView();
        updateNotiSoundText();
        updateSnoozeText();
    }

    private void updateNotiSoundText() {
        String ringtoneUri = settings.getNotiSound();
        // The marker string stands for "no specific URI". Any other value is parsed as a ringtone
        // URI and shown by its title, or as the URI itself when the ringtone cannot be opened.
        if (CalendarConstants.defaultRingtoneMarker.equals(ringtoneUri)) {
            notiSoundText.setText(getString(R.string.default_sound));
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri));
            notiSoundText.setText(ringtone != null ? ringtone.getTitle(this) : ringtoneUri);
        }
    }

    /**
     * An out-of-range stored index falls back to the default. For example, a stored 9 with a
     * five-entry snoozeMinutes gives defaultSnoozeIndex. The label array snooze_time is indexed
     * with the same number, so it lists labels in snoozeMinutes order.
     */
    private void updateSnoozeText() {
        int snoozeIndex = settings.getSnoozeIndex();
        if ((snoozeIndex < 0) || (snoozeIndex >= CalendarConstants.snoozeMinutes.length))
            snoozeIndex = CalendarConstants.defaultSnoozeIndex;

        String[] snoozeTimes = getResources().getStringArray(R.array.snooze_time);
        snoozeMinText.setText(snoozeTimes[snoozeIndex]);
    }

    /**
     * The theme index selects both a shade set in eventColors and a name in color_names, and the
     * swatch shows the fifth shade (index 4).
     */
    private void updateThemeColorView() {
        int colorIndex = settings.getThemeColor();
        String[] colorNames = getResources().getStringArray(R.array.color_names);
        int[] colors = ThemeStyles.eventColors[colorIndex];
        themeColorIcon.setBackgroundColor(colors[4]);
        themeColorName.setText(colorNames[colorIndex]);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithResult();
            }
        });

        // The button is hidden by initViews. This path sets RESULT_OK and finishes without calling
        // saveSettings.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        alarmCheck.setOnClickListener(onSettingClick);
        anniversaryCheck.setOnClickListener(onSettingClick);
        dailyIljinCheck.setOnClickListener(onSettingClick);
        holidayCheck.setOnClickListener(onSettingClick);
        lunarCheck.setOnClickListener(onSettingClick);
        notesCheck.setOnClickListener(onSettingClick);
        onelineMemoCheck.setOnClickListener(onSettingClick);
        personalEventCheck.setOnClickListener(onSettingClick);
        seasonalCustomsCheck.setOnClickListener(onSettingClick);
        solarTermCheck.setOnClickListener(onSettingClick);

        // The picked index goes into settings at once, and the row and screen colors are refreshed
        // before the change is flagged.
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

                        markChanged();
                    }
                });
                colorPicker.show(fragmentManager, "fragment_alarm");
            }
        });

        // With a saved token the confirm dialog opens at once. Otherwise the action is remembered
        // and Dropbox OAuth starts, and onResume picks up the token when the user returns.
        exportDropboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDropboxToken() != null) {
                    confirmExport();
                } else {
                    pendingDropboxAction = 1;
                    Auth.startOAuth2Authentication(getApplicationContext(), "YOUR_DROPBOX_APP_KEY");
                }

            }
        });

        // When already connected, the export starts now. Otherwise connect() continues it in
        // onConnected, or through the sign-in flow in onConnectionFailed.
        exportDriveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driveClient.isConnected()) {
                    DriveBackup.exportToDrive(activity, driveClient);
                } else {
                    pendingDriveAction = 1;
                    driveClient.connect();
                }
            }
        });

        importDropboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDropboxToken() != null) {
                    confirmImport();
                } else {
                    pendingDropboxAction = 2;
                    Auth.startOAuth2Authentication(getApplicationContext(), "YOUR_DROPBOX_APP_KEY");
                }
            }
        });

        importDriveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driveClient.isConnected()) {
                    DriveBackup.importFromDrive(activity, driveClient);
                } else {
                    pendingDriveAction = 2;
                    driveClient.connect();
                }
            }
        });

        // The default marker is not a URI, so in that case no existing URI is handed to the
        // picker. The picked tone returns to onActivityResult.
        notiSoundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri ringtoneUri = null;
                if (!CalendarConstants.defaultRingtoneMarker.equals(settings.getNotiSound())) {
                    ringtoneUri = Uri.parse(settings.getNotiSound());
                }
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_tone));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
                startActivityForResult(intent, REQ_CODE_RINGTONE);
            }
        });

        // The row tapped, `which`, is used directly as the stored snooze index, so the snooze_time
        // order must match the snooze index order.
        snoozeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice,
                                getResources().getStringArray(R.array.snooze_time)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                settings.setSnoozeIndex(which);
                                updateSnoozeText();
                                markChanged();
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * Shared by the back button and system back. It persists through saveSettings only when
     * pendingChange is set.
     */
    private void exitWithResult() {
        if (pendingChange) {
            saveSettings();
            setResult(RESULT_OK);
        } else
            setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * settings must be assigned before initViews, because initViews calls applyThemeColors, which
     * reads the theme index.
     */
    private void initActivity() {
        activity = this;
        settings = Settings.getInstance(this);
        fragmentManager = getSupportFragmentManager();

        initViews();
        initAdView();
        setListeners();
        loadSettings();
    }

    /**
     * Returns null while no Dropbox token has been saved.
     */
    private String getDropboxToken() {
        SharedPreferences prefs = getSharedPreferences("Acct_prefs", Context.MODE_PRIVATE);
        return prefs.getString("DROPBOX_ACCESS_SECRET", null);
    }

    /**
     * Runs on every onResume once a token exists. With no pending action it only prepares the
     * Dropbox client. If initClient throws IllegalStateException, no dialog is shown and the
     * pending action stays set.
     */
    private void resumeDropboxAction() {
        try {
            DropboxClientHolder.initClient(getDropboxToken());
            if (pendingDropboxAction == 1) // Export
                confirmExport();
            else if (pendingDropboxAction == 2) // Import
                confirmImport();
            pendingDropboxAction = -1;
        } catch (IllegalStateException e) {
        }
    }

    /**
     * The listener handed to the confirm dialog is what starts ImportTask. Closing the dialog any
     * other way starts nothing.
     */
    private void confirmImport() {
        UiHelper.showConfirmDialog(this, getString(R.string.title_confirm), getString(R.string.msg_import_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new ImportTask(activity).execute();
                    }
                });
    }

    private void confirmExport() {
        UiHelper.showConfirmDialog(this, getString(R.string.title_confirm), getString(R.string.msg_export_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new ExportTask(activity).execute();
                    }
                });
    }

    public void markChanged() {
        pendingChange = true;
    }

    /**
     * Copies all ten boxes into settings and sets the fixed style. Settings.save then persists
     * them together with the theme, sound and snooze values already placed in settings.
     */
    public void saveSettings() {
        settings.setIljin(checkedToYesNo(dailyIljinCheck));
        settings.setSolarTerms(checkedToYesNo(solarTermCheck));
        settings.setSeasonalCustoms(checkedToYesNo(seasonalCustomsCheck));
        settings.setNotes(checkedToYesNo(notesCheck));
        settings.setAnniversary(checkedToYesNo(anniversaryCheck));
        settings.setHoliday(checkedToYesNo(holidayCheck));
        settings.setLunar(checkedToYesNo(lunarCheck));
        settings.setOneLineNotes(checkedToYesNo(onelineMemoCheck));
        settings.setEvent(checkedToYesNo(personalEventCheck));
        settings.setAlarm(checkedToYesNo(alarmCheck));
        settings.setStyle(STYLE_NAMES[0]);

        Settings.save(this, settings);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_RINGTONE:
                if (resultCode == RESULT_OK) {
                    Uri returnUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (returnUri != null) {
                        // The picked URI is stored as a string, which updateNotiSoundText later
                        // parses again.
                        settings.setNotiSound(returnUri.toString());
                    } else { // No sound
                        // A null picked URI means the user chose silence. It is stored as the
                        // marker, which updateNotiSoundText shows as the default-sound label.
                        settings.setNotiSound(CalendarConstants.defaultRingtoneMarker);
                    }
                    markChanged();
                    updateNotiSoundText();
                }
                break;

            case REQ_CODE_SIGN_GOOGLE:
                if (resultCode == RESULT_OK) {
                    // After a successful sign-in the client reconnects. pendingDriveAction is
                    // still set, so onConnected runs the waiting action.
                    driveClient.connect();
                }
        }
    }

    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_settings);

        initActivity();
        // A change made before the screen was recreated (e.g. rotated) still counts.
        if (savedInstanceState != null) {
            pendingChange = savedInstanceState.getBoolean("pendingChange");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pendingChange", pendingChange);
    }

    @Override
    protected void onDestroy() {
        // Frees the ad view and drops the Drive connection with the screen.
        adView.destroy();
        if (driveClient != null) {
            driveClient.disconnect();
        }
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

        // With no saved token, a non-null Auth.getOAuth2Token means an OAuth flow started here has
        // just finished. That token is saved before the pending action resumes.
        if (getDropboxToken() == null) {
            String accessToken = Auth.getOAuth2Token();
            if (accessToken != null) { // Auth result arrived
                saveDropboxToken(accessToken); // Save new access token
                resumeDropboxAction(); // Continue pending export/import
            }
        } else {
            // Once a token is stored, every resume runs resumeDropboxAction. A -1 pending action
            // only prepares the client.
            resumeDropboxAction(); // Continue pending export/import
        }
    }

}
