/*
 * Empty marker interface; ApmMonitor implements it to count as a Terra feature.
 */
package sg.bigo.mobile.android.flutter.terra.feature.base

public interface TerraFeature
