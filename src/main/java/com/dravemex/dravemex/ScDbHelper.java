/*
 * Keeps the app's local records in one SQLite database with five tables: app users, private
 * messages, leave requests, exam names and subject names. onCreate builds the tables, and
 * onUpgrade drops and rebuilds every one, so a version change discards all stored rows. Writers
 * fill ContentValues from PSmsgTask, LeaveTask or GlobalData objects and insert them. Readers run
 * SELECT * and copy columns back by position, which ties each reader to the column order written
 * in onCreate. The getLast* methods return the largest stored message id or web id, or 0 when no
 * row matches.
 */
package com.dravemex.dravemex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every public method gets the helper's writable database. Several close it before returning, and
 * the next getWritableDatabase call opens it again.
 */
public class ScDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which drops all
     * five tables and their data.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * File name of the database in the app's database directory; all five tables live in it.
     */
    private static final String DATABASE_NAME = "schoolsacdb";
    //App users table
    private static final String TABLE_APPUSERS = "appusers";
    /**
     * Column names of appusers. onCreate declares id, usertype, name, studentregno, userid,
     * password, stdgrade and stdsection first, at indexes 0 to 7, and getAllAppUsers reads exactly
     * those indexes, so adding a column ahead of them shifts what it returns.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_USERTYPE = "usertype";
    private static final String KEY_NAME = "name";
    private static final String KEY_STUDENTREGNO = "studentregno";
    private static final String KEY_USERID = "userid";
    private static final String KEY_USERPASS = "password";
    private static final String KEY_STDGRADE = "stdgrade";
    private static final String KEY_STDSECTION = "stdsection";
    private static final String KEY_SCHOOLID = "schoolid";
    private static final String KEY_SERVERURL = "serverurl";
    private static final String KEY_SCHOOLNAME = "schoolname";
    private static final String KEY_LASTLOGIN = "lastlogin";
    private static final String KEY_ACCESSLEVEL = "accesslevel";
    private static final String KEY_FOLDERNAME = "foldername";
    private static final String KEY_NOTETIME = "notestime";
    private static final String KEY_HWTIME = "hwtime";
    private static final String KEY_MSGTIME = "msgtime";
    private static final String KEY_GALTIME = "galtime";
    private static final String KEY_LINKTIME = "linktime";

    //Private sms message names
    private static final String TABLE_PSMSG = "psmsg";
    /**
     * Column names of psmsg. onCreate places receivername at index 12 and foruserid at 13, after
     * replydate, and the message readers depend on that table order rather than on the order of
     * these constants.
     */
    private static final String PSMSG_UID = "uid";
    private static final String PSMSG_MSGID = "msgid";
    private static final String PSMSG_MSGDATE = "msgdate";
    /**
     * The column is declared TEXT, yet the readers fetch it with getInt, so SQLite converts the
     * stored text to an integer on read; text that is not a number reads as 0.
     */
    private static final String PSMSG_SEDERTYPE = "sendertype";
    private static final String PSMSG_SENDERNAME = "sendername";
    private static final String PSMSG_SENDERID = "senderid";
    private static final String PSMSG_RECEIVERID = "receiverid";
    private static final String PSMSG_RECEIVERNAME = "receivername";
    private static final String PSMSG_FORGRADE = "forgrade";
    private static final String PSMSG_FORSECTION = "forsection";
    private static final String PSMSG_MSGDETAILS = "msgdetails";
    private static final String PSMSG_REPLYSTATUS = "replystatus";
    private static final String PSMSG_REPLYDATE = "replydate";
    private static final String PSMSG_FORID = "foruserid";

    //Leave upates names
    private static final String TABLE_LEAVEUPDATES = "leaveupdates";
    /**
     * Column names of leaveupdates. The id is an autoincrement key, which gives getAllLeaves its
     * newest-first order.
     */
    private static final String LEAVE_ID = "id";
    private static final String LEAVE_USERID = "leaveuserid";
    private static final String LEAVE_FORMDATE = "leaveformdate";
    private static final String LEAVE_TODATE = "leavetodate";
    private static final String LEAVE_REMARKS = "leaveremarks";
    private static final String LEAVE_DATE = "leavedate";
    private static final String LEAVE_STATUS = "leavestatus";

    //exam session names
    private static final String TABLE_EXAMNAMES = "examnames";
    /**
     * Column names of examnames. The id is a plain INTEGER with no key or autoincrement, so rows
     * inserted by addExamNames leave it NULL; webid holds the id taken from the GlobalData.
     */
    private static final String EXAMN_ID = "id";
    private static final String EXAMN_NAME = "examname";
    private static final String EXAMN_USERID = "examuserid";
    private static final String EXAMN_STARTDATE = "examstartdate";
    private static final String EXAMN_STATUS = "examstatus";
    private static final String EXAMN_WEBID = "webid";

    //subject names
    private static final String TABLE_SUBJECTNAMES = "subjectnames";
    /**
     * Column names of subjectnames, laid out as id, webid, userid, name, grade and schoolid at
     * indexes 0 to 5; the subject readers take the name from index 3. As with examnames, id gets
     * no value on insert.
     */
    private static final String SUBJECT_ID = "id";
    private static final String SUBJECT_NAME = "subjectname";
    private static final String SUBJECT_USERID = "subjectuserid";
    private static final String SUBJECT_SCHOOLID= "subjectschoolid";
    private static final String SUBJECT_GRADE = "subjectgrade";
    private static final String SUBJECT_WEBID = "webid";

    /**
     * A null cursor factory means the default Cursor is used; the database file is opened on the
     * first getWritableDatabase call, not here.
     */
    public ScDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file is first created and again from onUpgrade after the drops. IF
     * NOT EXISTS turns each statement into a no-op for a table already present, so a repeat run
     * only adds missing tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SUBJECTNAMES + " ( "
                + SUBJECT_ID + " INTEGER, "
                + SUBJECT_WEBID + " INTEGER, "
                + SUBJECT_USERID + " TEXT, "
                + SUBJECT_NAME + " TEXT, "
                + SUBJECT_GRADE + " TEXT, "
                + SUBJECT_SCHOOLID + " TEXT)";
        db.execSQL(CREATE_TABLE);

        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_EXAMNAMES + " ( "
                + EXAMN_ID + " INTEGER, "
                + EXAMN_WEBID + " INTEGER, "
                + EXAMN_USERID + " TEXT, "
                + EXAMN_NAME + " TEXT, "
                + EXAMN_STARTDATE + " TEXT, "
                + EXAMN_STATUS + " INTEGER)";
        db.execSQL(CREATE_TABLE);

        // AUTOINCREMENT keeps each new id above any id used before, even after deletes, so
        // ordering by id DESC lists the latest insert first.
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LEAVEUPDATES + " ( "
                + LEAVE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LEAVE_USERID + " TEXT, "
                + LEAVE_FORMDATE + " TEXT, "
                + LEAVE_TODATE + " TEXT, "
                + LEAVE_REMARKS + " TEXT, "
                + LEAVE_DATE + " TEXT, "
                + LEAVE_STATUS + " INTEGER)";
        db.execSQL(CREATE_TABLE);

        // uid is the local autoincrement key used for ordering and trimming. msgid is a separate
        // integer copied from PSmsgTask, and it is the value getLastPSMsgID takes the maximum of.
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PSMSG + " ( "
                + PSMSG_UID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PSMSG_MSGID + " INTEGER, "
                + PSMSG_MSGDATE + " TEXT, "
                + PSMSG_SEDERTYPE + " TEXT, "
                + PSMSG_SENDERNAME + " TEXT, "
                + PSMSG_SENDERID + " TEXT, "
                + PSMSG_RECEIVERID + " TEXT, "
                + PSMSG_FORGRADE + " INTEGER, "
                + PSMSG_FORSECTION + " TEXT, "
                + PSMSG_MSGDETAILS + " TEXT, "
                + PSMSG_REPLYSTATUS + " INTEGER, "
                + PSMSG_REPLYDATE + " TEXT, "
                + PSMSG_RECEIVERNAME + " TEXT, "
                + PSMSG_FORID + " TEXT)";
        db.execSQL(CREATE_TABLE);

        // Only the first eight columns are read back, by getAllAppUsers; no method in this class
        // writes or reads serverurl through linktime.
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_APPUSERS + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_USERTYPE + " INTEGER, "
                + KEY_NAME + " TEXT, "
                + KEY_STUDENTREGNO + " TEXT, "
                + KEY_USERID + " TEXT, "
                + KEY_USERPASS + " TEXT, "
                + KEY_STDGRADE + " TEXT, "
                + KEY_STDSECTION + " TEXT, "
                + KEY_SCHOOLID + " TEXT, "
                + KEY_SERVERURL + " TEXT,"
                + KEY_SCHOOLNAME + " TEXT,"
                + KEY_ACCESSLEVEL + " TEXT,"
                + KEY_FOLDERNAME + " TEXT,"
                + KEY_LASTLOGIN + " TEXT,"
                + KEY_NOTETIME + " TEXT,"
                + KEY_HWTIME + " TEXT,"
                + KEY_MSGTIME + " TEXT,"
                + KEY_GALTIME + " TEXT,"
                + KEY_LINKTIME + " TEXT)";
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Ignores oldVersion and newVersion. On any version bump it drops all five tables and then
     * calls onCreate, so every stored user, message, leave, exam and subject row is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPUSERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PSMSG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEAVEUPDATES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAMNAMES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBJECTNAMES);
        // Create tables again
        onCreate(db);
    }

    /**
     * *********** Handling APP DB **************
     */

    public void deleteAllrec() {
        // Empties all five tables but keeps their definitions, unlike onUpgrade. DELETE does not
        // reset the autoincrement counters in sqlite_sequence, so new uids and ids continue past
        // the old highest.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_APPUSERS);
        db.execSQL("DELETE FROM " + TABLE_PSMSG);
        db.execSQL("DELETE FROM " + TABLE_LEAVEUPDATES);
        db.execSQL("DELETE FROM " + TABLE_EXAMNAMES);
        db.execSQL("DELETE FROM " + TABLE_SUBJECTNAMES);
        db.close();
    }

    /**
     * Removes every subject row for one user and school, across all grades. String.valueOf turns a
     * null argument into the text null, so a null id matches only rows that hold that literal
     * text.
     */
    public void delSubjectNames(String subuserid, String subschoolid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_SUBJECTNAMES + " WHERE " + SUBJECT_USERID + " = ? and "+ SUBJECT_SCHOOLID + " = ?",
                new Object[]{String.valueOf(subuserid), String.valueOf(subschoolid)});
        db.close();
    }

    /**
     * Clears every examnames row regardless of user; unlike deleteAllrec, it leaves the connection
     * open.
     */
    public void deleteExamSessionList() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_EXAMNAMES);
    }

    /**
     * Trims psmsg across all users, not per foruserid, and measures the window by uid values
     * rather than by row count.
     */
    public void deleteOldPsMsg() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT MAX(uid) FROM " + TABLE_PSMSG + " LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        // MAX over an empty table yields NULL, read here as 0.
        int lastmsgid = cursor.getInt(0);
        cursor.close();

        selectQuery = "SELECT uid FROM " + TABLE_PSMSG;
        cursor = db.rawQuery(selectQuery, null);
        int reccount = cursor.getCount();
        cursor.close();

        // keep only the newest messages once there are more than 25
        if (reccount > 25) {
            // Example: with uids 1 to 40 present (40 rows), delrec is 15, so uids 1 to 14 are
            // deleted and uids 15 to 40 stay, which is 26 rows. If uids have gaps from earlier
            // deletes, fewer than 26 rows may remain, because the cut is made by value.
            int delrec = lastmsgid - 25;
            db.execSQL("DELETE FROM " + TABLE_PSMSG + " where uid < " + delrec);
        }
    }

    /**
     * Copies every message field except uid, which SQLite assigns. receivername and foruserid are
     * written by column name, so their position in the table does not matter here. The row id
     * returned by insert, including -1 on failure, is discarded.
     */
    public void addPsMsgTask(PSmsgTask psmsgtask) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PSMSG_MSGID, psmsgtask.getMsgId());
        values.put(PSMSG_MSGDATE, psmsgtask.getMsgDate());
        values.put(PSMSG_SEDERTYPE, psmsgtask.getSenderType());
        values.put(PSMSG_SENDERNAME, psmsgtask.getSenderName());
        values.put(PSMSG_SENDERID, psmsgtask.getSenderId());
        values.put(PSMSG_RECEIVERID, psmsgtask.getReceiverId());
        values.put(PSMSG_RECEIVERNAME, psmsgtask.getReceiverName());
        values.put(PSMSG_FORGRADE, psmsgtask.getForGrade());
        values.put(PSMSG_FORSECTION, psmsgtask.getForSection());
        values.put(PSMSG_MSGDETAILS, psmsgtask.getMsgDetails());
        values.put(PSMSG_REPLYSTATUS, psmsgtask.getReplyStatus());
        values.put(PSMSG_REPLYDATE, psmsgtask.getReplyDate());
        values.put(PSMSG_FORID, psmsgtask.getForUserId());
        db.insert(TABLE_PSMSG, null, values);
        db.close();
    }

    /**
     * Returns up to 30 messages addressed to one user, newest uid first, or an empty list when
     * none match. Columns are read by index 0 to 13 to match the onCreate order, and this is the
     * only reader that also fills foruserid.
     */
    public List<PSmsgTask> getAllPsMsg(String myuserid) {
        List<PSmsgTask> taskList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_PSMSG + " where "
                + PSMSG_FORID + " = ? ORDER BY "
                + PSMSG_UID + " DESC LIMIT 30";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(myuserid)});

        if (cursor.moveToFirst()) {
            do {
                PSmsgTask msgtask = new PSmsgTask();
                msgtask.setuId(cursor.getInt(0));
                msgtask.setMsgid(cursor.getInt(1));
                msgtask.setMsgDate(cursor.getString(2));
                msgtask.setSendertype(cursor.getInt(3));
                msgtask.setSenderName(cursor.getString(4));
                msgtask.setSenderid(cursor.getString(5));
                msgtask.setReceiverId(cursor.getString(6));
                msgtask.setForGrade(cursor.getString(7));
                msgtask.setForSection(cursor.getString(8));
                msgtask.setMsgDetails(cursor.getString(9));
                msgtask.setReplystatus(cursor.getInt(10));
                msgtask.setReplydate(cursor.getString(11));
                msgtask.setReceiverName(cursor.getString(12));
                msgtask.setForUserId(cursor.getString(13));
                taskList.add(msgtask);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return taskList;
    }

    /**
     * Returns the messages matched on the sender side, newest uid first, with no row limit. Index
     * 13, foruserid, is not copied into the tasks.
     */
    public List<PSmsgTask> getSentPsMsg(String sendername, String senderid) {
        List<PSmsgTask> taskList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_PSMSG + " where "
                + PSMSG_FORID + " = ? AND "
                + PSMSG_SENDERNAME + " = ? OR "
                + PSMSG_SENDERID + " = ? ORDER BY "
                + PSMSG_UID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        // The three placeholders bind in order: senderid to foruserid, sendername to the sender
        // name, then senderid again to the senderid column.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(senderid),
                String.valueOf(sendername), String.valueOf(senderid)});

        if (cursor.moveToFirst()) {
            do {
                PSmsgTask msgtask = new PSmsgTask();
                msgtask.setuId(cursor.getInt(0));
                msgtask.setMsgid(cursor.getInt(1));
                msgtask.setMsgDate(cursor.getString(2));
                msgtask.setSendertype(cursor.getInt(3));
                msgtask.setSenderName(cursor.getString(4));
                msgtask.setSenderid(cursor.getString(5));
                msgtask.setReceiverId(cursor.getString(6));
                msgtask.setForGrade(cursor.getString(7));
                msgtask.setForSection(cursor.getString(8));
                msgtask.setMsgDetails(cursor.getString(9));
                msgtask.setReplystatus(cursor.getInt(10));
                msgtask.setReplydate(cursor.getString(11));
                msgtask.setReceiverName(cursor.getString(12));
                taskList.add(msgtask);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return taskList;
    }

    /**
     * Counterpart of getSentPsMsg for the receiver side, with the same result shape and order,
     * filtering on receivername and receiverid.
     */
    public List<PSmsgTask> getReceivedPsMsg(String rcvname, String rcvid) {
        List<PSmsgTask> taskList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_PSMSG + " where "
                + PSMSG_FORID + " = ? AND "
                + PSMSG_RECEIVERNAME + " = ? OR "
                + PSMSG_RECEIVERID + " = ? ORDER BY "
                + PSMSG_UID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        // rcvid is bound twice, first to foruserid and then to receiverid, with rcvname bound
        // between them.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(rcvid),
                String.valueOf(rcvname), String.valueOf(rcvid)});

        if (cursor.moveToFirst()) {
            do {
                PSmsgTask msgtask = new PSmsgTask();
                msgtask.setuId(cursor.getInt(0));
                msgtask.setMsgid(cursor.getInt(1));
                msgtask.setMsgDate(cursor.getString(2));
                msgtask.setSendertype(cursor.getInt(3));
                msgtask.setSenderName(cursor.getString(4));
                msgtask.setSenderid(cursor.getString(5));
                msgtask.setReceiverId(cursor.getString(6));
                msgtask.setForGrade(cursor.getString(7));
                msgtask.setForSection(cursor.getString(8));
                msgtask.setMsgDetails(cursor.getString(9));
                msgtask.setReplystatus(cursor.getInt(10));
                msgtask.setReplydate(cursor.getString(11));
                msgtask.setReceiverName(cursor.getString(12));
                taskList.add(msgtask);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return taskList;
    }

    /**
     * Looks up one message by its local uid. When no row has that uid, the result is the newly
     * constructed PSmsgTask with none of its setters called, not null, so a miss cannot be
     * detected with a null check.
     */
    public PSmsgTask getSelectedPsMsg(int psmsgid) {
        PSmsgTask msgtask = new PSmsgTask();
        // psmsgid is an int, so concatenating it into the SQL produces a plain number literal.
        String selectQuery = "SELECT  * FROM " + TABLE_PSMSG + " WHERE " + PSMSG_UID + " = " + psmsgid;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            msgtask.setuId(cursor.getInt(0));
            msgtask.setMsgid(cursor.getInt(1));
            msgtask.setMsgDate(cursor.getString(2));
            msgtask.setSendertype(cursor.getInt(3));
            msgtask.setSenderName(cursor.getString(4));
            msgtask.setSenderid(cursor.getString(5));
            msgtask.setReceiverId(cursor.getString(6));
            msgtask.setForGrade(cursor.getString(7));
            msgtask.setForSection(cursor.getString(8));
            msgtask.setMsgDetails(cursor.getString(9));
            msgtask.setReplystatus(cursor.getInt(10));
            msgtask.setReplydate(cursor.getString(11));
            msgtask.setReceiverName(cursor.getString(12));
        }
        cursor.close();
        return msgtask;
    }

    /**
     * Stores one leave request. The leavedate column gets the current device time from
     * getDateTime, not any date held by the task, and the id comes from autoincrement.
     */
    public void addLeaveTask(LeaveTask leavetask) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(LEAVE_USERID, leavetask.getLeaveUserid());
        values.put(LEAVE_FORMDATE, leavetask.getLeaveFromDate());
        values.put(LEAVE_TODATE, leavetask.getLeaveToDate());
        values.put(LEAVE_REMARKS, leavetask.getLeaveRemarks());
        values.put(LEAVE_DATE, getDateTime());
        values.put(LEAVE_STATUS, leavetask.getLeaveStatus());
        db.insert(TABLE_LEAVEUPDATES, null, values);
        db.close();
    }

    /**
     * Returns the newest 10 leave requests for one user, by descending id. Index 0, the id, is
     * skipped, so the returned tasks carry no row id.
     */
    public List<LeaveTask> getAllLeaves(String lvuserid) {
        List<LeaveTask> taskList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_LEAVEUPDATES + " where "
                + LEAVE_USERID + " = ? ORDER BY "
                + LEAVE_ID + " DESC LIMIT 10";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(lvuserid)});

        if (cursor.moveToFirst()) {
            do {
                LeaveTask leavetask = new LeaveTask();
                leavetask.setLeaveUserid(cursor.getString(1));
                leavetask.setLeaveFromDate(cursor.getString(2));
                leavetask.setLeaveToDate(cursor.getString(3));
                leavetask.setLeaveRemarks(cursor.getString(4));
                leavetask.setLeaveDate(cursor.getString(5));
                leavetask.setLeaveStatus(cursor.getInt(6));

                taskList.add(leavetask);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return taskList;
    }
    /**
     * Inserts one exam row from GlobalData: webId goes to webid, item1s to examname and item2s to
     * examstartdate. The id, examuserid and examstatus columns are left NULL.
     */
    public void addExamNames(GlobalData globaltask)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(EXAMN_WEBID, globaltask.getWebId());
        values.put(EXAMN_NAME, globaltask.getItem1s());
        values.put(EXAMN_STARTDATE, globaltask.getItem2s());
        db.insert(TABLE_EXAMNAMES, null, values);
        db.close();
    }

    /**
     * Maps GlobalData to a subject row: item1s is the subject name, item2s the grade, item3s the
     * user id and item4s the school id. webId is kept as webid, which getLastSubjetID and
     * getLastGradeSubjetID take the maximum of.
     */
    public void addSubjectNames(GlobalData globaltask)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SUBJECT_WEBID, globaltask.getWebId());
        values.put(SUBJECT_USERID, globaltask.getItem3s());
        values.put(SUBJECT_NAME, globaltask.getItem1s());
        values.put(SUBJECT_GRADE, globaltask.getItem2s());
        values.put(SUBJECT_SCHOOLID, globaltask.getItem4s());
        db.insert(TABLE_SUBJECTNAMES, null, values);
        db.close();
    }

    /**
     * Returns one GlobalData per matching subject row, with only item1s set, to the subject name
     * at index 3. Duplicate names are kept, and the list is empty when nothing matches.
     */
    public List<GlobalData> getAllSubjectNames(String subuserid, String subgrade, String subschoolid)
    {
        List<GlobalData> taskList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_SUBJECTNAMES + " where "
                + SUBJECT_USERID + " = ? and "
                + SUBJECT_GRADE + " = ? and "
                + SUBJECT_SCHOOLID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subuserid),
                String.valueOf(subgrade), String.valueOf(subschoolid)});

        if (cursor.moveToFirst()) {
            do {
                GlobalData globaltask = new GlobalData();
                globaltask.setItem1s(cursor.getString(3));
                taskList.add(globaltask);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return taskList;
    }

    /**
     * Builds a label list led by CLASS TEACHER. Example: rows Maths and Science give [CLASS
     * TEACHER, Maths TEACHER, Science TEACHER], a length of count+1.
     */
    public String[] getSubjectNames(String subuserid, String subgrade, String subschoolid)
    {
        String selectQuery = "SELECT  * FROM " + TABLE_SUBJECTNAMES + " where "
                + SUBJECT_USERID + " = ? and "
                + SUBJECT_GRADE + " = ? and "
                + SUBJECT_SCHOOLID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subuserid),
                String.valueOf(subgrade), String.valueOf(subschoolid)});

        String[] subjectlist = new String[cursor.getCount()+1];
        int i = 0;
        // With no matching rows this block never runs, so the result is a length-1 array whose
        // only entry is null rather than CLASS TEACHER.
        if (cursor.moveToFirst()) {
            subjectlist[i] = "CLASS TEACHER";
            i++;
            do {
                subjectlist[i] = cursor.getString(3) + " TEACHER";
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return subjectlist;
    }

    /**
     * Returns plain subject names in query order, one per row, with no prefix or suffix; zero
     * matches give an empty array.
     */
    public String[] getHwSubject(String subuserid, String subgrade, String subschoolid)
    {
        String selectQuery = "SELECT  * FROM " + TABLE_SUBJECTNAMES + " where "
                + SUBJECT_USERID + " = ? and "
                + SUBJECT_GRADE + " = ? and "
                + SUBJECT_SCHOOLID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subuserid),
                String.valueOf(subgrade), String.valueOf(subschoolid)});

        String[] subjectlist = new String[cursor.getCount()];
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                subjectlist[i] = cursor.getString(3);
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return subjectlist;
    }

    /**
     * Lists sender labels for one user and school across all grades. DISTINCT collapses a subject
     * stored for several grades into one entry. myname is not part of the query and only fills
     * slot 0.
     */
    public String[] getSendAsNames(String userid, String myname, String subschoolid)
    {
        String selectQuery = "SELECT  DISTINCT " + SUBJECT_NAME + " FROM " + TABLE_SUBJECTNAMES + " where "
                + SUBJECT_USERID + " = ?" + " and " + SUBJECT_SCHOOLID + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userid), String.valueOf(subschoolid)});

        // Two extra slots hold myname and CLASS TEACHER. Example: distinct names Maths and Art
        // give [myname, CLASS TEACHER, Maths TEACHER, Art TEACHER]. With no rows the array has
        // length 2 and both entries stay null, because the slots are filled only after moveToFirst
        // succeeds.
        String[] subjectlist = new String[cursor.getCount()+2];
        int i = 0;
        if (cursor.moveToFirst()) {
            subjectlist[i] = myname;
            i++;
            subjectlist[i] = "CLASS TEACHER";
            i++;
            do {
                // Only one column is selected, so the name is at index 0 here, not 3.
                subjectlist[i] = cursor.getString(0) + " TEACHER";
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return subjectlist;
    }

    /**
     * Formats the current time day first, with a 24-hour clock, in the default locale. Because the
     * day leads, sorting these strings as text does not give chronological order.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns the highest msgid stored for one user; the WHERE clause keeps other users' messages
     * from raising it, and a user with no messages gets 0.
     */
    public int getLastPSMsgID(String myuserid) {
        String selectQuery = "SELECT MAX(" + PSMSG_MSGID + ") FROM " + TABLE_PSMSG
                             + " where " + PSMSG_FORID + " = ?" + " LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(myuserid)});
        // An aggregate without GROUP BY yields exactly one row even when nothing matches, so
        // moveToFirst succeeds here.
        cursor.moveToFirst();
        int lastpsmsgid = cursor.getInt(0);
        cursor.close();
        db.close();
        return lastpsmsgid;
    }

    /**
     * Returns the highest subject webid for a user and school over every grade; a NULL maximum
     * from no matching rows reads as 0 through getInt.
     */
    public int getLastSubjetID(String subuserid, String subschoolid) {
        String selectQuery = "SELECT MAX(" + SUBJECT_WEBID + ") FROM " + TABLE_SUBJECTNAMES
                + " where " + SUBJECT_USERID + " = ?"
                + " and " + SUBJECT_SCHOOLID + " = ?" + " LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subuserid), String.valueOf(subschoolid)});
        int lastsubjectid;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            lastsubjectid = cursor.getInt(0);
        } else {
            lastsubjectid = 0;
        }
        cursor.close();
        db.close();
        return lastsubjectid;
    }

    /**
     * Works like getLastSubjetID but is narrowed to one grade, so its result can be lower than the
     * all-grade maximum.
     */
    public int getLastGradeSubjetID(String subuserid, String usergrade, String subschoolid) {
        String selectQuery = "SELECT MAX(" + SUBJECT_WEBID + ") FROM " + TABLE_SUBJECTNAMES
                + " where " + SUBJECT_USERID + " = ?"
                + " AND " + SUBJECT_GRADE + "= ?"
                + " and " + SUBJECT_SCHOOLID + " = ?" + " LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subuserid),
                String.valueOf(usergrade), String.valueOf(subschoolid)});
        int lastsubjectid;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            lastsubjectid = cursor.getInt(0);
        } else {
            lastsubjectid = 0;
        }
        cursor.close();
        db.close();
        return lastsubjectid;
    }

    /**
     * Returns the highest webid in examnames across all rows, or 0 for an empty table. There is no
     * user filter here, since addExamNames stores no user id.
     */
    public int getLastExamListID() {
        String selectQuery = "SELECT MAX(" + EXAMN_WEBID + ") FROM " + TABLE_EXAMNAMES + " LIMIT 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        int lastexamsession = cursor.getInt(0);
        cursor.close();
        db.close();
        return lastexamsession;
    }

    /**
     * Returns one GlobalData per app user row. By index: 1 usertype goes to item6i, 2 name to
     * item1s, 3 studentregno to item2s, 4 userid to item3s, 5 password to item4s, 6 stdgrade to
     * item6s and 7 stdsection to item5s, so item6s and item5s are filled out of numeric order.
     */
    public List<GlobalData> getAllAppUsers() {
        List<GlobalData> taskList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_APPUSERS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                GlobalData globaltask = new GlobalData();
                globaltask.setItem6i(cursor.getInt(1));
                globaltask.setItem1s(cursor.getString(2));
                globaltask.setItem2s(cursor.getString(3));
                globaltask.setItem3s(cursor.getString(4));
                globaltask.setItem4s(cursor.getString(5));
                globaltask.setItem6s(cursor.getString(6));
                globaltask.setItem5s(cursor.getString(7));
                taskList.add(globaltask);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return taskList;
    }

    /**
     * Deletes every appusers row whose userid equals appuserid, so all duplicates for that id go.
     * The other tables keep that user's messages and leave rows.
     */
    public void delAppUser(String appuserid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_APPUSERS + " WHERE " + KEY_USERID + " = ?",
                new Object[]{String.valueOf(appuserid)});
        db.close();
    }
}
