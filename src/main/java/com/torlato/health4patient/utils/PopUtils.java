/*
 * Builds and shows PopupWindow dialogs over an Activity: a centred message box, bottom sheets for
 * sharing, reporting and picking an image, and wheel pickers for generic lists, dates and service
 * times. Most methods inflate a layout, make the window focusable and dismissible by outside
 * touch, and dim the activity with backgroundAlpha. Each dimming call is paired with a dismiss
 * listener that restores full alpha. The wheel pickers share initPopupClick, which wires cancel
 * and save buttons; save hands the wheels back to a listener before closing. Callers then read the
 * wheels' current items to get the selection.
 */
package com.torlato.health4patient.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.HealthBase.utils.CreateBmpFactory;
import com.torlato.HealthBase.widget.wheelview.OnWheelChangedListener;
import com.torlato.HealthBase.widget.wheelview.WheelLineView;
import com.torlato.HealthBase.widget.wheelview.WheelView;
import com.torlato.HealthBase.widget.wheelview.adapter.ListWheelAdapter;
import com.torlato.HealthBase.widget.wheelview.adapter.NumericWheelAdapter;
import com.torlato.health4patient.R;
import com.torlato.health4patient.bean.ServiceTimeBean;

import java.util.Calendar;
import java.util.List;

public class PopUtils {

