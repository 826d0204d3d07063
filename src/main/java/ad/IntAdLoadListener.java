/*
 * Load callback for the interstitial manager; its failure and success handlers both do nothing.
 */
package ad;

import com.miribex.levelad.intad.PicsJoinIntAdManager;

public final class IntAdLoadListener implements PicsJoinIntAdManager.OnIntAdManagerLoadListener {

    @Override
    public final void loadFail(int index) {
        }

    @Override
    public final void loadSucc() {
        }
}
