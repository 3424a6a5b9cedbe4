/*
 * Holds the callbacks and the enabled switch that a host supplies, assembled through the nested
 * Builder. The Builder creates one config in its constructor, and each setter writes straight into
 * it. As a result, build returns that same object rather than a copy, and setters called after
 * build still change it. Getters hand back whatever was set, or null for anything never set.
 */
package sg.bigo.sdk.antisdk.callback;

public class AntiSdkConfig {

    private boolean enabled;
    private EventReporter eventReporter;
    private FeatureFlags featureFlags;
    private StringSupplier idSupplier;
    private ConfigMarker marker;
    private TokenProvider tokenProvider;
    private KeyFilter keyFilter;
    private LimitProvider limitProvider;
    private TaskScheduler taskScheduler;

    /**
     * Uses a Builder with no setters called, so enabled is true and every callback is null.
     */
    public static AntiSdkConfig createDefault() {
        return new Builder().build();
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public StringSupplier getIdSupplier() {
        return idSupplier;
    }

    public EventReporter getEventReporter() {
        return eventReporter;
    }

    public KeyFilter getKeyFilter() {
        return keyFilter;
    }

    public TokenProvider getTokenProvider() {
        return tokenProvider;
    }

    public LimitProvider getLimitProvider() {
        return limitProvider;
    }

    /**
     * Private, so instances come only from the Builder; enabled starts true, and nothing in this
     * class changes it afterwards.
     */
    private AntiSdkConfig() {
        this.enabled = true;
    }

    /**
     * The only setter on the built object itself, so the id supplier can be swapped after build
     * without a Builder.
     */
    public void setIdSupplier(StringSupplier idSupplier) {
        this.idSupplier = idSupplier;
    }

    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public static class Builder {

        /**
         * The single instance that every setter mutates and that build returns.
         */
        AntiSdkConfig config;

        public Builder(){
            config = new AntiSdkConfig();
        }

        public AntiSdkConfig build() {
            return config;
        }

        public Builder setEventReporter(EventReporter eventReporter) {
            config.eventReporter = eventReporter;
            return this;
        }

        public Builder setTaskScheduler(TaskScheduler scheduler) {
            config.taskScheduler = scheduler;
            return this;
        }

        public Builder setKeyFilter(KeyFilter keyFilter) {
            config.keyFilter = keyFilter;
            return this;
        }

        public Builder setTokenProvider(TokenProvider tokenProvider) {
            config.tokenProvider = tokenProvider;
            return this;
        }

        public Builder setMarker(ConfigMarker marker) {
            config.marker = marker;
            return this;
        }

        public Builder setIdSupplier(StringSupplier idSupplier) {
            config.idSupplier = idSupplier;
            return this;
        }

        public Builder setFeatureFlags(FeatureFlags featureFlags) {
            config.featureFlags = featureFlags;
            return this;
        }

        public Builder setLimitProvider(LimitProvider limitProvider) {
            config.limitProvider = limitProvider;
            return this;
        }
    }
}
