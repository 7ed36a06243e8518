/*
 * Composable lambda that draws a map from a list of entries and a marker map. Kind 0 calls
 * ComposeSupport.OsmMapWithMarkers, and any other kind calls OsmMapContent.
 */
package app.friends;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.util.ComposeSupport;

public final class MapEntryRenderer implements Function2 {
   public final int kind;
   public final ArrayList entries;
   public final Map markers;

   public MapEntryRenderer(ArrayList entries, Map markers, int changed, int kind) {
      this.kind = kind;
      this.entries = entries;
      this.markers = markers;
   }

   @Override
   public final Object invoke(Object composerArg, Object changed) {
      Composer composer = (Composer)composerArg;
      switch(kind) {
      case 0: {
         // The flags come from updateChangedFlags(49) rather than from the changed argument, and
         // both branches compute them the same way.
         int flags = RecomposeScopeImplKt.updateChangedFlags(49);
         ComposeSupport.OsmMapWithMarkers(this.entries, this.markers, composer, flags);
         break;
      }
      default: {
         int flags = RecomposeScopeImplKt.updateChangedFlags(49);
         ComposeSupport.OsmMapContent(this.entries, this.markers, composer, flags);
      }
      }

      return Unit.INSTANCE;
   }
}
