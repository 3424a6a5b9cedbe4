/*
 * Pairs a bundle string with its metadata string as one immutable value.
 */
package sg.bigo.webcache.core.webapp.models

data class Certificate(val bundle: String, val metadata: String)
