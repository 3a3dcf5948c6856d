/*
 * Declares a memberless interface; implementations get no methods or properties from it.
 */
package app.quabeza.sdk.internal.domain

interface QuabezaFeatureFlagQuery
