/*
 * Turns a scanned page result into product data by calling the remote API and mapping its reply.
 * Each public method switches to a single-slot compute context and builds a request from the page
 * URL and product info. It then hops to a two-slot IO context for the network call and returns to
 * wrap the reply. Any failure along that path is logged with the page result and becomes a null
 * return, so callers must treat null as no data.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.data.network.model.CompareProductRequestDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareResponseDto
import app.quabeza.sdk.internal.data.network.model.SearchAlternateProductsRequestDto
import app.quabeza.sdk.internal.domain.model.Merchant
import app.quabeza.sdk.internal.domain.model.PriceAnalysis
import app.quabeza.sdk.internal.domain.model.Product
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.domain.model.ProductOffer
import app.quabeza.sdk.internal.domain.model.ProductPrice
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

internal class ProductsService(
    private val api: CsdkApi
) {
    /**
     * A view of Default with parallelism 1, so the request-building and mapping parts of all calls
     * on this instance run one at a time; the slot is free while a call waits on IO.
     */
    private val computeContext = Dispatchers.Default.limitedParallelism(1) + SupervisorJob()
    /**
     * At most two network calls from this instance run at once, and any further ones wait for a
     * slot.
     */
    private val ioContext =  Dispatchers.IO.limitedParallelism(2) + SupervisorJob()

    suspend fun compareProduct(result: PageInfoResult): ProductComparison? =
        withContext(computeContext) {
            try {
                val url = result.url
                val barcode = result.productInfo?.barcode
                // Only the network call runs here; its data payload is handed back to the compute
                // context for mapping.
                val resultDto = withContext(ioContext) {
                    api
                        .compareProducts(
                            CompareProductRequestDto(
                                url = url,
                                barcode = barcode
                            )
                        ).data
                }
                resultDto.toProductComparison()
            } catch (throwable: Throwable) {
                SLog.error("Something went wrong while comparing product: $result", throwable)
                null
            }
        }

    /**
     * Unlike compareProduct, this needs the URL: a null url makes the !! throw, and the catch
     * below turns that into a null return.
     */
    suspend fun searchProducts(result: PageInfoResult) = withContext(computeContext) {
        try {
            val request = SearchAlternateProductsRequestDto(
                url = result.url!!,
                barcode = result.productInfo?.barcode,
                name = result.productInfo?.name,
                category = result.productInfo?.category,
                brand = result.productInfo?.brand
            )
            val resultDto = withContext(ioContext) {
                api.searchAlternateProducts(request).data
            }
            // The reply is wrapped as it is, with no field mapping.
            ProductSearch(
                resultDto
            )
        } catch (throwable: Throwable) {
            SLog.error("Something went wrong while searching products: $result", throwable)
            null
        }
    }

    // Maps the network response to the domain model; a missing merchant field becomes an empty string.
    private fun ProductCompareResponseDto.toProductComparison(): ProductComparison {
        // A missing product leaves comparedProduct null, but a PriceAnalysis is always built, with
        // null fields when the reply had no analysis.
        val comparedProduct = product?.let { Product(it.barcode, it.imageUrl, it.name) }
        val analysis = PriceAnalysis(
            priceAnalysis?.currency,
            priceAnalysis?.highestPrice,
            priceAnalysis?.lowestPrice
        )
        // Null offers give an empty list, so the comparison never holds a null offer list; each
        // price becomes a ProductPrice only when it is present.
        val productOffers = offers?.map { offer ->
            ProductOffer(
                offer.availability,
                offer.barcode,
                offer.brandName,
                offer.category,
                offer.color,
                offer.condition,
                offer.convertedPrice?.let { ProductPrice(it.amount, it.currency) },
                offer.currentPrice?.let { ProductPrice(it.amount, it.currency) },
                offer.description,
                offer.gender,
                offer.id,
                offer.imageUrl,
                offer.material,
                offer.onSale,
                offer.originalPrice?.let { ProductPrice(it.amount, it.currency) },
                offer.redirectUrl,
                offer.rootDomain,
                offer.size,
                offer.source,
                offer.tags,
                offer.title,
                offer.updatedAt,
                offer.url,
                offer.manufacturer,
                offer.isLowestPrice,
                offer.sku,
                offer.isReferenceProduct,
                Merchant(
                    offer.merchant?.id ?: "",
                    offer.merchant?.name ?: "",
                    offer.merchant?.logoUrl ?: ""
                )
            )
        } ?: emptyList()
        return ProductComparison(comparedProduct, analysis, productOffers)
    }
}
