/*
 * Holds the program name decoded from the serialized "program_name" key.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ContentStylingDto(
  @SerialName("program_name") val programName: String
)
