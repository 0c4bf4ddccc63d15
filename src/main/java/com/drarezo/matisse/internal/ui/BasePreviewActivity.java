/*
 * Base screen for paging through media to preview, select and optionally edit before returning to
 * the picker. The selection is restored from the caller's bundle on first launch or from saved
 * state after recreation, and the check view toggles it within the selection spec's limits. Paging
 * updates the check view, edit button and size label for the newly shown item. Back and apply both
 * return the selection bundle with an apply flag and the original-size choice. A finished image
 * edit instead returns the edited file path and closes the screen.
 */
package com.drarezo.matisse.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarezo.matisse.MatisseFrom;
import com.drarezo.matisse.MatisseSDK;
import com.drarezo.matisse.R;
import com.drarezo.matisse.internal.entity.IncapableCause;
import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.matisse.internal.entity.SelectionSpec;
import com.drarezo.matisse.internal.model.SelectedItemCollection;
import com.drarezo.matisse.internal.ui.adapter.PreviewPagerAdapter;
import com.drarezo.matisse.internal.ui.widget.CheckView;
import com.drarezo.matisse.internal.utils.PhotoMetadataUtils;
import com.drarezo.matisse.internal.utils.Platform;
import com.drarezo.pictureprocess.IMGEditActivity;
import com.drarezo.pictureprocess.core.util.IMGUtils;

import java.io.File;

