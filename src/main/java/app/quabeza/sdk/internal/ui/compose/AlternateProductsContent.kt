/*
 * Renders a product's alternatives either as a scrolling list of cards or as an empty-state
 * message, whichever the UI state calls for. AlternateProductsContent picks the branch,
 * AlternateProductsList builds a lazy list of a header item followed by one AlternateProductItem
 * per entry, and each card reports taps back through the onGoToProduct callback. The caller's
 * padding value reaches the list only, where it is added as extra space after the last card.
 * Nothing here keeps state; every value comes from AlternateProductsUiState on each recomposition.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsUiState

/**
 * Entry point for the alternate products screen; the 12dp horizontal padding wraps both branches,
 * while padding is forwarded only to the list branch and is ignored when there is nothing to show.
 */
@Composable
fun AlternateProductsContent(
    modifier: Modifier,
    padding: Dp,
    uiState: AlternateProductsUiState,
    onGoToProduct: (String, String) -> Unit
) {
    Column(
        modifier = modifier
            .padding(horizontal = 12.dp)
    ) {
        // An empty alternateProducts list shows the empty state instead of a list holding only its
        // header.
        if (uiState.alternateProducts.isEmpty()) {
            AlternateProductsEmptyContent()
        } else {
            AlternateProductsList(
                products = uiState.alternateProducts,
                bottomInset = padding,
                onGoToProduct = onGoToProduct
            )
        }
    }
}

/**
 * Lays the header and product cards in one LazyColumn with a 16dp gap between items, so the header
 * scrolls away together with the cards.
 */
@Composable
private fun AlternateProductsList(
    products: List<AlternateProductUiState>,
    bottomInset: Dp,
    onGoToProduct: (String, String) -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The header is added as the first lazy item, so product rows start after it.
        item {
            alternateTitleComposable()
        }
        // Items are generated by index so the code can detect the last entry below; each entry's
        // fields are passed to the card one by one.
        items(products.size) { index ->
            val alternateProduct = products[index]
            AlternateProductItem(
                id = alternateProduct.id,
                productName = alternateProduct.productName,
                price = alternateProduct.price,
                productImageUrl = alternateProduct.productImageUrl,
                brandName = alternateProduct.brandName,
                brandLogoUrl = alternateProduct.brandImageUrl,
                productUrl = alternateProduct.productUrl,
                showSavings = alternateProduct.hasExtraSavings,
                onGoToProduct = onGoToProduct
            )
            // Only the last row gets trailing space, sized 16dp plus bottomInset; with a 24dp
            // inset, for example, this adds 40dp so the final card can scroll clear of whatever
            // the inset covers.
            if (index == products.size - 1) {
                Spacer(modifier = Modifier.height(16.dp + bottomInset))
            }
        }
    }
}

@Composable
private fun AlternateProductItem(
    id: String,
    productName: String,
    price: String,
    productImageUrl: String,
    brandName: String,
    brandLogoUrl: String?,
    productUrl: String,
    showSavings: Boolean,
    onGoToProduct: (String, String) -> Unit
) {
    // The whole bordered card, not just its text, is the tap target.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = ExtendedTheme.colors.border,
                shape = RoundedCornerShape(6.dp)
            )
            .clickable {
                // The URL goes first and the id second, matching the (String, String) order the
                // caller's callback expects.
                onGoToProduct(productUrl, id)
            }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // The product image is fixed at 76dp, the same height given to the text column beside
            // it, so the two line up.
            AsyncImage(
                Modifier,
                ImageSizeConfiguration.Fixed(76.dp),
                RoundedCornerShape(4.dp),
                productImageUrl,
                Color(0L),
                ExtendedTheme.colors.border
            )
            Spacer(Modifier.width(12.dp))
            // With the height pinned to 76dp, SpaceBetween spreads name, price and brand row
            // across the full height of the image.
            Column(
                modifier = Modifier.height(76.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = productName,
                    modifier = Modifier.fillMaxWidth(),
                    color = ExtendedTheme.colors.textPrimary,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge
                )

                Text(
                    text = price,
                    color = ExtendedTheme.colors.textPrice,
                    fontWeight = FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 lets the brand section take whatever width the savings badge
                    // leaves, so a long brand name is ellipsized instead of pushing the badge out.
                    Row(
                        modifier = Modifier.weight(1.0f),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The logo and its 4dp gap appear only for a non-null, non-empty URL;
                        // otherwise the brand name starts at the left edge.
                        if (!brandLogoUrl.isNullOrEmpty()) {
                            AsyncImage(
                                Modifier,
                                ImageSizeConfiguration.Fixed(24.dp),
                                CircleShape,
                                brandLogoUrl,
                                Color(0L),
                                ExtendedTheme.colors.border
                            )
                            Spacer(Modifier.width(4.dp))
                        }
                        Text(
                            text = brandName,
                            color = ExtendedTheme.colors.textSecondary,
                            fontWeight = FontWeight.Normal,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The savings badge and its 8dp gap are shown only when the entry has extra
                    // savings.
                    if (showSavings) {
                        Spacer(Modifier.width(8.dp))
                        // The badge background uses the savings color at 40% opacity behind a
                        // small rounded shape.
                        Box(
                            modifier = Modifier.background(
                                color = ExtendedTheme.colors.savingsBackground.copy(alpha = 0.4f),
                                shape = RoundedCornerShape(2.dp)
                            )
                        ) {
                            Text(
                                stringResource(R.string.alternate_unlock_savings),
                                modifier = Modifier.padding(horizontal = 4.dp),
                                color = ExtendedTheme.colors.textSecondary,
                                fontWeight = FontWeight.Normal,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Centered placeholder shown when there are no alternate products: an image, a title and a
 * supporting line, spaced by fixed gaps.
 */
@Composable
private fun AlternateProductsEmptyContent() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(64.dp))
        // Unspecified tint keeps the drawable's own colors, and the null content description marks
        // the image as decorative for accessibility services.
        Icon(
            painter = painterResource(id = R.drawable.alternate_products_empty_image),
            contentDescription = null,
            tint = Color.Unspecified
        )
        Spacer(Modifier.height(30.dp))
        // The explicit 18sp size and 25sp line height override those from the bodyLarge style,
        // while the style still supplies its other settings.
        Text(
            text = stringResource(id = R.string.alternate_empty_title),
            modifier = Modifier.fillMaxWidth(),
            color = ExtendedTheme.colors.textPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 25.sp,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = stringResource(id = R.string.alternate_empty_supporting_text),
            modifier = Modifier.fillMaxWidth(),
            color = ExtendedTheme.colors.textPrimary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
