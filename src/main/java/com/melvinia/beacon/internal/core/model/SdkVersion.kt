/*
 * Holds a version string cut down to dotted digits, with "0.0.0" as the fallback, and orders such
 * versions numerically one part at a time.
 */
package com.melvinia.beacon.internal.core.model

internal class SdkVersion(inputVersion: String) : Comparable<SdkVersion> {

    companion object {
        private const val DEFAULT_VERSION = "0.0.0"
        private val REGEX = Regex("[0-9]+(\\.[0-9]+)*")
        val DEFAULT = SdkVersion(DEFAULT_VERSION)
    }

    val value: String = if (inputVersion.isBlank()) {
        DEFAULT_VERSION
    } else {
        // Drops everything from the first hyphen on, so "2.4.1-beta" becomes "2.4.1"; a remainder
        // that is not dotted digits, such as "2.x", becomes "0.0.0".
        val version = inputVersion.substringBefore("-")
        if (REGEX.matches(version)) {
            version
        } else {
            DEFAULT_VERSION
        }
    }

    /** Splits the already sanitized value by "." */
    private fun split(): Array<String> = value.split(".").toTypedArray()

    override fun compareTo(other: SdkVersion): Int {
        val version1Split = split()
        val version2Split = other.split()
        val length = maxOf(version1Split.size, version2Split.size)

        for (i in 0 until length) {
            // Missing parts count as zero, so "1.2" equals "1.2.0"; parts compare as numbers, so
            // "1.10" ranks above "1.9".
            val version1Part = if (i < version1Split.size) version1Split[i].toInt() else 0
            val version2Part = if (i < version2Split.size) version2Split[i].toInt() else 0

            if (version1Part < version2Part) {
                return -1
            }
            if (version1Part > version2Part) {
                return 1
            }
        }
        return 0
    }

    override fun toString(): String {
        return value
    }
}
