/*
 * Declares the network contract the SDK's data layer calls: remote config, analytics posting,
 * demand listing with page info, typed lists loaded by path, lookups by domain, and product
 * comparison and search. Every method is suspend, so callers must run them from coroutines.
 * CsdkApiStrategy implements it by delegating each call to either CsdkApiImplementation or
 * NoOpCsdkApi, so a new method must be given a body in both of those.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.data.network.model.CompareProductRequestDto
import app.quabeza.sdk.internal.data.network.model.ConfigContentDto
import app.quabeza.sdk.internal.data.network.model.DemandDto
import app.quabeza.sdk.internal.data.network.model.PageInfoDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareMetaDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareResponseDto
import app.quabeza.sdk.internal.data.network.model.ProductMetaDto
import app.quabeza.sdk.internal.data.network.model.ProductSearchResponseDto
import app.quabeza.sdk.internal.data.network.model.SearchAlternateProductsRequestDto
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.TypeInfo
import unnamed.DomainDataDto

internal abstract class CsdkApi {
    abstract suspend fun getConfig(): ConfigContentDto
    /**
     * Returns only the HTTP status of the send, not a body; the no-op variant always reports OK.
     */
    abstract suspend fun sendAnalytics(eventDto: AnalyticsEventsDto): HttpStatusCode
    abstract suspend fun fetchDataList(): MultiDataResponse<DemandDto, PageInfoDto>
    /**
     * The element type comes from kTypeInfo at runtime, so callers must cast the response back
     * themselves.
     */
    abstract suspend fun fetchTypedList(
        path: String,
        kTypeInfo: TypeInfo,
    ): MultiDataResponse<*, *>
    /**
     * The result is polymorphic; payloads with an unrecognised type decode to
     * DomainDataDto.Unknown through the json module's default deserializer.
     */
    abstract suspend fun fetchDomainData(domain: String): DomainDataDto
    abstract suspend fun compareProducts(compareProductRequestDto: CompareProductRequestDto): SingleDataResponse<ProductCompareResponseDto, ProductCompareMetaDto>
    abstract suspend fun searchAlternateProducts(params: SearchAlternateProductsRequestDto): MultiDataResponse<ProductSearchResponseDto, ProductMetaDto>
}
