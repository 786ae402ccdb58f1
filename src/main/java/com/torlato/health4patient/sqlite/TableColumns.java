/*
 * Holds the SQLite table and column names that DatabaseMannger uses, plus int and string codes
 * stored in those columns. Each nested interface describes one table: its table name in the field
 * with a leading underscore, then its column names. DatabaseMannger's raw SQL also writes many of
 * these same names as literals, such as "UserId", "ServiceId" and "IsRead", so changing a constant
 * here does not change those queries.
 */
package com.torlato.health4patient.sqlite;

import android.provider.BaseColumns;

public class TableColumns implements BaseColumns
{

	
	/**
	 * Key column name shared by ClockTable, ServiceTable and the id lookups for system messages
	 * and board entries.
	 */
	public final static String Id = "id";
	
	/**
	 * Values stored in SystemMsgTable.AgreeType, "1" for agree and "0" for refuse, as the column
	 * comment there states.
	 */
	public final static String refuse = "0";
	public final static String agree = "1";
	
	
	/**
	 * 消息类型 
	 */
	public final static int typeAlarm = 0;      //闹钟提醒
	public final static int typeSystem = 1;     //系统消息
	public final static int typeOrder = 2;      //健康管家数据
	public final static int typeInfromation = 3;//资讯数据
	public final static int typeMeetting = 4;   //约诊数据
	public final static int typeMeettingadd = 5;//约诊服务确认数据
	public final static int typeAddorAgree = 6; //加好友或者邀请加入群
	
	/**
	 * 留言联系人类型
	 */
	public final static int Send = 0;      //我发送的消息, 发送消息状态
	public final static int Receive = 1;   //别人发送给我的消息，接收消息状态
	/**
	 * Belongs with Send and Receive as a MsgBoard Kind value.
	 */
	public final static int web = 10;     //公共账号的文章内容
	
	/**
	 * 留言联系人状态
	 */
	public final static int Text = 0;   //留言消息是文字
	/**
	 * Text, Voice and Image reuse the numbers 0 to 2, which Send and Receive also use, so a
	 * value's meaning depends on which column it came from.
	 */
	public final static int Voice = 1;      //留言消息是语音
	public final static int Image = 2;      //留言消息是图片（jpg）
	
	
	public interface ClockTable
	{
		public final static String ID = Id;
		public final static String _Clock = "Clock";
		public final static String UserId = "UserId";
		public final static String Millisecond = "Millisecond";
		public final static String ServiceId = "ServiceId";
		/**
		 * The Java name Type maps to the column "AlarmType", which insertAlarm's duplicate query
		 * also names directly.
		 */
		public final static String Type = "AlarmType";
	}
	
	public interface ServiceTable
	{
		public final static String ID = Id;
		public final static String _Service = "Service";
		public final static String UserId = "UserId";
		public final static String ServiceId = "ServiceId";
		public final static String ServiceName = "ServiceName";
		
		public final static String DoctorName = "DoctorName";
		
		public final static String StartYear = "StartYear";
		public final static String StartMonth = "StartMonth";
		public final static String StartDay = "StartDay";
		public final static String StartHour= "StartHour";
		public final static String StartMinutes = "StartMinutes";
		public final static String EndHour= "EndHour";
		public final static String EndMinutes = "EndMinutes";
		public final static String Enable = "Enable";
	}
	
	public interface SystemMsgTable
	{
		public final static String _SystemMsg = "SystemMsg";
		
		public final static String UserId = "UserId";
		public final static String Title = "Title";
		public final static String Content = "Content";
		/**
		 * The Java name IsReaded maps to the column "IsRead", the literal selectIsHasUnread
		 * selects.
		 */
		public final static String IsReaded = "IsRead";
		public final static String Date = "Date";
		public final static String Url = "Url";
		public final static String OrderId = "OrderId";  //业务对象
		public final static String Type = "Type";   //消息类型
		public final static String Code = "validateCode";   //类型为加好友时，邀请码
		public final static String AgreeType = "agreeType";   //是否同意加入群或者加为好友   1 为同意  0 为拒绝加入群或者好友
		
		
	}
	  
	public interface MsgBoardTable
	{
		public final static String _MsgBoard = "MsgBoard";
		
		public final static String UserId = "UserId";
		/**
		 * Declares a Head column name, but insertMsgBoard writes its Head argument into MsgId
		 * instead.
		 */
		public final static String Head = "Head";
		public final static String MsgId = "MsgId";   //用用户ID区分不同人发送的消息，即最终日志列表
		public final static String Content = "Content";
		public final static String Kind = "Kind"; //Send = 0 发送消息；Receive = 1 接受消息; web=10 系统网页消息
		
		public final static String Date = "Date";
		public final static String Second = "Second";
		public final static String Type = "Type";   //消息类型
		
		public final static String Voice = "Voice";   //语音文件地址
		public final static String Image = "Image";
		public final static String IsReaded = "IsRead";
	}
}
