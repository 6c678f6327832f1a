package com.selnevik.p70.fragment;

/**
 * Root of the AP set-up screens hosted by IP116sNetConfActivity.
 */
public class IP116sAPBaseFragment extends IP116sFragment {
}
