/*
 * Backs up and restores the calendar's memos, anniversaries, reminders and expiry reminders
 * through the platform backup API, as one gzipped JSON array stored under the entity key
 * calendar_notes. onBackup reads the last timestamp from the old state, serializes every table
 * through buildNotesBackup and records the new time in the new state. onRestore passes the
 * matching entity to restoreNotes, which wipes local data, reinserts each object by type, hands
 * alarms to ReminderScheduler and reloads EventCache. Both static methods take a Context, so they
 * can run without an agent instance.
 */
package com.syvedex.calendar;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.syvedex.calendar.alarm.EventCache;
import com.syvedex.calendar.alarm.ReminderScheduler;
import com.syvedex.calendar.data.Anniversary;
import com.syvedex.calendar.data.AnniversaryDao;
import com.syvedex.calendar.data.AlarmSetting;
import com.syvedex.calendar.data.CalendarDatabase;
import com.syvedex.calendar.data.ExpReminder;
import com.syvedex.calendar.data.ExpReminderDao;
import com.syvedex.calendar.data.Memo;
import com.syvedex.calendar.data.MemoDao;
import com.syvedex.calendar.data.ReminderDao;
import com.syvedex.common.AppConstants;
import com.syvedex.common.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarBackupAgent extends BackupAgent {

    /**
     * 메모를 백업한다.
     */
    private long writeNotesBackup(BackupDataOutput data, long lastBackupTime) throws IOException {
        // entity data를 구성한다.
        byte[] bytes = buildNotesBackup(getApplicationContext());

        //write values to be later restored
        int len = bytes.length;

        // The key calendar_notes must match the string onRestore compares against, or the data is
        // skipped on restore. A null result from buildNotesBackup makes bytes.length throw before
        // anything is written, and onBackup's catch then leaves the new state unwritten.
        data.writeEntityHeader("calendar_notes", len);
        data.writeEntityData(bytes, len);

        // This time becomes the timestamp onBackup stores in the new state.
        return System.currentTimeMillis();
    }

    /**
     * 백업 시간을 읽는다.
     */
    private long readBackupTimestamp(ParcelFileDescriptor state) {
        // Stays -1 when no long can be read, for example from an empty state file.
        long stateTime = -1;
        FileInputStream instream = new FileInputStream(state.getFileDescriptor());
        DataInputStream in = new DataInputStream(instream);

        try {
            stateTime = in.readLong();
        } catch (IOException e) {
        }

        return stateTime;
    }

    /**
     * 백업 시간을 저장한다.
     */
    private void writeBackupTimestamp(ParcelFileDescriptor state, long time) throws IOException {
        // Writes exactly eight bytes, the layout readBackupTimestamp reads back with readLong.
        FileOutputStream outstream = new FileOutputStream(state.getFileDescriptor());
        DataOutputStream out = new DataOutputStream(outstream);

        out.writeLong(time);
    }

    /**
     * 백업된 메모를 DB에 저장한다.
     *
     * @return 성공시 true , 실패시 false
     */
    public static boolean restoreNotes(Context ctx, byte[] bytes) {
        // 메모, 기념일, 알람 각각 저장한다.
        MemoDao m_dao = CalendarDatabase.getInstance(ctx).getDao(MemoDao.class);
        AnniversaryDao a_dao = CalendarDatabase.getInstance(ctx).getDao(AnniversaryDao.class);
        ReminderDao r_dao = CalendarDatabase.getInstance(ctx).getDao(ReminderDao.class);
        ExpReminderDao e_dao = CalendarDatabase.getInstance(ctx).getDao(ExpReminderDao.class);


        String jsonInputString = null;
        try {
            // On failure jsonInputString stays null, the JSONArray constructor throws, and the
            // method returns false before any local data is cleared.
            jsonInputString = StringUtils.gunzipToString(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONArray arr;
        try {
            arr = new JSONArray(jsonInputString);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Existing memos and anniversaries are removed once the backup has been read, so a restore
        // replaces the data instead of merging with it.
        m_dao.deleteAll();
        a_dao.deleteAll();
        // Reminders are removed one at a time through ReminderScheduler.deleteReminder instead of
        // a DAO bulk delete; a null list removes none.
        List<AlarmSetting> ars = r_dao.getAllReminders();
        if (ars != null) {
            for (AlarmSetting setting : ars) {
                ReminderScheduler.deleteReminder(ctx, setting);
            }
        }
        e_dao.deleteAll();

        try {
            // Each object's type is picked by the first key it has, checked in the order text,
            // solar_date, hhmm, exp_yyyymmdd, and objects with none of them are ignored. Failures
            // in the first three branches are swallowed, so one bad entry does not stop the rest.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("text")) // Memo 클래스 판단을 위한 키
                {
                    try {
                        m_dao.insert(Memo.fromJson(obj));
                    } catch (Exception exx) {

                    }
                } else if (obj.has("solar_date")) // Anniversary 클래스 판단을 위한 키
                {
                    try {
                        a_dao.insert(Anniversary.fromJson(obj));
                    } catch (Exception exx) {

                    }
                } else if (obj.has("hhmm")) // AlarmSetting 클래스 판단을 위한 키
                {
                    try {
                        AlarmSetting new_ar = AlarmSetting.fromJson(obj);
                        if(null!=new_ar) {
                            // 복원시 현 시간보다 작다면 만료 상태로 바꾼다.
                            if (ReminderScheduler.isExpired(new_ar, true)) {
                                new_ar.setEnableYn(AppConstants.NO);
                            }
                        }
                        // Restored alarms go to ReminderScheduler.refreshReminder rather than
                        // being inserted through r_dao, with past-due ones already switched to
                        // disabled.
                        ReminderScheduler.refreshReminder(ctx, new_ar);
                    } catch (Exception exx) {

                    }
                } else if (obj.has("exp_yyyymmdd")) // ExpReminder 클래스 판단을 위한 키
                {
                    // This branch has no inner catch, so a failure here reaches the outer catch,
                    // ends the loop and returns false while rows already inserted stay.
                    ExpReminder exp = ExpReminder.fromJson(obj);
                    e_dao.insert(exp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike, so the cache reflects whatever was restored
            // before an error.
            EventCache.reload(ctx); // 캐쉬 갱신
        }

        return true;

    }

    /**
     * 백업할 메모를 조합한다.
     */
    public static byte[] buildNotesBackup(Context ctx) {
        // Builds the JSON text by hand. isFirstObj is shared by all four loops, so the separator
        // goes only between items: one memo and one alarm give "[ {memo} , {alarm} ] ", and empty
        // tables give "[  ] ".
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        boolean isFirstObj = true;

        List<Memo> ms = CalendarDatabase.getInstance(ctx).getDao(MemoDao.class).getAll();
        if (null != ms) {
            for (Memo m : ms) {
                if (!isFirstObj) {
                    sb.append(" , ");
                } else {
                    isFirstObj = false;
                }
                sb.append(m.toJson());
            }
        }

        List<Anniversary> as = CalendarDatabase.getInstance(ctx).getDao(AnniversaryDao.class).getAll();
        if (null != as) {
            for (Anniversary a : as) {
                if (!isFirstObj) {
                    sb.append(" , ");
                } else {
                    isFirstObj = false;
                }
                sb.append(a.toJson());
            }
        }

        List<AlarmSetting> ars = CalendarDatabase.getInstance(ctx).getDao(ReminderDao.class).getAllReminders();
        if (null != ars) {
            for (AlarmSetting ar : ars) {
                if (!isFirstObj) {
                    sb.append(" , ");
                } else {
                    isFirstObj = false;
                }
                sb.append(ar.toJsonString());
            }
        }

        List<ExpReminder> exs = CalendarDatabase.getInstance(ctx).getDao(ExpReminderDao.class).getAll();
        if (null != exs) {
            for (ExpReminder eb : exs) {
                if (!isFirstObj) {
                    sb.append(" , ");
                } else {
                    isFirstObj = false;
                }
                sb.append(eb.toJson());
            }
        }

        sb.append(" ] ");
        byte[] bytes = null;

        try {
            // On a gzip failure the exception is dropped and null is returned.
            bytes = StringUtils.gzipToBytes(sb.toString());
        } catch (Exception e) {

        }

        return bytes;
    }


    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) {
        long stateTime = readBackupTimestamp(oldState);

        long dataTime;

        try {
            dataTime = writeNotesBackup(data, stateTime);
            // The new state is written only when the returned time differs from the stored one;
            // any exception from writing the entity or the state is swallowed.
            if (dataTime != stateTime) {
                //Save current time as backup date
                writeBackupTimestamp(newState, dataTime);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        // Walks every entity in the restore set; only calendar_notes is decoded, and every other
        // entity is passed over with skipEntityData before the next header is read.
        while (data.readNextHeader()) {
            String key = data.getKey();
            int dataSize = data.getDataSize();

            if ("calendar_notes".equals(key)) {
                byte[] entityData = new byte[dataSize];
                data.readEntityData(entityData, 0, dataSize);

                // The boolean result is not checked, so a failed restore still leads to a fresh
                // timestamp below.
                restoreNotes(getApplicationContext(), entityData);
            } else {
                data.skipEntityData();
            }

        }

        try {
            // The restore time recorded here is what the next onBackup reads as its old state.
            writeBackupTimestamp(newState, System.currentTimeMillis());
        } catch (Exception e) {

        }
    }
}
