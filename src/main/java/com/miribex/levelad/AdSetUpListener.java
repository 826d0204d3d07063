/*
 * Callback through which a placement's ad id list is delivered once it is built.
 */
package com.miribex.levelad;

import java.util.List;

/**
 * Receives a placement's waterfall, built from the ad config. Called on the main thread; the list
 * is null when the placement has no usable config.
 */
public interface AdSetUpListener {
    void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> list);
}
