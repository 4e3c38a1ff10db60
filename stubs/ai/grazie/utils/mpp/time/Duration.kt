// Stand-in for the maker's time utilities: a length of time, equal by length.
package ai.grazie.utils.mpp.time

data class Duration(val milliseconds: Long) {
    val hours: Int get() = (milliseconds / 3_600_000).toInt()

    companion object {
        fun hours(hours: Int) = Duration(hours * 3_600_000L)
        fun minutes(minutes: Int) = Duration(minutes * 60_000L)
    }
}
