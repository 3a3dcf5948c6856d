/*
 * Turns onboarding decorator JSON into an OnboardingDecoratorDto. A lenient Json instance ignores
 * unknown keys, and polymorphic defaults map unrecognised decorator and color types to fallbacks
 * instead of failing.
 */
package app.quabeza.sdk.internal.ui.onboarding

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.serializer

internal fun deserializeOnboardingDecorator(
    jsonString: String
): OnboardingDecoratorDto?
{
    // Empty input yields null, because decoding an empty string would throw.
    if (jsonString.isEmpty()) return null

    val json = Json {
        ignoreUnknownKeys = true

        prettyPrint = true
        isLenient = true

        // When encoding, include default values
        encodeDefaults = true

        // Fall back to default serializers for unknown polymorphic types:
        serializersModule = SerializersModule {
            polymorphic(
                baseClass = OnboardingDecoratorDto::class
            ) {
                // An unsupported schema_version decodes as Unknown rather than throwing.
                defaultDeserializer {
                    OnboardingDecoratorDto.Unknown.serializer()
                }
            }

            polymorphic(
                baseClass = OnboardingColor::class
            ) {
                // An OnboardingColor with an unrecognised type decodes as SolidColor.
                defaultDeserializer {
                    OnboardingColor.SolidColor.serializer()
                }
            }
        }
    }
    val serializer = json.serializersModule.serializer<OnboardingDecoratorDto>()
    // Malformed non-empty JSON still throws here.
    return json.decodeFromString(serializer, jsonString)
}
