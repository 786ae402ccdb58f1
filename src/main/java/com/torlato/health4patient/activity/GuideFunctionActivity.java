/*
 * Shows the guide images full screen, one at a time, and each tap on the image moves index forward
 * until the activity finishes after the last one. On creation it stores true under "isAdfirst" in
 * preferences. getTranslateAnimation builds a separate slide animation on request.
 */
package com.torlato.health4patient.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.health4patient.R;

/**功能介绍界面
 * 
 */
public class GuideFunctionActivity extends FragmentActivity {
	
	private ImageView imageView ;
	/**
	 * Drawables in display order; index points into this array.
	 */
	int[] image = {R.drawable.guide_ad1,R.drawable.guide_ad2,R.drawable.guide_ad3,R.drawable.guide_ad4};
	private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(imageView);
		imageView.setImageResource(image[index]);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index++;
				// With four images, the fourth tap moves index to 4 and finishes instead of
				// reading past the end.
				if (index >= image.length) {
					finish();
				}else {
					imageView.setImageResource(image[index]);	
				}
			}
		});
		// 记录功能介绍已显示
		PreferencesUtils.putBoolean(this, "isAdfirst", true);
	}
	
	public Animation getTranslateAnimation(){
		// Slides the view from its own position by its full width and height, toward the lower
		// right, over one second, slowing down as it ends.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0, 
				Animation.RELATIVE_TO_SELF, 
				1, 
				Animation.RELATIVE_TO_SELF, 
				0,
				Animation.RELATIVE_TO_SELF, 
				1
				);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(1000);
		return animation;
	}

}
