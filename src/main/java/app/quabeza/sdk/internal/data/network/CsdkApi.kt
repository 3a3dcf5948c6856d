package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.data.network.model.AnalyticsEventsDto
import app.quabeza.sdk.internal.data.network.model.CompareProductRequestDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareResponseDto
import app.quabeza.sdk.internal.data.network.model.SearchAlternateProductsRequestDto
import io.ktor.http.HttpStatusCode
import io.ktor.util.reflect.TypeInfo
import unnamed.DomainDataDto

/**
 * Shared contract for the real client and NoOpCsdkApi, so CsdkApiStrategy can pick either one per
 * call.
 */
abstract class CsdkApi {
    abstract suspend fun getConfig(): SDKConfigResponse
    abstract suspend fun sendAnalytics(eventDto: AnalyticsEventsDto): HttpStatusCode
    abstract suspend fun fetchDataList(): MultiDataResponse<DemandItem, DemandDataMeta>
    /**
     * The element type comes from kTypeInfo at runtime, so callers must cast each Any item back
     * themselves.
     */
    abstract suspend fun fetchTypedList(
        path: String,
        kTypeInfo: TypeInfo,
    ): MultiDataResponse<Any, PagingMeta>
    /**
     * May return DomainDataDto.Unknown when the payload's type is not one of the known variants.
     */
    abstract suspend fun fetchDomainData(domain: String): DomainDataDto
    abstract suspend fun compareProducts(compareProductRequestDto: CompareProductRequestDto): SingleDataResponse<ProductCompareResponseDto>
    abstract suspend fun searchAlternateProducts(params: SearchAlternateProductsRequestDto): MultiDataResponse<ProductAlternativeSimpleDto, PagingMeta>
}
