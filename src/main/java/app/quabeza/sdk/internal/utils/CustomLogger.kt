/*
 * Declares CustomLogger, an interface with no members, so implementers need no methods.
 */
package app.quabeza.sdk.internal.utils

interface CustomLogger
