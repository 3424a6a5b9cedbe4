package com.bigo.common.settings.api.annotation;

/** Settings kept only on the device. */
public interface ILocalSettings {
}
