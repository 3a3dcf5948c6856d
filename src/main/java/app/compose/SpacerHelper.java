/*
 * Emits a Spacer whose height is the given dp value.
 */
package app.compose;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.unit.Dp;

public abstract class SpacerHelper {
   public static void addSpacer(float dp, Modifier$Companion modifier, Composer composer, int i) {
      // The float becomes a Dp before the height modifier is built, and i goes unchanged to
      // Spacer.
      SpacerKt.Spacer(SizeKt.height_3ABfNKs(modifier, Dp.constructor_impl(dp)), composer, i);
   }
}
