package com.velrotor.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ui.LoginBuyActivity;

/**
 * An item of the main screen's drawer, its icon and title from its attributes. A click opens what
 * the item stands for (startActivity), after checking the saved log-in when the item asks for it
 * (navItemValidate).
 */
public class NavDrawerItemLayout extends LinearLayout {
    /**
     * Set only by handleNavDrawerClick, so handleValidationNoAccess must not run before a click.
     */
    protected BaseActivity mActivity;
    protected boolean mValidate;
    protected String mTitle;

    public NavDrawerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // NavDrawerItem is the attribute set shared with every kind of drawer item.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerItem);
        mTitle = a.getString(R.styleable.NavDrawerItem_navItemTitle);
        int icon = a.getResourceId(R.styleable.NavDrawerItem_navItemIcon, 0);
        mValidate = a.getBoolean(R.styleable.NavDrawerItem_navItemValidate, false);
        // The typed array is recycled once every attribute has been read.
        a.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 16 dp in pixels, e.g. 44 px at density 2.75.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // A resource id of 0 means no icon attribute, so no icon view is added.
        if (icon != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            // Right padding only, to keep the icon apart from the title.
            iconView.setPadding(0, 0, padding, 0);
            addView(iconView);
        }
        TextView titleView = new TextView(context);
        titleView.setText(mTitle);
        addView(titleView);
    }

    public void handleNavDrawerClick(BaseActivity activity) {
        mActivity = activity;
        if (mValidate) {
            // The task then calls startActivity or handleValidationNoAccess, depending on the
            // answer.
            new NavDrawerValidateUserTask(activity, this).execute();
        } else {
            startActivity();
        }
    }

    /**
     * Opens what the item stands for; each kind of item says what that is.
     */
    public void startActivity() {
    }

    /**
     * The saved log-in gives no access: the log-in screen opens.
     */
    public void handleValidationNoAccess() {
        mActivity.startActivity(new Intent(mActivity, LoginBuyActivity.class));
    }
}
