/*
 * Empty ApmConfig implementation with no settings or behavior.
 */
package sg.bigo.mobile.android.flutter.terra.module.apm

class DefaultApmConfig : ApmConfig
