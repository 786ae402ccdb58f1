/*
 * Keeps an EditText within maxCount by trimming text in afterTextChanged, restores the cursor, and
 * can show "typed/max" in a TextView. beforeTextChanged records where the edit starts and the old
 * length, and afterTextChanged uses these to place the cursor. Every constructor sets ifstring to
 * false, so the limit counts plain chars. maxCount is 100 unless a constructor sets it.
 */
package com.torlato.HealthBase.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 功能描述：输入字数的监听器，用来实时显示已输入的字数，并限制最多输入的字数
 */
public class WordCountWatcher implements TextWatcher {
    /**
     *实际输入框
     */
    private EditText editText;
    //编辑开始光标位置
    private int editStart;
    //编辑结束光标位置
    private int editEnd;
    //显示输入字数多少的TextView
    private TextView countTextView = null;
    //记录用
    private int positioncount;
    //记录用
    private int length;
    //显示格式：已输入字数/最大字数
    private final String format = "%s/%s";
    //最大限制长度，可根据在实际构造监听器的时候加以变化
    private int maxCount = 100;
    /**
     * When true, the limit is checked with the weighted calculateLength instead of the char count.
     */
    private boolean ifstring=false;
    /**
     * constructor ： 接受2个参数，一个是实际输入框，一个是用于显示字数的TextView
     * @param editText : 实际输入框
     * @param tv : 用于显示字数的TextView
     */
    public WordCountWatcher(EditText editText, TextView tv) {
        this.editText = editText;
        this.countTextView = tv;
        this.ifstring=false;
    }

    /**
     * constructor ： 接受2个参数，一个是实际输入框，一个是限制的长度
     * @param editText : 实际输入框
     * @param maxCount 限制的长度
     */
    public WordCountWatcher(EditText editText, int maxCount) {
        // Passes a null TextView, so no counter is displayed.
        this(editText, null, maxCount);
    }

    /**
     * constructor ： 接受3个参数，一个是实际输入框，一个是用于显示字数的TextView,一个是限制的长度
     *
     * @param editText  实际输入框
     * @param tv  用于显示字数的TextView
     * @param maxCount 限制的长度
     */
    public WordCountWatcher(EditText editText, TextView tv, int maxCount) {
        this(editText, tv);
        this.maxCount=maxCount;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The selection is read once; each trimming pass deletes from one char before this
        // recorded start to the recorded end.
        editStart = editText.getSelectionStart();
        editEnd = editText.getSelectionEnd();
        if(ifstring){
        	while (calculateLength(s.toString()) > maxCount) {
        		s.delete(editStart - 1, editEnd);
        	}
        }else{
        	while (s.length() > maxCount) {
        		s.delete(editStart - 1, editEnd);
        	}
        }
        // If the text got shorter than before the edit, the cursor returns to where the edit
        // began; otherwise it goes to the recorded selection end.
        if (length > editText.getText().length()){
            editText.setSelection(positioncount);
        }
        else{
            editText.setSelection(editEnd);
        }
       
        // The TextView is null when built with the EditText-and-limit constructor.
        if(countTextView != null){// 刷新字数显示
            setLeftCount();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Runs before every change; afterTextChanged relies on these two values.
        positioncount = start;   
        length = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 计算内容的字数，一个汉字=两个英文字母，汉字算做一个计数
     * @param c  文本输入框中的文本
     * @return  文本的字数总和
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            // Codes 1 to 126 weigh half; 0 and anything from 127 up, such as CJK, weigh one. For
            // example, "ab中" sums to 0.5+0.5+1 = 2.
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // Halves round up, so "a中" (1.5) counts as 2.
        return Math.round(len);
    }

    /**
     * 刷新"已输入字数/最大字数"的显示
     */
    private void setLeftCount() {
        // Shows the plain char count, e.g. "12/100".
        String limit=String.format(format, String.valueOf(getInputNumCount()),  maxCount);
        countTextView.setText(limit);
    }

    /**
     * 获取用户输入的内容字数
     * @return 内容字数
     */
    private long getInputCharCount() {
        // Weighted count, unlike getInputNumCount.
        return calculateLength(UtilityBase.getTextString(editText));
    }

    /**
     * 获取用户输入的字符个数
     * @return 字符个数
     */
    private long getInputNumCount() {
    	return editText.getText().toString().length();
    }
}
