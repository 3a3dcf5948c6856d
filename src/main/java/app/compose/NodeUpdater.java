/*
 * Writes the measure policy and resolved composition locals into composers through the companion's
 * setters, then hands back the composite-key-hash setter unapplied, so the caller must apply it.
 */
package app.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode$Companion;

import kotlin.jvm.functions.Function2;

public abstract class NodeUpdater {
   public static Function2 applyNodeUpdates(ComposeUiNode$Companion companion, Composer composer, MeasurePolicy measurePolicy, Composer compositeKeyHash, CompositionLocalMap localMap) {
      Updater.set_impl(composer, measurePolicy, companion.getSetMeasurePolicy());
      // The locals go to the second Composer argument, not the first.
      Updater.set_impl(compositeKeyHash, localMap, companion.getSetResolvedCompositionLocals());
      return companion.getSetCompositeKeyHash();
   }
}
