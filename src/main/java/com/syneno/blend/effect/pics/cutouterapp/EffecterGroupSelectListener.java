/*
 * Holds the EffecterActivity whose group list and effect list CutGroupAdapter's tab clicks read
 * and scroll.
 */
package com.syneno.blend.effect.pics.cutouterapp;

public final class EffecterGroupSelectListener implements CutGroupAdapter.OnGroupSelectListener {

    public final EffecterActivity activity;

    public EffecterGroupSelectListener(EffecterActivity activity) {
        this.activity = activity;
    }
}
