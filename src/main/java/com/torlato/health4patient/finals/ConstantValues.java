/*
 * Holds app-wide constants: the device model, read once from Build when the class loads, and the
 * reminder lead times, each with its stored code, display label and offset in milliseconds.
 */
package com.torlato.health4patient.finals;

import android.os.Build;

public class ConstantValues {

	/**
	 * 手机型号，登录时上报
	 */
	public static String phonemodel = Build.MODEL;

	/**
	 * 服务开始前的提醒时间；type 为存入 Clock 表 AlarmType 列的值（即 Utility.getAlarmType 的下标）
	 */
	public enum AlarmType {
		/**
		 * type equals each constant's declaration position because the stored value doubles as an
		 * index. For example, type30Min has type 2 and an offset of 30*60*1000 = 1,800,000 ms.
		 */
		type5Min(0, "5分钟", 5 * 60 * 1000L),
		type15Min(1, "15分钟", 15 * 60 * 1000L),
		type30Min(2, "30分钟", 30 * 60 * 1000L),
		type1Hour(3, "1小时", 60 * 60 * 1000L),
		type2Hour(4, "2小时", 2 * 60 * 60 * 1000L),
		type1Day(5, "1天", 24 * 60 * 60 * 1000L),
		type2Day(6, "2天", 2 * 24 * 60 * 60 * 1000L);

		private final int type;
		private final String name;
		private final long addMillisecond;

		AlarmType(int type, String name, long addMillisecond) {
			this.type = type;
			this.name = name;
			this.addMillisecond = addMillisecond;
		}

		public int getType() {
			return type;
		}

		/**
		 * 显示用的名称
		 */
		public String getName() {
			return name;
		}

		/**
		 * 提前的毫秒数：提醒时间 = 服务开始时间 - 此值
		 */
		public long getAddMillisecond() {
			return addMillisecond;
		}
	}
}
