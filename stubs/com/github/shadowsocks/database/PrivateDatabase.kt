// Stand-in for the Shadowsocks profile database: an in-memory store of the process.
package com.github.shadowsocks.database

object PrivateDatabase {
    val profileDao = ProfileDao()

    class ProfileDao {
        private val profiles = LinkedHashMap<Long, Profile>()

        /** Null when nothing is stored, else one past the highest userOrder. */
        fun nextOrder(): Long? = profiles.values.maxOfOrNull { it.userOrder }?.plus(1)

        fun create(profile: Profile): Long {
            profile.id = (profiles.keys.maxOrNull() ?: 0L) + 1
            profiles[profile.id] = profile
            return profile.id
        }

        operator fun get(id: Long): Profile? = profiles[id]
    }
}
