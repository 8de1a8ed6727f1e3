/*
 * Pairs the isCanOpen flag with a Roster value that may be null.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

data class OpenRoster(
    val isCanOpen: Boolean,
    val Roster: Rosters?
)