public abstract class BasePreviewActivity extends AppCompatActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";
    public static final String EXTRA_RESULT_ORIGINAL = "extra_result_original";

    /**
     * Created with the field but filled only by its onCreate call in onCreate, so it must not be
     * used before that.
     */
    protected final SelectedItemCollection mSelectedCollection = new SelectedItemCollection(this);
    protected SelectionSpec mSpec;

    protected ViewPager mPager;
    protected PreviewPagerAdapter mAdapter;
    protected CheckView mCheckView;
    protected CheckView mCheckOrigin;

    protected TextView mButtonBack;
    protected TextView mButtonApply;
    protected TextView mButtonEdit;
    protected TextView mSize;

    /**
     * Stays -1 until the first onPageSelected call, which records the position without refreshing
     * the widgets.
     */
    protected int mPreviousPos = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // programmatically set theme before super.onCreate()
        setTheme(SelectionSpec.getInstance().themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);

        if (Platform.hasKitKat()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mSpec = SelectionSpec.getInstance();
        // Locks orientation only when the spec asks for it.
        if (mSpec.needOrientationRestriction()) {
            setRequestedOrientation(mSpec.orientation);
        }

        // The caller's bundle is used only on first launch; after recreation the saved state wins,
        // so toggles made on this screen survive rotation.
        if (savedInstanceState == null) {
            mSelectedCollection.onCreate(getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE));
        } else {
            mSelectedCollection.onCreate(savedInstanceState);
        }

        mButtonBack = findViewById(R.id.button_back);
        mButtonApply = findViewById(R.id.button_apply);
        mButtonEdit = findViewById(R.id.button_edit);
        mSize = findViewById(R.id.size);
        mButtonBack.setOnClickListener(this);
        mButtonApply.setOnClickListener(this);
        mButtonEdit.setOnClickListener(this);
        mButtonEdit.setVisibility(MatisseSDK.F_EDIT_IMAGE ? View.VISIBLE : View.GONE);

        mPager = findViewById(R.id.pager);
        mPager.addOnPageChangeListener(this);
        mAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), null);
        mPager.setAdapter(mAdapter);
        mCheckView = findViewById(R.id.check_view);
        mCheckView.setCountable(mSpec.countable);
        mCheckOrigin = findViewById(R.id.check_origin);
        // The original-size box shows a plain check mark, never an order number.
        mCheckOrigin.setCountable(false);
        mCheckOrigin.setVisibility(mSpec.checkOrigin ? View.VISIBLE : View.GONE);

        mCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
                // A selected item is removed. An unselected one is added only if
                // assertAddSelection accepts it; in countable mode its order number then comes
                // from checkedNumOf.
                if (mSelectedCollection.isSelected(item)) {
                    mSelectedCollection.remove(item);
                    if (mSpec.countable) {
                        // UNCHECKED clears the number shown, marking the item as not selected in
                        // countable mode.
                        mCheckView.setCheckedNum(CheckView.UNCHECKED);
                    } else {
                        mCheckView.setChecked(false);
                    }
                } else {
                    if (assertAddSelection(item)) {
                        mSelectedCollection.add(item);
                        if (mSpec.countable) {
                            mCheckView.setCheckedNum(mSelectedCollection.checkedNumOf(item));
                        } else {
                            mCheckView.setChecked(true);
                        }
                    }
                }
                // The apply button is refreshed after every tap, including a rejected add.
                updateApplyButton();
            }
        });

        mCheckOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrigin();
            }
        });
        // Tapping the size label toggles the same original-size box.
        mSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrigin();
            }
        });

        updateApplyButton();
    }

    private void checkOrigin() {
        if (!mCheckOrigin.isChecked()) {
            mCheckOrigin.setChecked(true);
        } else {
            mCheckOrigin.setChecked(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The selection is written before super so it lands in the same bundle that onCreate
        // restores from.
        mSelectedCollection.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the screen; the back button click also goes
        // through here.
        sendBackResult(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            onBackPressed();
        } else if (v.getId() == R.id.button_apply) {
            // Same result as back, but with the apply flag set to true.
            sendBackResult(true);
            finish();
        } else if (v.getId() == R.id.button_edit) {
            editImage();
        }
    }

    /**
     * Remembers the item being edited so that onActivityResult only acts on an edit started here.
     */
    protected Item editItem;

    private void editImage() {
        Item item = mAdapter.getMediaItem(mPager.getCurrentItem());
        editItem = item;
        File fileFromUri = IMGUtils.getFileFromUri(item.uri, getApplicationContext());
        // The editor opens only when the item's uri resolves to a file; otherwise the tap does
        // nothing.
        if (fileFromUri != null) {
            IMGEditActivity.startForResult(this, fileFromUri.getAbsolutePath(), getResources().getString(R.string.button_apply_default));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        PreviewPagerAdapter adapter = (PreviewPagerAdapter) mPager.getAdapter();
        // The first call (mPreviousPos -1) or a repeat of the same position skips the refresh.
        // Otherwise the previous page's fragment is reset and the widgets are set up for the new
        // item.
        if (mPreviousPos != -1 && mPreviousPos != position) {
            PreviewItemFragment fragment = (PreviewItemFragment) adapter.instantiateItem(mPager, mPreviousPos);
            fragment.resetView();

            Item item = adapter.getMediaItem(position);
            // Selected items keep the check view enabled so they can be removed. Unselected ones
            // are disabled once the maximum is reached; with a limit of 9 and 9 chosen, every
            // unselected page shows a disabled check view.
            if (mSpec.countable) {
                int checkedNum = mSelectedCollection.checkedNumOf(item);
                mCheckView.setCheckedNum(checkedNum);
                if (checkedNum > 0) {
                    mCheckView.setEnabled(true);
                } else {
                    mCheckView.setEnabled(!mSelectedCollection.maxSelectableReached());
                }
            } else {
                boolean checked = mSelectedCollection.isSelected(item);
                mCheckView.setChecked(checked);
                if (checked) {
                    mCheckView.setEnabled(true);
                } else {
                    mCheckView.setEnabled(!mSelectedCollection.maxSelectableReached());
                }
            }

            updateEditState(item);
            updateSize(item);
        }
        mPreviousPos = position;
    }

    protected void updateEditState(Item item) {
        // Editing is offered only for images.
        if (item.isImage()) {
            mButtonEdit.setEnabled(true);
        } else {
            mButtonEdit.setEnabled(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateApplyButton() {
        // No selection shows the default text with the button disabled. One item in
        // single-selection mode shows the default text with the button enabled. Otherwise the
        // count goes into the label, so 3 selected gives button_apply formatted with 3.
        int selectedCount = mSelectedCollection.count();
        if (selectedCount == 0) {
            mButtonApply.setText(R.string.button_apply_default);
            mButtonApply.setEnabled(false);
        } else if (selectedCount == 1 && mSpec.singleSelectionModeEnabled()) {
            mButtonApply.setText(R.string.button_apply_default);
            mButtonApply.setEnabled(true);
        } else {
            mButtonApply.setEnabled(true);
            mButtonApply.setText(getString(R.string.button_apply, selectedCount));
        }

        // Scan overrides the label last, whatever the count, but keeps the enabled state chosen
        // above.
        if (mSpec.matisseFrom==MatisseFrom.Scan){
            mButtonApply.setText(R.string.button_apply_default_ok);
        }
    }

    protected void updateSize(Item item) {
        // Always made visible, with the size shown in MB plus an "M" suffix.
        mSize.setVisibility(View.VISIBLE);
        mSize.setText(PhotoMetadataUtils.getSizeInMB(item.size) + "M");
    }

    protected void sendBackResult(boolean apply) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_BUNDLE, mSelectedCollection.getDataWithBundle());
        intent.putExtra(EXTRA_RESULT_APPLY, apply);
        intent.putExtra(EXTRA_RESULT_ORIGINAL, mCheckOrigin.isChecked());
        // RESULT_OK is sent even on back; the apply flag is what tells the caller whether to use
        // the selection.
        setResult(RESULT_OK, intent);
    }

    private boolean assertAddSelection(Item item) {
        // handleCause reports any rejection to the user; a null cause means the item may be added.
        IncapableCause cause = mSelectedCollection.isAcceptable(item);
        IncapableCause.handleCause(this, cause);
        return cause == null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMGEditActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String uri = data.getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_URI);
            String image_save_path = data.getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH);
            File file = new File(image_save_path);
            // Acts only on an edit started from this screen that returned a non-empty uri. The
            // edited path, with the original and editSend flags, replaces any result set earlier,
            // and the screen closes.
            if (this.editItem != null && !TextUtils.isEmpty(uri)) {
                Intent intent = new Intent();
                intent.putExtra("extra_result_selection_path", image_save_path);
                intent.putExtra("original", true);
                intent.putExtra("editSend", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        // Called in every case, so results not handled here still reach the base activity and its
        // fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
