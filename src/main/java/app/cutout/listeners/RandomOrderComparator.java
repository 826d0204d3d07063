package app.cutout.listeners;

import com.syneno.blend.effect.pics.cutouterapp.CutRes;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Random;

// Ignores the compared items and returns a random order
public final class RandomOrderComparator implements Comparator<CutRes> {

    public final Random random;
    public final int bound;
    // The key each item drew, so that every comparison of one sort agrees with the others
    public final Map<CutRes, Integer> keys = new IdentityHashMap<>();

    public RandomOrderComparator(Random random, int bound) {
        this.random = random;
        this.bound = bound;
    }

    @Override
    public final int compare(CutRes cutRes1, CutRes cutRes2) {
        // bound must be positive. Each item draws one key from 1 to bound, for example 1 to 10
        // for bound 10, and lower keys come first; items with equal keys keep their order.
        return Integer.compare(key(cutRes1), key(cutRes2));
    }

    private int key(CutRes cutRes) {
        Integer key = this.keys.get(cutRes);
        if (key == null) {
            key = this.random.nextInt(this.bound) + 1;
            this.keys.put(cutRes, key);
        }
        return key;
    }
}
