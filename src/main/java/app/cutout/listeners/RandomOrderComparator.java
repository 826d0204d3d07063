package app.cutout.listeners;

import com.syneno.blend.effect.pics.cutouterapp.CutRes;

import java.util.Comparator;
import java.util.Random;

// Ignores the compared items and returns a random order
public final class RandomOrderComparator implements Comparator<CutRes> {

    public final Random random;
    public final int bound;

    public RandomOrderComparator(Random random, int bound) {
        this.random = random;
        this.bound = bound;
    }

    @Override
    public final int compare(CutRes cutRes1, CutRes cutRes2) {
        // bound must be positive. For example, bound 10 draws 1 to 10 with a half of 5, so 6–10
        // return 1, 1–4 return -1 and 5 returns 0.
        int randomValue = this.random.nextInt(this.bound) + 1;
        int halfRange = this.bound / 2;
        if (randomValue > halfRange) {
            return 1;
        }
        return randomValue < halfRange ? -1 : 0;
    }
}
