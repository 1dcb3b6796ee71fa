/*
 * Finds the main coroutine dispatcher once, at class initialisation, and publishes it in the
 * static mainDispatcher field. Factories are discovered through ServiceLoader, and the one with
 * the highest load priority is asked to create the dispatcher. Every failure is routed to
 * DispatcherFallbacks, which throws; an exception in the static block then surfaces as
 * ExceptionInInitializerError.
 */
package app.dispatch;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.FastServiceLoader;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.internal.SystemPropsKt;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;


public final class MainDispatcherLoader {
   private static final boolean useFastPath;

   public static final MainDispatcherLoader INSTANCE = new MainDispatcherLoader();

   public static final MainCoroutineDispatcher mainDispatcher;

   private MainDispatcherLoader() {}

   static {
      // The fast service loader path is disabled; the system property is still read.
      useFastPath = false;
      // The result is discarded; useFastPath stays false regardless.
      SystemPropsKt.systemProp("kotlinx.coroutines.fast.service.loader", true);
      // Runs after useFastPath is assigned, since loadMainDispatcher reads it.
      mainDispatcher = INSTANCE.loadMainDispatcher();
   }

   private final MainCoroutineDispatcher loadMainDispatcher() {
      MainCoroutineDispatcher dispatcher;
      try {
         List factories;
         if (useFastPath) {
            factories = FastServiceLoader.INSTANCE.loadMainDispatcherFactory$kotlinx_coroutines_core();
         } else {
            // Factories are found through ServiceLoader, using the class loader of MainDispatcherFactory itself.
            factories = SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));
         }

         // Pick the factory with the highest priority
         Iterator iterator = factories.iterator();
         Object best;
         if (!iterator.hasNext()) {
            best = null;
         } else {
            best = iterator.next();
            if (iterator.hasNext()) {
               int maxPriority = ((MainDispatcherFactory) best).getLoadPriority();

               do {
                  Object candidate = iterator.next();
                  int priority = ((MainDispatcherFactory) candidate).getLoadPriority();
                  // The strict comparison keeps the earlier factory on ties: priorities 0, 100,
                  // 100 select the second.
                  if (maxPriority < priority) {
                     best = candidate;
                     maxPriority = priority;
                  }
               } while(iterator.hasNext());
            }
         }

         MainDispatcherFactory factory = (MainDispatcherFactory) best;
         if (factory != null) {
            dispatcher = DispatcherFallbacks.tryCreateDispatcher(factory, factories);
            if (dispatcher != null) {
               return dispatcher;
            }
         }

         // Reached when no factory was found; this throws IllegalStateException, which the catch
         // below passes back through missingDispatcher and rethrows.
         dispatcher = DispatcherFallbacks.missingDispatcher(null, null);
      } catch (Throwable e) {
         // Also receives exceptions rethrown from tryCreateDispatcher, so the original cause
         // escapes unchanged.
         dispatcher = DispatcherFallbacks.missingDispatcher(e, null);
      }

      return dispatcher;
   }
}
