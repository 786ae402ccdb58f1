/*
 * Supplies the Chinese text that ConverterPinyinTool converts and indexes.
 */
package com.torlato.HealthBase.utils.converter2pinyin;

/**
 * 可转拼音的实体：getString()返回要转换、排序的中文文字
 */
public interface ConverterBean {

	String getString();
}
