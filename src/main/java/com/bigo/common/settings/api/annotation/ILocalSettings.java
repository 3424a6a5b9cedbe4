package com.bigo.common.settings.api.annotation;

/** Settings kept only on the device. Written from its callers: the settings SDK this belongs to is missing from the tree. */
public interface ILocalSettings {
}
