package remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings, which are not served; the stand-in keeps none.
 */
public final class RemoteConfigSettings {

    /**
     * Empty in this stub, unlike Firebase's settings builder, which has setters and build().
     */
    public static class Builder {
    }

    public RemoteConfigSettings(Builder builder) {
    }
}
