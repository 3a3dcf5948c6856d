/*
 * Builds the floating button's content: one of ten message and call-to-action string pairs, picked
 * at random, plus a sample that hosts it. The content lambda gets its modifier, stick edge and
 * padding from its caller. It stacks the message, a small gap and the call to action in a column,
 * centred vertically at the box's start. The stick edge alone decides which side the arrow sits on
 * and how the call-to-action line aligns. The sample passes the lambda to FabWithShrinkingContent
 * with FabConstants.fabSize as the height and ignores the shrink-finished callback.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent

import kotlin.random.Random

/**
 * AutoApply FAB content — a randomly picked message with its call to action.
 * The message is cut with an ellipsis; the call to action is semi-bold and
 * points toward the edge the FAB sticks to.
 */
internal val autoApplyMessageLambda: @Composable BoxScope.(modifier: Modifier, fabStickEdge: FabStickEdge, paddingValues: PaddingValues) -> Unit = { modifier, fabStickEdge, paddingValues ->

    val messages = listOf(
        stringResource(R.string.fab_auto_apply_message1) to stringResource(R.string.fab_auto_apply_cta1),
        stringResource(R.string.fab_auto_apply_message2) to stringResource(R.string.fab_auto_apply_cta2),
        stringResource(R.string.fab_auto_apply_message3) to stringResource(R.string.fab_auto_apply_cta3),
        stringResource(R.string.fab_auto_apply_message4) to stringResource(R.string.fab_auto_apply_cta4),
        stringResource(R.string.fab_auto_apply_message5) to stringResource(R.string.fab_auto_apply_cta5),
        stringResource(R.string.fab_auto_apply_message6) to stringResource(R.string.fab_auto_apply_cta6),
        stringResource(R.string.fab_auto_apply_message7) to stringResource(R.string.fab_auto_apply_cta7),
        stringResource(R.string.fab_auto_apply_message8) to stringResource(R.string.fab_auto_apply_cta8),
        stringResource(R.string.fab_auto_apply_message9) to stringResource(R.string.fab_auto_apply_cta9),
        stringResource(R.string.fab_auto_apply_message10) to stringResource(R.string.fab_auto_apply_cta10)
    )
    // Chosen once, so recompositions while dragging or animating keep the same text.
    val (mainText, their) = remember { messages.random(Random) }

    Column(
        modifier = modifier
            .align(Alignment.CenterStart)
            .fillMaxHeight()
            .padding(paddingValues),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Capped at two lines with an ellipsis, so a long translated message cannot grow taller
        // than that inside the column; shorter messages take one line.
        Text(
            text = mainText,
            color = ExtendedTheme.colors.onFab,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            fontSize = 15.sp
        )

        // A fixed 2 dp gap keeps the message and the call to action from touching.
        Spacer(Modifier.height(2.dp))

        // fillMaxWidth gives textAlign room to push this line to either side; at its natural width
        // the alignment below would show no visible effect.
        Text(
            text = when (fabStickEdge) {
                // For Start, the left arrow comes first, then a space, then `their`, so the arrow
                // points toward the edge the button sticks to.
                FabStickEdge.Start -> "${stringResource(R.string.arrow_left)} $their"
                // For End, `their` comes first, then a space and the right arrow, mirroring the
                // Start case.
                FabStickEdge.End -> "$their ${stringResource(R.string.arrow_right)}"
            },
            modifier = Modifier.fillMaxWidth(),
            color = ExtendedTheme.colors.onFab,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            fontSize = 15.sp,
            textAlign = when (fabStickEdge) {
                // Used as an expression, this when must cover every FabStickEdge value, so any new
                // value needs a branch here and in the text when above.
                FabStickEdge.Start -> TextAlign.Start
                // End alignment keeps the line flush with the right side, next to the edge its
                // arrow points to.
                FabStickEdge.End -> TextAlign.End
            }
        )
    }
}

/**
 * Sample FAB showing the auto-apply content.
 */
internal val fabAutoApplyPreviewLambda: @Composable () -> Unit = {
    val (contentSize, content) = FabConstants.fabSize to autoApplyMessageLambda
    FabWithShrinkingContent(
        height = contentSize,
        fabDisplayContent = content,
        onShrinkingFinished = {}
    )
}
