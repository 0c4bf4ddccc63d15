package com.branoro.fragment;

import com.drarezo.base.BaseFragment;

/**
 * The app's fragment, as the screens of the main tabs know it.
 */
public class McBaseFragment extends BaseFragment {
}
