/*
 * Declares exactly two constants, ASSETS and ONLINE, for typing cutout effect resources.
 */
package com.syneno.blend.effect.pics.cutouterapp;

public enum CutEffectResType {
    ASSETS,
    ONLINE;
}
