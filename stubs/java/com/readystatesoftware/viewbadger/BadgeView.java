// Stand-in for the ViewBadger library's BadgeView: a small TextView drawn as a red rounded badge
// with white bold text. show() makes it VISIBLE and hide() GONE; given a target view, it is added
// to the target's parent right after the target.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BadgeView extends TextView {

	private View target;

	public BadgeView(Context context) {
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CCFF0000"));
		background.setCornerRadius(8 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		int h = (int) (5 * density);
		setPadding(h, 0, h, 0);
	}

	public BadgeView(Context context, View target) {
		this(context, (AttributeSet) null);
		this.target = target;
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			parent.addView(this, parent.indexOfChild(target) + 1,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public View getTarget() {
		return target;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
