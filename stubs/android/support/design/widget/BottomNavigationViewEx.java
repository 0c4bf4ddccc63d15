// Stand-in for the BottomNavigationViewEx library (a BottomNavigationView with more switches),
// which no registry serves: the members the app calls, on the support library's own view.
package android.support.design.widget;

import android.content.Context;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each tab's view takes its menu item's id, so it can be found by that id.
     */
    @Override
    public void inflateMenu(int resId) {
        super.inflateMenu(resId);
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            menuView.getChildAt(i).setId(getMenu().getItem(i).getItemId());
        }
    }

    /**
     * In this stub the flag only switches the items' horizontal translation, unlike the library's
     * enableAnimation, which also stops the label text scaling and icon movement when an item is
     * clicked.
     */
    public void enableAnimation(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void setTextSize(float sp) {
        setTextSize(this, sp);
    }

    private static void setTextSize(View view, float sp) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTextSize(((ViewGroup) view).getChildAt(i), sp);
            }
        }
    }

    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    public void setCurrentItemByMenuId(int menuId) {
        setSelectedItemId(menuId);
    }
}
