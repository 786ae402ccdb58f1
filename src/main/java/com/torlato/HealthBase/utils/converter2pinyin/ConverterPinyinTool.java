/*
 * Turns Chinese text into lowercase, toneless pinyin with pinyin4j, using one shared output format
 * configured in a static block. The constructor walks a list already sorted by pinyin, maps each
 * item's text to the upper-case first letter of its pinyin, or '#', and keeps the first position
 * where each letter appears. Callers read the two parallel lists through the getters.
 */
package com.torlato.HealthBase.utils.converter2pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 中文转拼音（pinyin4j），并给按拼音排好序的列表建首字母索引
 */
public class ConverterPinyinTool {
	/**
	 * Shared by every conversion: lowercase, no tone marks, and ü written as the letter v.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 首字母（大写，非字母为'#'） */
	private List<Character> initialList = new ArrayList<Character>();
	/** 每个首字母在列表中第一次出现的位置 */
	private List<Integer> initialIndexList = new ArrayList<Integer>();

	/**
	 * @param list 已按拼音排序的列表
	 */
	public ConverterPinyinTool(List<? extends ConverterBean> list) {
		for (int i = 0; i < list.size(); i++) {
			String pinyin = converter2PinYin(list.get(i).getString());
			char initial = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
			// Digits, symbols and empty text all fall into '#'. For example, "3号" converts to
			// "3hao", so its initial is '3', which becomes '#'.
			if (initial < 'A' || initial > 'Z') {
				initial = '#';
			}
			// Only the first occurrence is recorded, so entry k of both lists pairs an initial
			// with the position where its section starts in the sorted list.
			if (!initialList.contains(initial)) {
				initialList.add(initial);
				initialIndexList.add(i);
			}
		}
	}

	public List<Character> getInitialList() {
		return initialList;
	}

	public List<Integer> getInitialIndexList() {
		return initialIndexList;
	}

	/**
	 * 全拼（小写无声调），如"北京"→"beijing"；非汉字原样（小写）保留
	 */
	public static String converter2PinYin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		for (char c : text.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin : String.valueOf(c).toLowerCase(Locale.US));
		}
		return sb.toString();
	}

	/**
	 * 拼音首字母，如"北京"→"bj"；非汉字原样（小写）保留
	 */
	public static String converter2ShortPinYin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		for (char c : text.toCharArray()) {
			String pinyin = toPinyin(c);
			// Takes only the first letter of each syllable, so "zhong" gives z, not zh.
			sb.append(pinyin != null ? pinyin.substring(0, 1) : String.valueOf(c).toLowerCase(Locale.US));
		}
		return sb.toString();
	}

	/** 单个汉字的第一个读音，非汉字为null */
	private static String toPinyin(char c) {
		try {
			// A character with several readings returns several strings, and only the first
			// reading is used.
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				return pinyins[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
