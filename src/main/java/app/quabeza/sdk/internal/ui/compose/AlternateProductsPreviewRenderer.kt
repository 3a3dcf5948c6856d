/*
 * Builds a composable that fills its space with the theme background, rounded only at the two
 * bottom corners by 12 dp. Inside it, AlternateProductsContent is rendered from a hard-coded state
 * of two alternatives. The two entries differ in every optional field, so one render shows both
 * kinds of item data.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsUiState

private val alternateProductsPreviewRenderer = @Composable {
    Box(
        Modifier
            .fillMaxSize()
            .background(
                ExtendedTheme.colors.background,
                RoundedCornerShape(
                    bottomEnd = 12.dp,
                    bottomStart = 12.dp,
                )
            ),
        Alignment.TopStart,
    ) {
        // The first entry has a long brand name, a brand image and store coupons. The second has
        // an empty image URL, a null brand image and no coupons.
        val alternatives = listOf(
            AlternateProductUiState(
                id = "1",
                title = "Product 1",
                price = "$10.00",
                imageUrl = "https://example.com/product1.jpg",
                brandName = "Brand that has a very long name",
                brandImageUrl = "https://example.com/brandA.jpg",
                redirectUrl = "https://example.com/product1",
                hasStoreCoupons = true,
            ),
            AlternateProductUiState(
                id = "2",
                title = "Product 2",
                price = "$15.00",
                imageUrl = "",
                brandName = "Brand B",
                brandImageUrl = null,
                redirectUrl = "https://example.com/product2",
                hasStoreCoupons = false,
            ),
        )

        val uiState = AlternateProductsUiState(
            alternatives = alternatives,
        )
        // Item spacing is zero, and onShopNow is an empty two-argument lambda, so tapping shop now
        // changes nothing here.
        AlternateProductsContent(
            modifier = Modifier,
            itemSpacing = 0.dp,
            alternateProductsUiState = uiState,
            onShopNow = { _, _ -> },
        )
    }
}
