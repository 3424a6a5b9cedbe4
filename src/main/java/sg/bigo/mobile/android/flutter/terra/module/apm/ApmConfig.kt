/*
 * Empty marker type for APM settings; DefaultApmConfig is its only shown implementation.
 */
package sg.bigo.mobile.android.flutter.terra.module.apm

interface ApmConfig
