/*
 * Declares one no-argument callback, onFragmentInteraction, for implementers.
 */
package com.elrarix.gongkong.fragment;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction();
}
