package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public abstract class ListUtils extends IterableBase {
   public static final List toList(Sequence sequence) {
      ArrayList items = new ArrayList();
      for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
         Object element = iterator.next();
         items.add(element);
      }
      List result = items;
      // An empty result returns the shared empty list instead of the new list, and a single element is wrapped
      // in Collections.singletonList, which cannot be modified.
      switch(result.size()) {
      case 0:
         return Collections.emptyList();
      case 1:
         result = Collections.singletonList(result.get(0));
         Intrinsics.checkNotNullExpressionValue(result, "singletonList(element)");
         break;
      }

      return result;
   }
}
