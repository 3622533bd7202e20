package com.torrira.melon.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's content fragments, a support library Fragment.
 */
public class BaseFragment extends Fragment {
}
