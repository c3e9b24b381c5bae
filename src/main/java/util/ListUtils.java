package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ListUtils extends IterableBase {
   public static final List toList(ElementSequence sequence) {
      ArrayList items = new ArrayList();
      for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
         Object element = iterator.next();
         items.add(element);
      }
      List result = items;
      // An empty result returns n2.c_2.a instead of the new list, and a single element is wrapped
      // in Collections.singletonList, which cannot be modified.
      switch(result.size()) {
      case 0:
         return n2.c_2.a;
      case 1:
         result = Collections.singletonList(result.get(0));
         t2.b_2.n(result, "singletonList(element)");
         break;
      }

      return result;
   }
}
