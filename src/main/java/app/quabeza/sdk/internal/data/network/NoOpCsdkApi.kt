/*
 * Provides a CsdkApi that performs no network calls and returns fixed results: empty lists with
 * null meta, OK for analytics, Unknown for domain data and a comparison with no offers. getConfig
 * is the only method that throws instead of returning a default. CsdkApiStrategy selects it when
 * the API is disabled.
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

internal class NoOpCsdkApi(): CsdkApi() {
    /**
     * Throws UnsupportedOperationException; CsdkApiStrategy never sends getConfig here.
     */
    override suspend fun getConfig(): ConfigContentDto {
        throw UnsupportedOperationException("NoOpCsdkApi does not support getConfig")
    }

    override suspend fun sendAnalytics(eventDto: AnalyticsEventsDto): HttpStatusCode {
        return HttpStatusCode.OK
    }

    override suspend fun fetchDataList(): MultiDataResponse<DemandDto, PageInfoDto> {
        return MultiDataResponse(
            data = emptyList(),
            meta = null
        )
    }

    override suspend fun fetchTypedList(
        path: String,
        kTypeInfo: TypeInfo
    ): MultiDataResponse<*, *> {
        // Built with Any type arguments because an empty list needs no element type; a caller
        // casting the star-projected result to concrete types still just sees an empty list.
        return MultiDataResponse<Any, Any>(
            data = emptyList(),
            meta = null
        )
    }

    override suspend fun fetchDomainData(domain: String): DomainDataDto {
        // The same fallback object the json module produces for unrecognised domain payloads.
        return DomainDataDto.Unknown
    }

    override suspend fun compareProducts(compareProductRequestDto: CompareProductRequestDto): SingleDataResponse<ProductCompareResponseDto, ProductCompareMetaDto> {
        // Returns data with an empty offers list rather than a missing result, so callers can
        // iterate offers without a null check.
        return SingleDataResponse<ProductCompareResponseDto, ProductCompareMetaDto>(
            data = ProductCompareResponseDto(offers = emptyList())
        )
    }

    override suspend fun searchAlternateProducts(params: SearchAlternateProductsRequestDto): MultiDataResponse<ProductSearchResponseDto, ProductMetaDto> {
        return MultiDataResponse<ProductSearchResponseDto, ProductMetaDto>(
            data = emptyList(),
            meta = null
        )
    }
}
