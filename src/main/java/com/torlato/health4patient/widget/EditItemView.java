/*
 * A settings-style row with a name, a value text, an arrow and an edit field, set up from the same
 * itemView XML attributes that ItemView reads. A name starting with "*" gets a red asterisk, an
 * optional left drawable can sit beside the name, and the arrow is hidden only when
 * item_arror_visible is false. A FilterExpressionWatcher is attached to the edit field when the
 * row is inflated. setText writes only the value text, never the edit field.
 */
package com.torlato.health4patient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlato.HealthBase.utils.FilterExpressionWatcher;
import com.torlato.health4patient.R;

public class EditItemView extends RelativeLayout {
	private TextView nameTv;
	private TextView textTv;
	private ImageView arrow;
	private EditText editTv;

	public EditItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.itemView);
		int indexCount = typedArray.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.itemView_item_text:
				CharSequence text = typedArray.getText(attr);
				textTv.setText(text);
				break;
			case R.styleable.itemView_item_name:
				CharSequence name = typedArray.getText(attr);
				String nameStr = name.toString();
				// 以"*"开头的标题把星号标红
				if (nameStr.startsWith("*")) {
					SpannableString ss = new SpannableString(nameStr);
					// The span covers only index 0 to 1, so for "*Name" only the "*" is red and
					// the rest keeps the normal text color.
					ss.setSpan(new ForegroundColorSpan(Color.parseColor("#f30203")), 0, 1,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					nameTv.setText(ss);
				} else
					nameTv.setText(name);
				break;
			case R.styleable.itemView_item_drawableLeft:
				// A result of -1 means the attribute gave no resource, and then no drawable is
				// set.
				int desStyle = typedArray.getResourceId(attr, -1);
				if (desStyle != -1) {
					Drawable drawable = getResources().getDrawable(desStyle);
					nameTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
				break;
			case R.styleable.itemView_item_arror_visible:
				// true shows the arrow. The default is true, so the arrow shows
				// unless set to false.
				boolean isVisible = typedArray.getBoolean(attr, true);
				if (isVisible)
					arrow.setVisibility(VISIBLE);
				else
					arrow.setVisibility(GONE);
				break;
			default:
				break;
			}
		}
		typedArray.recycle();
	}

	public void setText(String text) {
		textTv.setText(text);
	}

	private void initLayout(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.l_edit_item_view, this);
		nameTv = (TextView) view.findViewById(R.id.tv_item_name);
		textTv = (TextView) view.findViewById(R.id.tv_item_text);
		arrow = (ImageView) view.findViewById(R.id.tv_item_arrow);
		editTv = (EditText) view.findViewById(R.id.tv_item_edittext);
		// The watcher receives the edit field and is registered as its text listener; its
		// filtering rules are set inside FilterExpressionWatcher.
		FilterExpressionWatcher filter = new FilterExpressionWatcher(editTv);
		editTv.addTextChangedListener(filter);
	}
}
