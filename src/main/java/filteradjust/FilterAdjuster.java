/*
 * Built once per filter; callers must check adjuster for null before using it, since only
 * FilterBase filters get one.
 */
package filteradjust;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;

import filterbase.FilterBase;

/**
 * Gives a filter's strength control: for a FilterBase the percent sets its mixture (0 to 100 to
 * 0 to 1). Other filters have none, and adjuster is null.
 */
public final class FilterAdjuster {
    public final Adjuster adjuster;

    public interface Adjuster {
        void adjust(int percent);
    }

    public FilterAdjuster(GPUImageFilter filter) {
        if (filter instanceof FilterBase) {
            final FilterBase base = (FilterBase) filter;
            adjuster = new Adjuster() {
                @Override
                public void adjust(int percent) {
                    // Float division keeps the fraction: 75 gives 0.75, where integer division
                    // would give 0.
                    base.setMixturePercent(percent / 100f);
                }
            };
        } else {
            adjuster = null;
        }
    }
}
