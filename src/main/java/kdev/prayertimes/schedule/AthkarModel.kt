/*
 * Holds one athkar entry: its text, a repeat count and its meaning.
 */
package kdev.prayertimes.schedule

data class AthkarModel(val text: String, val repeating: Int, val meaning: String)
