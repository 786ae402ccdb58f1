/*
 * Stores and reads the app's local SQLite records through DatabaseHelper. It covers service
 * reminders, system messages and message-board entries. A service reminder is one Service row per
 * user and service plus Clock rows for each alarm time, linked by the UserId and ServiceId pair.
 * Each public method opens a writable database from the shared helper, runs its statements, and
 * closes the cursors it opened and the database before returning, so no connection is held between
 * calls. selectNextAlarms walks Clock rows in time order and joins each one to its Service row to
 * build the next notification text.
 */
package com.torlato.health4patient.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torlato.HealthBase.utils.LogTool;
import com.torlato.health4patient.bean.AlarmBean;
import com.torlato.health4patient.bean.MessageBean;
import com.torlato.health4patient.bean.MsgBoardBean;
import com.torlato.health4patient.finals.ConstantValues;
import com.torlato.health4patient.sqlite.TableColumns.ClockTable;
import com.torlato.health4patient.sqlite.TableColumns.MsgBoardTable;
import com.torlato.health4patient.sqlite.TableColumns.ServiceTable;
import com.torlato.health4patient.sqlite.TableColumns.SystemMsgTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseMannger {
	
	/**
	 * Logger tagged with this class; the write and query methods log affected row counts or
	 * results through it.
	 */
	private LogTool log = new LogTool(DatabaseMannger.class);
	/**
	 * Every method calls getWritableDatabase on this helper and closes the returned database
	 * before returning, so callers never receive an open database or cursor.
	 */
	public DatabaseHelper dbHelper;

	public DatabaseMannger(Context context) {
		dbHelper = new DatabaseHelper(context);
	}
	
	
	
	/**
	 * 插入一条闹钟
	 */
	public synchronized void insertAlarm(String userId, long millisecond, int startYear,int startMonth, int startDay, int startHour, int startMinutes, int endHour, int endMinutes, String serviceId, String doctorName, String serviceName, ConstantValues.AlarmType type)
	{
		// Only insertAlarm is synchronized, so its exists-check and the insert or update that
		// follows cannot interleave with another insertAlarm call on the same manager; the other
		// methods take no lock.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Counts Service rows for this user and service; the count only decides between insert and
		// update, so this method never writes a second row for the same pair.
		Cursor serviceCursor = db.rawQuery("select ServiceId from Service where UserId=? and ServiceId=?", new String[]{String.valueOf(userId), String.valueOf(serviceId)});
		int count = 0;
		while(serviceCursor.moveToNext())
		{
			count++;
		}
		// Both branches write the same values, so an update overwrites the name, doctor and times
		// and sets Enable back to 1, even after updateServiceEnable turned the service off.
		ContentValues serviceValues = new ContentValues();
		serviceValues.put(ServiceTable.UserId, userId);
		serviceValues.put(ServiceTable.Enable, 1);
		serviceValues.put(ServiceTable.ServiceId, serviceId);
		serviceValues.put(ServiceTable.ServiceName, serviceName);
		serviceValues.put(ServiceTable.DoctorName, doctorName);
		serviceValues.put(ServiceTable.StartYear, startYear);
		serviceValues.put(ServiceTable.StartMonth, startMonth);
		serviceValues.put(ServiceTable.StartDay, startDay);
		serviceValues.put(ServiceTable.StartHour, startHour);
		serviceValues.put(ServiceTable.StartMinutes, startMinutes);
		serviceValues.put(ServiceTable.EndHour, endHour);
		serviceValues.put(ServiceTable.EndMinutes, endMinutes);
		if(count < 1)
		{
			//如果没有匹配到数据（插入时间为第一次），则直接插入
			long insertId = db.insert(ServiceTable._Service, null, serviceValues);
			log.info("insertAlarm() in table "+ServiceTable._Service+" insert id : "+insertId);
		}else{
			//匹配到数据（插入时间不是第一次），则根据userid 、serviceId，修改服务状态
			int num = db.update(ServiceTable._Service, serviceValues, "UserId=? and ServiceId=? ", new String[]{String.valueOf(userId), String.valueOf(serviceId)});
			log.info("insertAlarm() in table "+ServiceTable._Service+" update num : "+num);
		}
		
		//添加进数据库Clock表
		Cursor clockCursor = db.rawQuery("select ServiceId from Clock where UserId=? and ServiceId=? and Millisecond=? and AlarmType=?", new String[]{String.valueOf(userId), String.valueOf(serviceId), String.valueOf(millisecond), String.valueOf(type.getType())});
		boolean isHasAlarm = clockCursor.moveToNext();
		if(!isHasAlarm)
		{
			ContentValues clockValues  = new ContentValues();
			clockValues.put(ClockTable.UserId, userId);
			clockValues.put(ClockTable.Millisecond, millisecond);
			clockValues.put(ClockTable.ServiceId, serviceId);
			clockValues.put(ClockTable.Type, type.getType());
			long insertId = db.insert(ClockTable._Clock, null, clockValues);
			log.info("insertAlarm() in table "+ClockTable._Clock+" insert id : "+insertId);
		}
		// Each close sits in its own try so a failure closing one cursor still lets the other
		// cursor and the database be closed.
		try {
			serviceCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			serviceCursor = null;
		}
		try {
			clockCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			clockCursor = null;
		}
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	
	/**
	 * Removes Clock rows for the pair at exactly this millisecond, whatever their alarm type; the
	 * Service row and its Enable flag are left as they are.
	 */
	public void deleteAlarm(String userId, String serviceId, long time)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int num = db.delete(ClockTable._Clock, "UserId=? and ServiceId=? and Millisecond=?", new String[]{String.valueOf(userId), String.valueOf(serviceId), String.valueOf(time)});
		log.info("deleteAlarm() in table "+ClockTable._Clock+" delete num : "+num);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	
	/**
	 * Deletes a single Clock row by its id column, the value carried in AlarmBean ids returned by
	 * selectServiceAlarms and selectNextAlarms.
	 */
	public void deleteAlarm(int id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int num = db.delete(ClockTable._Clock, "id=?", new String[]{String.valueOf(id)});
		log.info("deleteAlarm() in table "+ClockTable._Clock+" delete num : "+num);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	

	/**
	 * 根据userId 、 serviceId 删除闹钟数据
	 * @param userId
	 * @param serviceId
	 */
	public void deleteAlarm(String userId, String serviceId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Clears every alarm time for the pair but keeps the Service row, so selectServiceEnable
		// still reports the stored flag afterwards.
		int num = db.delete(ClockTable._Clock, "UserId=? and ServiceId=?", new String[]{String.valueOf(userId), String.valueOf(serviceId)});
		log.info("deleteAlarm() in table "+ClockTable._Clock+" delete num : "+num);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	
	
	/**
	 * 根据userId 和 serviceId 取消闹钟服务
	 * @param userId
	 * @param serviceId
	 */
	public void deleteService(String userId, String serviceId)
	{
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Clock rows go first, then the Service row, so afterwards selectNextAlarms and
		// selectServiceAlarms find nothing for this service.
		int clockNum = db.delete(ClockTable._Clock, "UserId=? and ServiceId=? ", new String[]{String.valueOf(userId), String.valueOf(serviceId)});
		log.info("delectService() in table "+ClockTable._Clock+" delete num : "+clockNum);
		int serviceNum = db.delete(ServiceTable._Service, "UserId=? and ServiceId=? ", new String[]{String.valueOf(userId), String.valueOf(serviceId)});
		log.info("delectService() in table "+ServiceTable._Service+" delete num : "+serviceNum);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	
	
	/**
	 * 根据用户信息和服务状态（是否开启）修改服务信息
	 * @param userId
	 * @param serviceId
	 * @param isEnable
	 */
	public void updateServiceEnable(String userId, String serviceId, boolean isEnable)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues serviceValues = new ContentValues();
		// Writes Enable as text "1" or "0", while insertAlarm writes integer 1;
		// selectServiceEnable reads with getString, which turns either form into "1".
		String enable = isEnable?"1":"0";
		serviceValues.put(ServiceTable.Enable, enable);
		int serviceNum = db.update(ServiceTable._Service, serviceValues, "UserId=? and ServiceId=? ", new String[]{String.valueOf(userId), String.valueOf(serviceId)});
		log.info("updateServiceEnable() in table "+ServiceTable._Service+" update num : "+serviceNum);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	
	/**
	 * 查询用户对某项服务的提醒是否开启
	 * @param userId
	 * @param serviceId
	 * @return
	 */
	public boolean selectServiceEnable(String userId, String serviceId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns false both when the service is disabled and when no Service row exists for the
		// pair.
		Cursor enableCursor = db.rawQuery("select Enable from Service where UserId=? and ServiceId=?", new String[]{String.valueOf(userId), String.valueOf(serviceId)});
		boolean enable = false;
		if(enableCursor.moveToNext())
		{
			// Only the first matching row is read, and any value other than "1", including null,
			// counts as disabled.
			String enableStr = enableCursor.getString(enableCursor.getColumnIndex(ServiceTable.Enable));
			enable = ("1").equals(enableStr)? true : false;
		}
		log.info("selectServiceEnable() in table "+ServiceTable._Service+" select Enable : "+enable);
		try {
			enableCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			enableCursor = null;
		}
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
		return enable;
	}
	
	
	
	/**
	 * 根据userid 和 serviceId 查询对应的闹钟类型 和 时间
	 * @param userId
	 * @param serviceId
	 * @return
	 */
	public List<AlarmBean> selectServiceAlarms(String userId, String serviceId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns one AlarmBean per Clock row with id, type and time; an empty list when the pair
		// has no alarms.
		Cursor clockCursor = db.rawQuery("select *  from Clock where UserId=? and ServiceId=?", new String[]{String.valueOf(userId), String.valueOf(serviceId)});
		List<AlarmBean> typeList = new ArrayList<AlarmBean>();
		while(clockCursor.moveToNext())
		{
			int id = clockCursor.getInt(clockCursor.getColumnIndex(ClockTable.ID));
			int type = clockCursor.getInt(clockCursor.getColumnIndex(ClockTable.Type));
			String millisecond = clockCursor.getString(clockCursor.getColumnIndex(ClockTable.Millisecond));
			AlarmBean bean = new AlarmBean();
			bean.setId(id);
			bean.setType(type);
			// A non-numeric Millisecond value throws NumberFormatException out of this method;
			// here there is no catch as in selectNextAlarms.
			bean.setMillisecond(Long.parseLong(millisecond));
			typeList.add(bean);
		}
		log.info("selectServiceAlarms() in table "+ClockTable._Clock+" select AlarmType : "+typeList);
		try {
			clockCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			clockCursor = null;
		}
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
		return typeList;
	}
	
	
	/**
	 * 根据userid 查询最近要执行的一条闹钟提醒，并拼接提醒内容
	 * @param userId
	 * @return
	 */
	public AlarmBean selectNextAlarms(String userId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor serviceCursor = null;
		// Rows come earliest first by Millisecond, so the first row that passes every check below
		// is the nearest upcoming alarm.
		Cursor clockCursor = db.rawQuery("select * from "+ClockTable._Clock+" where UserId=? order by "+ClockTable.Millisecond+" asc", new String[]{String.valueOf(userId)});
		AlarmBean nextAlarm = null;
		while(clockCursor.moveToNext())
		{
			String serviceId = clockCursor.getString(clockCursor.getColumnIndex(ClockTable.ServiceId));
			//从服务表中查询出当前提醒对应的服务信息
			if (serviceCursor != null) serviceCursor.close();
			serviceCursor = db.rawQuery("select *  from Service where UserId=? and ServiceId=?", new String[]{String.valueOf(userId), String.valueOf(serviceId)});
			//如果服务信息未查找到，说明对应提醒的服务信息已经被删除。跳过本次循环，查询下一条提醒
			boolean isFind = serviceCursor.moveToNext();
			// A Clock row whose Service row is gone is skipped rather than treated as an error.
			if(!isFind)
			{
				continue;
			}
			
			String enable = serviceCursor.getString(serviceCursor.getColumnIndex(ServiceTable.Enable));
			//从服务表中查询出当前提醒对应的服务信息，
			//判断服务状态是否为开启状态，如果不是，跳过本次循环
			boolean isOpen = "1".equals(enable);
			// Clocks of a disabled service stay in the table but are passed over here.
			if(!isOpen){
				continue;
			}
			int startYear = serviceCursor.getInt(serviceCursor.getColumnIndex(ServiceTable.StartYear));
			int startMonth = serviceCursor.getInt(serviceCursor.getColumnIndex(ServiceTable.StartMonth));
			int startDay = serviceCursor.getInt(serviceCursor.getColumnIndex(ServiceTable.StartDay));
			int startHour = serviceCursor.getInt(serviceCursor.getColumnIndex(ServiceTable.StartHour));
			int startMinutes = serviceCursor.getInt(serviceCursor.getColumnIndex(ServiceTable.StartMinutes));
			int endHour = serviceCursor.getInt(serviceCursor.getColumnIndex(ServiceTable.EndHour));
			int endMinutes = serviceCursor.getInt(serviceCursor.getColumnIndex(ServiceTable.EndMinutes));
			String doctorName = serviceCursor.getString(serviceCursor.getColumnIndex(ServiceTable.DoctorName));
			String serviceName = serviceCursor.getString(serviceCursor.getColumnIndex(ServiceTable.ServiceName));
			
			int id = clockCursor.getInt(clockCursor.getColumnIndex(ClockTable.ID));
			int type = clockCursor.getInt(clockCursor.getColumnIndex(ClockTable.Type));
			String millisecondStr = clockCursor.getString(clockCursor.getColumnIndex(ClockTable.Millisecond));
			// Example: rows A (past, enabled), B (future, disabled), C (future, enabled) in time
			// order; B is dropped at the Enable check, A at the time check below, and C is
			// returned.
			try {
				long millisecond = Long.parseLong(millisecondStr);
				long now = System.currentTimeMillis();
				// 如果提醒时间在当前时间之前，则不执行提醒。查询下一条提醒
				if (millisecond <= now) {
					continue;
				}
				AlarmBean alarmBean = new AlarmBean();
				alarmBean.setId(id);
				alarmBean.setMillisecond(millisecond);
				alarmBean.setType(type);
				alarmBean.setUserId(userId);
				alarmBean.setServiceId(serviceId);
				//拼接提醒通知的内容：格式：您预约的%s医生%02d月%02d日%02d时%02d分的服务即将开始，请提前做好准备
				String notificContent = String.format(Locale.getDefault(), notificFormat, doctorName, startMonth, startDay, startHour, startMinutes);
				alarmBean.setNotificContent(notificContent);
				nextAlarm = alarmBean;
				// 按时间升序查询，第一条有效提醒即为最近的提醒
				break;
				
			} catch (Exception e) {
				// 进行到这里，说明millisecondStr字符串不是数字，提醒时间存储错误。查询下一条提醒
				e.printStackTrace();
			}
		}
		
		// nextAlarm stays null when no Clock row for the user is future, enabled, parseable and
		// tied to an existing service.
		log.info("selectNextAlarms() in table "+ServiceTable._Service+" : "+nextAlarm);
		
		try {
			clockCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			clockCursor = null;
		}
		
		// serviceCursor is still null only when the Clock query returned no rows.
		if (serviceCursor != null) {
			try {
				serviceCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				serviceCursor = null;
			}
		}
		
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
		return nextAlarm;
	}
	
	
	public void insertSystemMsg(String UserId, String Title, String Content, String Date, int Type, String validateCode, String agreeType)
	{
		// Short form passes empty strings for Url and OrderId to the full insert.
		insertSystemMsg(UserId, Title, Content, Date,"","", Type, validateCode, agreeType);
	}
	
	/**
	 * 插入一条系统消息
	 * @param UserId
	 * @param Title
	 * @param Content
	 * @param Date
	 */
	public void insertSystemMsg(String UserId, String Title, String Content, String Date,String Url,String OrderId, int Type, String validateCode, String agreeType)
	{
		// There is no duplicate check, so repeated calls add repeated rows; each new message
		// starts unread with IsRead "0".
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SystemMsgTable.UserId, UserId);
		values.put(SystemMsgTable.Title, Title);
		values.put(SystemMsgTable.Content, Content);
		values.put(SystemMsgTable.Date, Date);
		values.put(SystemMsgTable.AgreeType, agreeType);
		values.put(SystemMsgTable.Url, Url);
		values.put(SystemMsgTable.Code, validateCode);
		values.put(SystemMsgTable.OrderId, OrderId);
		values.put(SystemMsgTable.IsReaded, "0");
		values.put(SystemMsgTable.Type, Type);
		db.insert(SystemMsgTable._SystemMsg, null, values);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	
	public void delectSystemMsg(int id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Matches on the id key column named by TableColumns.Id.
		db.delete(SystemMsgTable._SystemMsg, TableColumns.Id+"=?", new String[]{String.valueOf(id)});
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	
	public void delectSystemMsg(String userId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every system message stored for the user.
		db.delete(SystemMsgTable._SystemMsg, SystemMsgTable.UserId+"=?", new String[]{userId});
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	
	/**
	 * 根据id 修改系统消息的状态位，未读改为已读，或者已读改为未读
	 * @param id
	 * @param isRead
	 * @return
	 */
	public boolean updateSystemMsgReaded(int id ,boolean isRead)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues serviceValues = new ContentValues();
		String read = isRead ? "1" : "0";
		serviceValues.put(SystemMsgTable.IsReaded, read);
		// Returns true if at least one row matched; an unknown id gives 0 rows and false.
		int num = db.update(SystemMsgTable._SystemMsg, serviceValues, "id=?", new String[]{String.valueOf(id)});
		log.info("updateSystemMsgReaded() in table "+SystemMsgTable._SystemMsg+" update num : "+num);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
		return num > 0 ? true : false;
	}
	
	/**
	 * 查询系统消息。
	 * @param userId 
	 * @return 返回查询到的所有的 消息内容。
	 */
	public List<MessageBean> selectSystemMessage(String userId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<MessageBean> list = new ArrayList<MessageBean>();
		// "in (?)" with one bound value matches a single userId exactly. Date is compared as text,
		// newest first, and id DESC puts the later insert first among equal dates.
		Cursor userCursor = db.rawQuery("select * from "+SystemMsgTable._SystemMsg+" where UserId in (?) order by "+SystemMsgTable.Date+" DESC, id DESC", new String[]{userId});
		while(userCursor.moveToNext())
		{
			int id = userCursor.getInt(userCursor.getColumnIndex(TableColumns.Id));
			String Title = userCursor.getString(userCursor.getColumnIndex(SystemMsgTable.Title));
			String Date = userCursor.getString(userCursor.getColumnIndex(SystemMsgTable.Date));
			String Content = userCursor.getString(userCursor.getColumnIndex(SystemMsgTable.Content));
			String Url = userCursor.getString(userCursor.getColumnIndex(SystemMsgTable.Url));
			String OrderId = userCursor.getString(userCursor.getColumnIndex(SystemMsgTable.OrderId));
			String isRead = userCursor.getString(userCursor.getColumnIndex(SystemMsgTable.IsReaded));
			int type = userCursor.getInt(userCursor.getColumnIndex(SystemMsgTable.Type));
			String validateCode = userCursor.getString(userCursor.getColumnIndex(SystemMsgTable.Code)); 
			String agreeType = userCursor.getString(userCursor.getColumnIndex(SystemMsgTable.AgreeType));
			
			MessageBean bean = new MessageBean();
			bean.setId(id);
			bean.setTitle(Title);
			bean.setContent(Content);
			bean.setDate(Date);
			bean.setUrl(Url);
			bean.setAgreeType(agreeType);
			bean.setOrderId(OrderId);
			bean.setValidateCode(validateCode);
			
			// Any IsRead value other than "1", null included, is shown as unread.
			bean.setRead("1".equals(isRead));
			bean.setType(type);
			list.add(bean);
		}
		try {
			db.close();
			userCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
			userCursor=null;
		}
		return list;
	}
	
	public boolean selectIsHasUnread(String userId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean isHasUnread = false; 
		// Only checks whether a first row exists, so the answer is true as soon as one unread
		// message is found for the user.
		Cursor userCursor = db.rawQuery("select IsRead from "+SystemMsgTable._SystemMsg+" where UserId=? and "+SystemMsgTable.IsReaded+"=? ", new String[]{userId, "0"});
		isHasUnread = userCursor.moveToNext();
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
		
		try {
			userCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			userCursor=null;
		}
		return isHasUnread;
	} 
	
	/**
	 * 根据userid 查询聊天记录
	 * @param userId
	 * @return
	 */
	public List<MsgBoardBean> selectMsgBoard(String userId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// With no ORDER BY, entries come back in whatever order SQLite returns them.
		Cursor userCursor = db.rawQuery("select * from "+MsgBoardTable._MsgBoard+" where UserId=?", new String[]{userId});
		List<MsgBoardBean> list = new ArrayList<MsgBoardBean>();
		while(userCursor.moveToNext())
		{
			int id = userCursor.getInt(userCursor.getColumnIndex(TableColumns.Id));
			// MsgId holds the value passed as Head to insertMsgBoard.
			String MsgId = userCursor.getString(userCursor.getColumnIndex(MsgBoardTable.MsgId));
			String Date = userCursor.getString(userCursor.getColumnIndex(MsgBoardTable.Date));
			String Content = userCursor.getString(userCursor.getColumnIndex(MsgBoardTable.Content));
			String isRead = userCursor.getString(userCursor.getColumnIndex(MsgBoardTable.IsReaded));
			int type = userCursor.getInt(userCursor.getColumnIndex(MsgBoardTable.Type));
			int kind = userCursor.getInt(userCursor.getColumnIndex(MsgBoardTable.Kind));
			String voice = userCursor.getString(userCursor.getColumnIndex(MsgBoardTable.Voice));
			String image = userCursor.getString(userCursor.getColumnIndex(MsgBoardTable.Image));
			String second = userCursor.getString(userCursor.getColumnIndex(MsgBoardTable.Second));
			
			MsgBoardBean bean = new MsgBoardBean();
			bean.setId(id);
			bean.setMsgId(MsgId);
			bean.setContent(Content);
			bean.setDate(Date);
			bean.setVoice(voice);
			bean.setSeconds(second);
			bean.setImage(image);
			bean.setRead("1".equals(isRead));
			bean.setType(type);
			bean.setKind(kind);
			list.add(bean);
		}
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
		try {
			userCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			userCursor=null;
		}
		return list;
	}
	
	/**
	 * @param userId
	 * @param Head
	 * @param Date
	 * @param Content
	 * @param type
	 * @param kind
	 * @param voicepath
	 * @param imagepath
	 * @param second
	 */
	public void insertMsgBoard(String userId, String Head, String Date, String Content, int type, int kind, String voicepath, String imagepath, String second)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MsgBoardTable.UserId, userId);
		// The Head argument is stored in the MsgId column; the Head column itself is never written
		// by this class.
		values.put(MsgBoardTable.MsgId, Head);
		values.put(MsgBoardTable.Date, Date);
		values.put(MsgBoardTable.Content, Content);
		// Every new board entry starts unread; selectMsgBoard maps only "1" to read.
		values.put(MsgBoardTable.IsReaded, "0");
		values.put(MsgBoardTable.Type, type);
		values.put(MsgBoardTable.Second, second);
		values.put(MsgBoardTable.Kind, kind);
		values.put(MsgBoardTable.Voice, voicepath);
		values.put(MsgBoardTable.Image, imagepath);
		db.insert(MsgBoardTable._MsgBoard, null, values);
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db = null;
		}
	}
	
	/**
	 * Used by selectNextAlarms; its placeholders expect one string followed by four ints, and that
	 * call passes them in that order.
	 */
	private final String notificFormat = "您预约的%s医生%02d月%02d日%02d时%02d分的服务即将开始，请提前做好准备";

}