    /**
     * 居中显示提示popup
     *
     * @param mActivity
     * @param parent
     * @param str
     */
    public static PopupWindow showQueryPopup(final Activity mActivity, View parent, String str) {
        // Built on showPopup, so it gets the dimming and the restore-on-dismiss; the button's
        // dismiss triggers that restore.
        final PopupWindow popup = showPopup(mActivity, parent, R.layout.popup_query);
        View contentView = popup.getContentView();
        TextView tv = (TextView) contentView.findViewById(R.id.tv_pop_text);
        tv.setText(str);
        contentView.findViewById(R.id.tv_pop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        return popup;

    }

    /**
     * 完全显示popup
     *
     * @param mActivity
     * @param parent
     */
    public static PopupWindow showPopup(final Activity mActivity, View parent, int layout) {
        // Inflated with a null root, so the popup's width and height set below decide the size,
        // not the layout root's own params.
        final View view = LayoutInflater.from(mActivity).inflate(layout, null);
        int width = 0;
        int height = 0;
        // Both sizes start at 0, so the window always ends up full width with wrap-content height.
        if (width == 0) {
            width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (height == 0) {
            height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        final PopupWindow popupWindow = new PopupWindow(view, width, height);
        // Giving the window a background drawable lets the outside-touch and focus settings
        // dismiss it on taps outside and on the back key.
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Dims the whole activity window to half opacity; only the dismiss listener below brings
        // it back to 1, so every way of closing restores it.
        backgroundAlpha(mActivity, 0.5f);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        Utility.hiddenKeyboard(mActivity);
        Utility.hiddenKeyboard(mActivity);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mActivity, 1f);
            }
        });
        return popupWindow;
    }

    /**
     * Changes the alpha of the activity's window attributes, so everything behind the popup fades;
     * 0.5 dims, 1 restores.
     */
    public static void backgroundAlpha(Activity mActivity, float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }

    @SuppressLint("InflateParams")
    public static PopupWindow showSharePopup(final Activity mActivity, View parent) {
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.popup_share, null);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.WheelPopupAnimation);
        backgroundAlpha(mActivity, 0.5f);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        Utility.hiddenKeyboard(mActivity);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mActivity, 1f);
            }
        });
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }

    @SuppressLint("InflateParams")
    public static PopupWindow showReportPopup(final Activity mActivity, View parent) {
        // Dims the activity and wires dismissal but does not call showAtLocation, so the caller
        // must show the returned window itself.
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.popup_recommend_report, null);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.WheelPopupAnimation);
        backgroundAlpha(mActivity, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mActivity, 1f);
            }
        });
        view.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }

    @SuppressLint("InflateParams")
    public static PopupWindow showPopupChooseImg(final Activity mActivity, View parent, final CreateBmpFactory bmpFactory) {
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.popup_choose_img, null);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.WheelPopupAnimation);
        backgroundAlpha(mActivity, 0.5f);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        Utility.hiddenKeyboard(mActivity);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mActivity, 1f);
            }
        });
        view.findViewById(R.id.tv_popupImg_takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The factory opens the camera first; the popup is then dismissed, which also
                // restores the background alpha.
                bmpFactory.OpenCamera();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        view.findViewById(R.id.tv_popupImg_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bmpFactory.OpenGallery();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        view.findViewById(R.id.tv_popupImg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        return popupWindow;
    }

    @SafeVarargs
    @SuppressLint("InflateParams")
    public static <T> void showWheelPopup(final Activity activity, View parent, @NonNull final OnSaveListener saveListener, final List<T>... lists) {

        // Unlike the sheets above, this picker does not dim the activity, and its height is a
        // fixed dimension rather than wrap-content.
        final View view = LayoutInflater.from(activity).inflate(R.layout.popup_wheelview, null);
        int height = activity.getResources().getDimensionPixelOffset(R.dimen.wheelView_popup_height);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, height);
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.WheelPopupAnimation);

        LinearLayout ll_popup_wheelview = (LinearLayout) view.findViewById(R.id.ll_popup_wheelview);
        FrameLayout fl_popup_wheelview = (FrameLayout) view.findViewById(R.id.fl_popup_wheelview);
        // Adds one wheel per list, in argument order, to ll_popup_wheelview; the save listener
        // later receives that container and can read the wheels by child index.
        addWheelView(activity, ll_popup_wheelview, fl_popup_wheelview, lists);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        Utility.hiddenKeyboard(activity);

        initPopupClick(saveListener, view, popupWindow, ll_popup_wheelview);

    }

    /**
     * Shared by the list and date pickers: cancel only closes, while save reports the wheel
     * container first and then closes.
     */
    private static void initPopupClick(final OnSaveListener saveListener, View view, final PopupWindow popupWindow,
                                       final LinearLayout ll_popup_wheelview) {
        view.findViewById(R.id.ll_popupWheelview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        view.findViewById(R.id.ll_popupWheelview_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    // onSave runs before dismiss so the listener reads the wheels while they are
                    // still attached; the isShowing check makes a tap after closing do nothing.
                    saveListener.onSave(ll_popup_wheelview);
                    popupWindow.dismiss();
                }
            }
        });
    }

    @SafeVarargs
    private static <T> void addWheelView(Context context, LinearLayout ll_popup_wheelview, FrameLayout fl_popup_wheelview,
                                         final List<T>... lists) {
        WheelView wheelView = null;
        // Each wheel gets width 0 and weight 1, so all wheels split the row equally.
        for (List<T> list : lists) {
            wheelView = new WheelView(context);
            int size = list.size();
            // A list of 3 or more items shows 5 rows; shorter lists show exactly their size, e.g.
            // 2 items show 2 rows.
            if (size >= 3) {
                wheelView.setVisibleItems(5);
            } else {
                wheelView.setVisibleItems(size);
            }
            wheelView.setAdapter(new ListWheelAdapter<>(list));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            ll_popup_wheelview.addView(wheelView, params);
        }

        // wheelView holds the last wheel created and stays null only when no lists were passed;
        // the selection line overlay follows that last wheel.
        if (wheelView != null) {
            WheelLineView wheelLineView = new WheelLineView(context);
            LinearLayout.LayoutParams wheelLineParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            wheelLineParams.gravity = Gravity.CENTER;
            wheelLineView.setWheelView(wheelView);
            fl_popup_wheelview.addView(wheelLineView, wheelLineParams);
        }
    }

    /**
     * Implemented by callers of showWheelPopup and showDateWheelPopup to read the chosen items
     * from the wheels inside wheelLayout.
     */
    public interface OnSaveListener {
        void onSave(LinearLayout wheelLayout);
    }


    @SuppressLint("InflateParams")
    public static <T> void showDateWheelPopup(final Activity activity, View parent, String defalutDay, @NonNull final OnSaveListener saveListener) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.popup_wheelview, null);
        int height = activity.getResources().getDimensionPixelOffset(R.dimen.wheelView_popup_height);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, height);
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.WheelPopupAnimation);

        LinearLayout ll_popup_wheelview = (LinearLayout) view.findViewById(R.id.ll_popup_wheelview);
        FrameLayout fl_popup_wheelview = (FrameLayout) view.findViewById(R.id.fl_popup_wheelview);

        // add date
        final Calendar calendar = Calendar.getInstance();

        final WheelView monthWheelView = new WheelView(activity);
        final WheelView yearWheelView = new WheelView(activity);
        final WheelView dayWheelView = new WheelView(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        // year
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheelView, monthWheelView, dayWheelView);
            }
        };
        int curYear = calendar.get(Calendar.YEAR);
        // The range holds 101 years, from 100 years ago up to this year; item 100 is the current
        // year.
        yearWheelView.setAdapter(new NumericWheelAdapter(curYear - 100, curYear));
        yearWheelView.setCurrentItem(100);
        yearWheelView.addChangingListener(listener);
        yearWheelView.setVisibleItems(5);
        yearWheelView.setId(R.id.wheel_year);
        ll_popup_wheelview.addView(yearWheelView, params);

        // month
        int curMonth = calendar.get(Calendar.MONTH);
        monthWheelView.setAdapter(new NumericWheelAdapter(1, 12));
        // Calendar.MONTH is zero-based while the adapter shows 1 to 12, so item curMonth displays
        // month curMonth + 1.
        monthWheelView.setCurrentItem(curMonth);
        monthWheelView.addChangingListener(listener);
        monthWheelView.setVisibleItems(5);
        monthWheelView.setId(R.id.wheel_month);
        ll_popup_wheelview.addView(monthWheelView, params);

        // day
        updateDays(yearWheelView, monthWheelView, dayWheelView);
        dayWheelView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayWheelView.setVisibleItems(5);
        dayWheelView.setId(R.id.wheel_day);
        ll_popup_wheelview.addView(dayWheelView, params);

        WheelLineView wheelLineView = new WheelLineView(activity);
        LinearLayout.LayoutParams wheelLineParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wheelLineParams.gravity = Gravity.CENTER;
        // The selection line overlay is tied to the month wheel.
        wheelLineView.setWheelView(monthWheelView);
        fl_popup_wheelview.addView(wheelLineView, wheelLineParams);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        Utility.hiddenKeyboard(activity);

        // defalutDay must be year-month-day joined by hyphens; if this year is Y, year Y-30 maps
        // to item 70 and month 5 to item 4. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        if (!TextUtils.isEmpty(defalutDay)) {
            String[] dates = defalutDay.split("-");
            String year = dates[0];
            String mouth = dates[1];
            String day = dates[2];
            yearWheelView.setCurrentItem(100 - (curYear - Integer.parseInt(year)));
            monthWheelView.setCurrentItem(Integer.parseInt(mouth) - 1);
            dayWheelView.setCurrentItem(Integer.parseInt(day) - 1);
        }

        initPopupClick(saveListener, view, popupWindow, ll_popup_wheelview);
    }

    /**
     * Rebuilds the day wheel's adapter for the chosen year and month and clamps the chosen day
     * into the new range.
     */
    private static void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // the year wheel starts 100 years before the current year
        calendar.set(Calendar.YEAR, year.getCurrentItem() + calendar.get(Calendar.YEAR) - 100);
        // keep the month from rolling over when today is past the chosen month's last day
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Gives 28, 29, 30 or 31 depending on the chosen month and leap year.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setAdapter(new NumericWheelAdapter(1, maxDays));
        // For example, day item 30 (the 31st) with a non-leap February gives min(28, 31) = 28, so
        // item 27 is selected.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1);
    }

    /**
     * Gets both wheels on save; the caller maps their current items back to its date list and time
     * lists.
     */
    public interface OnSelectServiceTimeListener {
        /**
         * @param dateWheelView
         * @param timeWheelView
         */
        void onSelect(WheelView dateWheelView, WheelView timeWheelView);
    }

    /**
     * 显示服务时间
     *
     * @param activity
     * @param parent
     * @param saveListener
     */
    @SuppressLint("InflateParams")
    public static void showServiceTimePopup(final Activity activity, View parent, final List<String> dateList, final List<List<ServiceTimeBean>> timeList,
                                            @NonNull final OnSelectServiceTimeListener saveListener) {

        // Both wheels come from the layout rather than being created in code; the time wheel's
        // items follow the chosen date.
        final View view = LayoutInflater.from(activity).inflate(R.layout.popup_service_time, null);
        int height = activity.getResources().getDimensionPixelOffset(R.dimen.wheelView_popup_height);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, height);
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.WheelPopupAnimation);

        FrameLayout fl_popup_wheelview = (FrameLayout) view.findViewById(R.id.fl_popup_wheelview);

        final WheelView wv_serviceTime_date = (WheelView) view.findViewById(R.id.wv_serviceTime_date);
        final WheelView wv_serviceTime_time = (WheelView) view.findViewById(R.id.wv_serviceTime_time);
        wv_serviceTime_date.setAdapter(new ListWheelAdapter<>(dateList));
        // timeList must not be empty; entry 0 matches the date wheel's starting item.
        List<ServiceTimeBean> list = timeList.get(0);
        wv_serviceTime_time.setAdapter(new ListWheelAdapter<>(list));

        wv_serviceTime_date.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the new date index, so timeList must be parallel to dateList, one
                // time list per date; each change installs a fresh adapter.
                List<ServiceTimeBean> list = timeList.get(newValue);
                wv_serviceTime_time.setAdapter(new ListWheelAdapter<>(list));
            }
        });

        if (wv_serviceTime_date != null) {
            WheelLineView wheelLineView = new WheelLineView(activity);
            LinearLayout.LayoutParams wheelLineParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            wheelLineParams.gravity = Gravity.CENTER;
            wheelLineView.setWheelView(wv_serviceTime_date);
            fl_popup_wheelview.addView(wheelLineView, wheelLineParams);
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        Utility.hiddenKeyboard(activity);

        view.findViewById(R.id.ll_popupWheelview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        view.findViewById(R.id.ll_popupWheelview_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    saveListener.onSelect(wv_serviceTime_date, wv_serviceTime_time);
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 分类选择医生
     *
     * @param mActivity
     * @param parent
     * @return
     */
    public static PopupWindow showClassifyDoctor(final Activity mActivity, View parent) {
        // Dims the activity and wires the alpha restore but never shows the window; the caller
        // must call showAtLocation or a similar method on the result.
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.popup_classify_doctor, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        backgroundAlpha(mActivity, 0.5f);
        Utility.hiddenKeyboard(mActivity);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mActivity, 1f);
            }
        });


        return popupWindow;

    }
}
