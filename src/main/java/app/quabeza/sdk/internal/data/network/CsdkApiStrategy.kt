/*
 * Routes each CsdkApi call to the real CsdkApiImplementation or to NoOpCsdkApi, choosing by
 * sdkConfig.isApiEnabled at the moment of every call. Because the flag is re-read per call,
 * changing it affects the next request without rebuilding this object. getConfig is the one
 * exception and goes to the real implementation unconditionally. Both backing instances are
 * created eagerly with the strategy, while the config is resolved lazily from Deps.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig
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

internal class CsdkApiStrategy: CsdkApi() {
    private val implementation: CsdkApiImplementation = CsdkApiImplementation()
    private val noOpApi: NoOpCsdkApi = NoOpCsdkApi()
    /**
     * Read from Deps on the first gated call, not when the strategy is constructed.
     */
    private val sdkConfig: SdkConfig by lazy { Deps.sdkConfig.value }

    /**
     * Not gated by isApiEnabled, because NoOpCsdkApi.getConfig throws
     * UnsupportedOperationException; routing it there would make config loading fail whenever the
     * API is disabled.
     */
    override suspend fun getConfig(): ConfigContentDto {
        return implementation.getConfig()
    }

    override suspend fun sendAnalytics(eventDto: AnalyticsEventsDto): HttpStatusCode {
        // With the API disabled the no-op answers OK without sending, so callers see success
        // either way.
        val target = if (sdkConfig.isApiEnabled) implementation else noOpApi
        return target.sendAnalytics(eventDto)
    }

    override suspend fun fetchDataList(): MultiDataResponse<DemandDto, PageInfoDto> {
        val target = if (sdkConfig.isApiEnabled) implementation else noOpApi
        return target.fetchDataList()
    }

    override suspend fun fetchTypedList(
        path: String,
        kTypeInfo: TypeInfo
    ): MultiDataResponse<*, *> {
        val target = if (sdkConfig.isApiEnabled) implementation else noOpApi
        // When disabled, this yields an empty list with null meta whatever kTypeInfo asks for.
        return target.fetchTypedList(path, kTypeInfo)
    }

    override suspend fun fetchDomainData(domain: String): DomainDataDto {
        val target = if (sdkConfig.isApiEnabled) implementation else noOpApi
        return target.fetchDomainData(domain)
    }

    override suspend fun compareProducts(compareProductRequestDto: CompareProductRequestDto): SingleDataResponse<ProductCompareResponseDto, ProductCompareMetaDto> {
        val target = if (sdkConfig.isApiEnabled) implementation else noOpApi
        return target.compareProducts(compareProductRequestDto)
    }

    override suspend fun searchAlternateProducts(params: SearchAlternateProductsRequestDto): MultiDataResponse<ProductSearchResponseDto, ProductMetaDto> {
        val target = if (sdkConfig.isApiEnabled) implementation else noOpApi
        return target.searchAlternateProducts(params)
    }

}
