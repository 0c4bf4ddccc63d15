/*
 * A bottom sheet for choosing the app language among English, Chinese and Japanese. setupDialog
 * inflates the layout and hooks the sheet callback, so the dialog dismisses when the sheet is
 * dragged hidden. It also makes each child of main_frame call onClick. Choosing a language other
 * than the current one informs the listener, sets the locale and posts a refresh event. Every
 * click closes the sheet. Both onClick and getLanguageIndex index the languages array as 0
 * English, 1 Chinese and 2 Japanese.
 */
package com.drarezo.start.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.egxt.R;
import com.drarezo.util.LocaleHelper;
import com.branoro.map.sdk.event.MdEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LanguageFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

    /**
     * Optional; with none set, the locale still changes.
     */
    private LanguageListener listener;

    public LanguageFragment listener(LanguageListener listener) {
        this.listener = listener;
        return this;
    }

    public interface LanguageListener {
        void change(String language, String name);
    }

    public void show(FragmentActivity activity) {
        String tag = LanguageFragment.class.getName();
        show(activity.getSupportFragmentManager(), tag);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the BottomSheetDialogFragment dialog as it is; the content is added in setupDialog.
        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_language, null);
        dialog.setContentView(contentView);

        // The content view's parent is the sheet container, whose CoordinatorLayout params carry
        // the bottom sheet behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        ViewGroup mainFrame = contentView.findViewById(R.id.main_frame);
        // Every direct child gets this listener. A child whose id is not one of the three
        // languages just dismisses the sheet.
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            mainFrame.getChildAt(i).setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {

        String language = null;
        // index stays -1 only when language stays null, so the array lookup below never sees -1.
        int index = -1;
        switch (v.getId()) {
            case R.id.language_cn:
                index = 1;
                language = "zh";
                break;
            case R.id.language_en:
                index = 0;
                language = "en";
                break;
            case R.id.language_jp:
                index = 2;
                language = "ja";
                break;
        }
        Context context = getContext();
        if (language != null && context != null) {
            // Picking the current language changes nothing. For example, with "zh" active the
            // index is 1, and tapping language_cn also gives 1.
            if (index != getLanguageIndex(context)) {
                String[] languageArr = context.getResources().getStringArray(R.array.languages);
                if (listener != null) {
                    // The display name comes from the languages array at the chosen index, so the
                    // array needs at least three entries in that order.
                    listener.change(language, languageArr[index]);
                }
                LocaleHelper.setLocale(context, language);
                // The event is posted after the locale is set.
                EventBus.getDefault().post(new MdEvent.RefreshLanguageEvent());
            }
        }
        dismiss();
    }

    /**
     * Any language other than Chinese or Japanese counts as English, index 0.
     */
    private static int getLanguageIndex(Context context) {
        String curLanguage = LocaleHelper.getLanguage(context);
        //默认英文
        int index = 0;
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), curLanguage)) {
            index = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), curLanguage)) {
            index = 2;
        }
        return index;
    }


    public static String getCurrentLanguageShowName(Context context) {
        String[] languagesArray = context.getResources().getStringArray(R.array.languages);
        int curIndex = getLanguageIndex(context);
        // If the array has fewer entries than the index, the first entry is used. For example,
        // with two entries and Japanese active, index 2 falls back to entry 0.
        return curIndex >= languagesArray.length ? languagesArray[0] : languagesArray[curIndex];
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dragging the sheet fully hidden dismisses the dialog too.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
}
