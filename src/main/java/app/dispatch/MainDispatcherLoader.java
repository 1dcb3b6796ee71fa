package app.dispatch;

import ia.b2_2;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import app.dispatch.i0_2;
import app.dispatch.l_2;
import app.dispatch.v_2;

/**
 * Loads the main dispatcher once, while the class initializes, and keeps it in mainDispatcher for
 * every caller.
 */
public final class MainDispatcherLoader {
   private static final boolean useFastPath;

   public static final MainDispatcherLoader INSTANCE = new MainDispatcherLoader();

   public static final b2_2 mainDispatcher;

   private MainDispatcherLoader() {}

   static {
      // The fast service loader path is disabled; the system property is still read.
      useFastPath = false;
      i0_2.f("kotlinx.coroutines.fast.service.loader", true);
      // INSTANCE is set by its field declaration, which runs before this block, so it is not null
      // here.
      mainDispatcher = INSTANCE.loadMainDispatcher();
   }

   private final b2_2 loadMainDispatcher() {
      b2_2 dispatcher;
      try {
         List factories;
         if (useFastPath) {
            factories = l_2.a.c();
         } else {
            // Factories are found through ServiceLoader, using the class loader of v_2 itself.
            factories = fa.j_2.p(fa.j_2.c(ServiceLoader.load(v_2.class, v_2.class.getClassLoader()).iterator()));
         }

         // Pick the factory with the highest priority
         Iterator iterator = factories.iterator();
         Object best;
         if (!iterator.hasNext()) {
            best = null;
         } else {
            best = iterator.next();
            if (iterator.hasNext()) {
               int maxPriority = ((v_2) best).c();

               do {
                  Object candidate = iterator.next();
                  int priority = ((v_2) candidate).c();
                  // Strict comparison: on equal priority the earlier factory is kept. An empty
                  // list leaves best null.
                  if (maxPriority < priority) {
                     best = candidate;
                     maxPriority = priority;
                  }
               } while(iterator.hasNext());
            }
         }

         v_2 factory = (v_2) best;
         if (factory != null) {
            // A null result falls through to the missing-dispatcher path below.
            dispatcher = DispatcherFallbacks.tryCreateDispatcher(factory, factories);
            if (dispatcher != null) {
               return dispatcher;
            }
         }

         dispatcher = DispatcherFallbacks.missingDispatcher(null, null);
      } catch (Throwable e) {
         dispatcher = DispatcherFallbacks.missingDispatcher(e, null);
      }

      return dispatcher;
   }
}
