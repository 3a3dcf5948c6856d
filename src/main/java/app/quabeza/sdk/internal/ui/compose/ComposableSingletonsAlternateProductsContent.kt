/*
 * Holds fixed composable lambdas for the alternate products screen: a header item for a lazy list
 * and three previews that feed AlternateProductsContent hand-built states. Each preview wraps the
 * content in a full-size Box filled with the theme surface colour and rounded only at the bottom
 * corners. Each preview passes Modifier and 0.dp as the first two arguments and a click lambda
 * that ignores both of its parameters. The three states differ only in their product list and
 * isLoading flag, so together they cover the populated, empty and loading cases. As vals of an
 * object, each lambda is built once and the same instance is handed out on every use.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsUiState

/**
 * The suppression turns off the TestFunctionName inspection for this object's members. The header
 * lambda takes a LazyItemScope receiver, so it can be given straight to a lazy list as item
 * content. The header adds a 22dp gap above the title and a 4dp gap below the supporting text.
 */
@Suppress("TestFunctionName")
object ComposableSingletonsAlternateProductsContent {
    // Title and supporting text shown above the alternate products list
    val header: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(22.dp))
        Text(
            text = stringResource(R.string.quabeza_alternate_title),
            color = ExtendedTheme.colors.primaryText,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
        Text(
            text = stringResource(R.string.quabeza_alternate_supporting_text),
            color = ExtendedTheme.colors.secondaryText,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(modifier = Modifier.height(4.dp))
    }

    // Preview with two sample products
    val previewWithProducts: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surface,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp),
                ),
        ) {
            // The two sample products cover opposite cases: the first has a long brand name, a
            // brand image and hasCoupons set to true, while the second has an empty imageUrl, a
            // null brandImageUrl and hasCoupons set to false. One preview therefore passes both
            // kinds of values to AlternateProductsContent. The arguments are positional, so they
            // must stay in the order of AlternateProductsContent's parameters.
            AlternateProductsContent(
                Modifier,
                0.dp,
                AlternateProductsUiState(
                    alternateProducts = listOf(
                        AlternateProductUiState(
                            id = "1",
                            name = "Product 1",
                            priceFormatted = "$10.00",
                            imageUrl = "https://example.com/product1.jpg",
                            brandName = "Brand that has a very long name",
                            brandImageUrl = "https://example.com/brandA.jpg",
                            deepLink = "https://example.com/product1",
                            hasCoupons = true,
                        ),
                        AlternateProductUiState(
                            id = "2",
                            name = "Product 2",
                            priceFormatted = "$15.00",
                            imageUrl = "",
                            brandName = "Brand B",
                            brandImageUrl = null,
                            deepLink = "https://example.com/product2",
                            hasCoupons = false,
                        ),
                    ),
                ),
            ) { _, _ -> }
        }
    }

    // Preview without products
    val previewEmpty: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surface,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp),
                ),
        ) {
            // isLoading is left at its default here. The loading preview below uses the same empty
            // list and sets the flag to true, so those two previews differ only in that one value.
            AlternateProductsContent(
                Modifier,
                0.dp,
                AlternateProductsUiState(
                    alternateProducts = emptyList(),
                ),
            ) { _, _ -> }
        }
    }

    // Preview of the loading state
    val previewLoading: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    ExtendedTheme.colors.surface,
                    RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp),
                ),
        ) {
            // The product list is empty, so this preview shows the loading state on its own, with
            // no items drawn beside it.
            AlternateProductsContent(
                Modifier,
                0.dp,
                AlternateProductsUiState(
                    isLoading = true,
                    alternateProducts = emptyList(),
                ),
            ) { _, _ -> }
        }
    }
}
