/*
 * Creates the local SQLite schema the first time the database is opened. It builds four tables,
 * each with an autoincrement integer id and a user id column, so rows can be filtered per user.
 * Column names come from TableColumns constants, which the rest of the code also uses in queries.
 * The version is 1 and onUpgrade is empty, so a changed CREATE statement reaches only new
 * installs, and existing databases keep their old tables.
 */
package com.torlato.health4patient.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlato.health4patient.sqlite.TableColumns.ClockTable;
import com.torlato.health4patient.sqlite.TableColumns.MsgBoardTable;
import com.torlato.health4patient.sqlite.TableColumns.ServiceTable;
import com.torlato.health4patient.sqlite.TableColumns.SystemMsgTable;

/**
 * 本地数据库：闹钟、预约服务、系统消息、留言四张表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "health4patient.db";
	/**
	 * SQLiteOpenHelper calls onCreate only when no database file exists, and calls onUpgrade when
	 * this number is higher than the stored version.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Clock rows link a millisecond time value and an integer type to a user and a service id.
		db.execSQL("CREATE TABLE " + ClockTable._Clock + " ("
				+ TableColumns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ClockTable.UserId + " TEXT, "
				+ ClockTable.Millisecond + " INTEGER, "
				+ ClockTable.ServiceId + " TEXT, "
				+ ClockTable.Type + " INTEGER)");
		// The start is stored as separate year, month, day, hour and minute integers, but the end
		// has only hour and minute, so the end carries no date of its own. Enable is TEXT, not
		// INTEGER.
		db.execSQL("CREATE TABLE " + ServiceTable._Service + " ("
				+ TableColumns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ServiceTable.UserId + " TEXT, "
				+ ServiceTable.ServiceId + " TEXT, "
				+ ServiceTable.ServiceName + " TEXT, "
				+ ServiceTable.DoctorName + " TEXT, "
				+ ServiceTable.StartYear + " INTEGER, "
				+ ServiceTable.StartMonth + " INTEGER, "
				+ ServiceTable.StartDay + " INTEGER, "
				+ ServiceTable.StartHour + " INTEGER, "
				+ ServiceTable.StartMinutes + " INTEGER, "
				+ ServiceTable.EndHour + " INTEGER, "
				+ ServiceTable.EndMinutes + " INTEGER, "
				+ ServiceTable.Enable + " TEXT)");
		// These columns match the values PushReceiver passes for each push message. Only Type is
		// INTEGER; the rest are TEXT.
		db.execSQL("CREATE TABLE " + SystemMsgTable._SystemMsg + " ("
				+ TableColumns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SystemMsgTable.UserId + " TEXT, "
				+ SystemMsgTable.Title + " TEXT, "
				+ SystemMsgTable.Content + " TEXT, "
				+ SystemMsgTable.IsReaded + " TEXT, "
				+ SystemMsgTable.Date + " TEXT, "
				+ SystemMsgTable.Url + " TEXT, "
				+ SystemMsgTable.OrderId + " TEXT, "
				+ SystemMsgTable.Type + " INTEGER, "
				+ SystemMsgTable.Code + " TEXT, "
				+ SystemMsgTable.AgreeType + " TEXT)");
		// Kind and Type are INTEGER; Head, Voice, Image, Second and IsReaded are TEXT.
		db.execSQL("CREATE TABLE " + MsgBoardTable._MsgBoard + " ("
				+ TableColumns.Id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MsgBoardTable.UserId + " TEXT, "
				+ MsgBoardTable.Head + " TEXT, "
				+ MsgBoardTable.MsgId + " TEXT, "
				+ MsgBoardTable.Content + " TEXT, "
				+ MsgBoardTable.Kind + " INTEGER, "
				+ MsgBoardTable.Date + " TEXT, "
				+ MsgBoardTable.Second + " TEXT, "
				+ MsgBoardTable.Type + " INTEGER, "
				+ MsgBoardTable.Voice + " TEXT, "
				+ MsgBoardTable.Image + " TEXT, "
				+ MsgBoardTable.IsReaded + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
