package com.selnevik.db20.fragment;

/**
 * Shown when the phone never left the doorbell's hotspot: the same troubleshooting page as
 * DB20APFailDealFragment, with its indicator-light help and retry.
 */
public class DB20APWifiFailFragment extends DB20APFailDealFragment {
}
