package sg.bigo.mobile.android.flutter.terra

/**
 * The profile of each module class, set when Terra is configured.
 */
class ProfileRegistry {
    companion object {
        private val profiles = HashMap<String, Profile>()

        fun register(moduleClass: Class<out ModuleBase>, profile: Profile) {
            profiles[moduleClass.name] = profile
        }

        @Suppress("UNCHECKED_CAST")
        fun <P : Profile> getProfile(moduleClass: Class<out ModuleBase>): P? = profiles[moduleClass.name] as P?
    }
}
