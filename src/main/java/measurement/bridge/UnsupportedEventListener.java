package measurement.bridge;

import java.util.Objects;

import events.ConditionalEvent;
import events.ConditionalEventListener;

public final class UnsupportedEventListener implements ConditionalEventListener {

    public static final UnsupportedEventListener INSTANCE = new UnsupportedEventListener();

    @Override
    public final void onEvent(ConditionalEvent conditionalEvent) {
        // A null event fails here. Any other event reaches the throw of null, which raises
        // NullPointerException.
        Objects.requireNonNull(conditionalEvent);
        // Every event ends in a failure here.
        throw null;
    }
}
