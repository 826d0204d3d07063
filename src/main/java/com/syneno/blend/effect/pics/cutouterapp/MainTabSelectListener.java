/*
 * Holds the MainActivity whose effect pager CutTabAdapter switches when a tab is tapped.
 */
package com.syneno.blend.effect.pics.cutouterapp;

public final class MainTabSelectListener implements CutTabAdapter.OnTabSelectListener {

    public final MainActivity activity;

    public MainTabSelectListener(MainActivity activity) {
        this.activity = activity;
    }
}
