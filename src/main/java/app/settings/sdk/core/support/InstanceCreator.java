package app.settings.sdk.core.support;

/** Base of the generated classes' instance creators; the app's one adds nothing. */
public abstract class InstanceCreator {
}
