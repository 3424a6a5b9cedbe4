package app.settings.sdk.core.support;

/** Base of the generated classes' instance creators; the app's one adds nothing. Written from its callers: the settings SDK this belongs to is missing from the tree. */
public abstract class InstanceCreator {
}
