/*
 * A LinearLayout that makes CompoundButtons anywhere inside it act as one radio group, even when
 * they sit inside plain child layouts. A hierarchy listener hooks every added child. Buttons get a
 * shared checked-state tracker, and other view groups are walked and given the same listener,
 * except RadioGroup and RadioLayout, which keep their own groups. check unchecks the previous
 * button, checks the new one and reports it through setChecked. mProtectFromCheckedChange is
 * raised around each programmatic setChecked so the tracker ignores the callbacks those calls
 * cause.
 */
package com.quasalix.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/*
 * 用于包装控件，监听单选事件
 */
@SuppressWarnings("ALL")
public class RadioLayout extends LinearLayout {
    private CompoundButton mCheckedButton = null;
    /**
     * True only while this class changes a button's state itself, so the tracker does not treat
     * that change as a user choice.
     */
    private boolean mProtectFromCheckedChange = false;
    private RadioLayout.OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Installed in the constructor, before XML children are added, so inflated children are hooked
     * too.
     */
    private OnHierarchyChangeListener hierarchyChangeListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            initLister(child);
        }

        public void onChildViewRemoved(View parent, View child) {
        }
    };

    private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CheckedStateTracker();


    public static final int NoneChecked = -1;


    public RadioLayout(Context context) {
        this(context, null);
    }

    public RadioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnHierarchyChangeListener(hierarchyChangeListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A button checked in XML already became mCheckedButton during inflation; this rechecks it
        // quietly and reports it again.
        if (mCheckedButton != null) {
            mProtectFromCheckedChange = true;
            mCheckedButton.setChecked(true);
            mProtectFromCheckedChange = false;
            setChecked(mCheckedButton);
        }
    }


    private void initLister(View view) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            // A checked button that is added takes over from the current one, which is unchecked
            // quietly; e.g. two buttons checked in XML leave only the later one checked.
            if (mCheckedButton != button && button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedButton != null) {
                    setCheckedStateForView(mCheckedButton, false);
                }
                mProtectFromCheckedChange = false;
                setChecked(button);
            }
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        } else if (view instanceof ViewGroup) {
            // Nested RadioGroup and RadioLayout manage their own buttons, so their children are
            // not hooked.
            if (!(view instanceof RadioGroup) && !(view instanceof RadioLayout)) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    initLister(group.getChildAt(i));
                }
                // Buttons added to this group later are hooked too.
                group.setOnHierarchyChangeListener(this.hierarchyChangeListener);
            }
        }
    }

    public void check(final CompoundButton button) {
        // Checking the current button again does nothing and reports nothing.
        if (button != mCheckedButton) {
            if (mCheckedButton != null) {
                mProtectFromCheckedChange = true;
                setCheckedStateForView(mCheckedButton, false);
                mProtectFromCheckedChange = false;
            }
            if (button != null) {
                mProtectFromCheckedChange = true;
                setCheckedStateForView(button, true);
                mProtectFromCheckedChange = false;
            }

            // A null button clears the selection and reports null to the listener.
            setChecked(button);
        }
    }

    private void setChecked(CompoundButton view) {
        mCheckedButton = view;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, view);
        }
    }

    private void setCheckedStateForView(CompoundButton checkedView, boolean checked) {
        if (checkedView != null) {
            checkedView.setChecked(checked);
        }
    }

    public CompoundButton getCheckedButton() {
        return mCheckedButton;
    }

    public void clearCheck() {
        check(null);
    }


    /**
     * 选择变化监听
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioLayout group, CompoundButton checkedButton);
    }

    public void setOnCheckedChangeListener(RadioLayout.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        // A new listener is told the current selection at once, if there is one.
        if(listener != null && mCheckedButton != null){
            listener.onCheckedChanged(this,mCheckedButton);
        }
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (mProtectFromCheckedChange) {
                return;
            }
            if (isChecked && !mProtectFromCheckedChange) {
                // A button the user checks becomes the selection through check, which unchecks the
                // previous one.
                check(buttonView);
            } else {
                // Unchecking the selected button by hand, e.g. tapping a CheckBox off, clears the
                // selection and reports null; unchecking any other button is ignored.
                if (mCheckedButton == buttonView && !mProtectFromCheckedChange) {
                    mProtectFromCheckedChange = true;
                    setCheckedStateForView(mCheckedButton, false);
                    mProtectFromCheckedChange = false;
                    setChecked(null);
                }
            }
        }
    }
}
