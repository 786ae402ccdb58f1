/*
 * An input row wrapping an EditText plus a "获取验证码" label, set up from editTextView attributes. The
 * styleable comes from the HealthBase R, while the layout and ids come from the app's R. inputType
 * 3 accepts digits only. Type 4 accepts Latin letters and digits, masked like a password and shown
 * in monospace. Type 5 uses the same characters and keyboard but shows the text unmasked. This
 * code makes the code label visible only when isYzm is true, and the label reacts to taps only
 * after setOnYzmClickListener.
 */
package com.torlato.health4patient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlato.HealthBase.R;

public class EditTextView extends RelativeLayout implements View.OnClickListener {
	public static final String YZM_TEXT = "获取验证码";
	private EditText editText;
	private TextView tv_yzm;
	private OnYzmClickListener yzmClickListener;
	/**
	 * The characters DigitsKeyListener accepts for inputType 4 and 5: digits plus Latin letters.
	 */
	private final String digits="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
	/**
	 * The characters accepted for inputType 3.
	 */
	private final String digits1="0123456789";

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.editTextView);
		int indexCount = typedArray.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.editTextView_text:
				CharSequence text = typedArray.getText(attr);
				editText.setText(text);
				break;
			case R.styleable.editTextView_hint:
				CharSequence hint = typedArray.getText(attr);
				editText.setHint(hint);
				break;
			case R.styleable.editTextView_drawableLeft:
				final int desStyle = typedArray.getResourceId(attr, -1);
				if (desStyle != -1) {
					Drawable drawable = getResources().getDrawable(desStyle);
					editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
				break;
			case R.styleable.editTextView_isYzm:
				boolean isYzm = typedArray.getBoolean(attr, false);
				if (isYzm) {
					tv_yzm.setVisibility(VISIBLE);
				}
				break;
			case R.styleable.editTextView_lines:
				// -1 means the attribute gave no value. When there is more than one line, the text
				// is anchored top-left; with lines=3, for example, the box starts its text at the
				// top instead of the center.
				int lines = typedArray.getInt(attr, -1);
				if (lines != -1) {
					editText.setLines(lines);
					editText.setSingleLine(false);
					if (lines > 1)
						editText.setGravity(Gravity.LEFT | Gravity.TOP);
				}
				break;
			case R.styleable.editTextView_inputType:
				// Only the attribute values 3, 4 and 5 change anything; any other value, or the
				// TYPE_NULL default, leaves the field as inflated.
				int inputType = typedArray.getInt(attr, InputType.TYPE_NULL);
				switch (inputType) {
				case 3:
					editText.setInputType(inputType);
					// The key listener is set after setInputType, so the digit restriction is
					// applied last.
					editText.setKeyListener(DigitsKeyListener.getInstance(digits1));
					break;
				case 4:
					editText.setKeyListener(DigitsKeyListener.getInstance(digits));
					// setKeyListener takes the input type from the listener. setRawInputType then
					// brings back a text-password keyboard without replacing the listener, which
					// setInputType would do.
					editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Masks the typed characters; case 5 leaves this out, so its text stays
					// readable.
					editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editText.setTypeface(Typeface.MONOSPACE);
					break;
				case 5:
					editText.setKeyListener(DigitsKeyListener.getInstance(digits));
					editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editText.setTypeface(Typeface.MONOSPACE);
					break;
				default:
					break;
				}
				break;
			case R.styleable.editTextView_singleLine:
				// Defaults to true when the attribute has no value.
				boolean isSingleLine = typedArray.getBoolean(attr, true);
				editText.setSingleLine(isSingleLine);
				break;
			default:
				break;
			}
		}
		typedArray.recycle();
	}

	private void initLayout(Context context) {
		View view = LayoutInflater.from(context).inflate(com.torlato.health4patient.R.layout.l_edittext, this);
		editText = (EditText) view.findViewById(com.torlato.health4patient.R.id.et_input);
		tv_yzm = (TextView) view.findViewById(com.torlato.health4patient.R.id.tv_yzm);
	}

	public Editable getInputText() {
		return editText.getText();
	}

	public EditText getEditText() {
		return editText;
	}

	@Override
	public void onClick(View v) {
		if (yzmClickListener != null)
			yzmClickListener.onYzmClick(v);
	}

	public void setYzmText(String text) {
		tv_yzm.setText(text);
	}

	public void setYzmEnable(boolean enabled) {
		tv_yzm.setEnabled(enabled);
	}

	public void setOnYzmClickListener(OnYzmClickListener yzmClickListener) {
		// Makes this view the label's click handler, and onClick forwards the tapped view. Before
		// this call, taps on the label do nothing here.
		this.yzmClickListener = yzmClickListener;
		tv_yzm.setOnClickListener(this);
	}

	public interface OnYzmClickListener {
		public void onYzmClick(View v);
	}
}
