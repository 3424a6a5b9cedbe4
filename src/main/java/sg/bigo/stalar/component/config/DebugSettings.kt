/*
 * Debug settings that delegate every IMySettings member to ReleaseSettings.
 */
package sg.bigo.stalar.component.config

object DebugSettings : IMySettings by ReleaseSettings
