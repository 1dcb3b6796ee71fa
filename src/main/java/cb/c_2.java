package cb;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;

/**
 * This variant exists only when f is true; otherwise a_2.a() returns null instead of an instance.
 */
public final class c_2 extends m_2 {
   public static final c_2.a_2 e = new c_2.a_2(null);
   // Only available on Android with API level 29 or higher
   private static final boolean f = m_2.a.h() && Build.VERSION.SDK_INT >= 29;
   private final List d;

   public c_2() {
      super();
      // listOfNotNull drops null entries, so a factory returning null is skipped. Array order sets
      // the lookup priority used by e and g.
      db.m_2[] adapters = new db.m_2[]{db.c_2.a.a(), new db.l_2(db.h_2.f.d()), new db.l_2(db.k_2.a.a()), new db.l_2(db.i_2.a.a())};
      Iterable candidates = CollectionsKt.listOfNotNull(adapters);
      List supportedAdapters = new ArrayList();
      Iterator iterator = candidates.iterator();

      // Keep only the adapters that are supported
      while(iterator.hasNext()) {
         Object element = iterator.next();
         db.m_2 adapter = (db.m_2)element;
         // Adapters whose c() is false are dropped once, here; d is never rebuilt afterwards.
         if (adapter.c()) {
            supportedAdapters.add(element);
         }
      }

      this.d = supportedAdapters;
   }

   public static final boolean p() {
      return f;
   }

   @Override
   public void e(SSLSocket sslSocket, String hostname, List protocols) {
      app.util3.m_2.f(sslSocket, "sslSocket");
      app.util3.m_2.f(protocols, "protocols");
      Iterator iterator = this.d.iterator();

      // "break skip" restarts the loop with the next adapter. The loop exits only through a
      // return.
      while(true) {
         skip: {
            Object found;
            if (iterator.hasNext()) {
               Object candidate = iterator.next();
               db.m_2 adapter = (db.m_2)candidate;
               if (!adapter.a(sslSocket)) {
                  break skip;
               }

               found = candidate;
            } else {
               found = null;
            }

            db.m_2 match = (db.m_2)found;
            if (match != null) {
               // Only the first adapter whose a(sslSocket) is true is called. With no match the
               // method returns without doing anything.
               match.d(sslSocket, hostname, protocols);
               return;
            }

            return;
         }
      }
   }

   @Override
   public String g(SSLSocket sslSocket) {
      app.util3.m_2.f(sslSocket, "sslSocket");
      Iterator iterator = this.d.iterator();

      while(true) {
         skip: {
            Object found;
            if (iterator.hasNext()) {
               Object candidate = iterator.next();
               db.m_2 adapter = (db.m_2)candidate;
               if (!adapter.a(sslSocket)) {
                  break skip;
               }

               found = candidate;
            } else {
               found = null;
            }

            db.m_2 match = (db.m_2)found;
            // Returns null when no adapter accepts the socket.
            return match != null ? match.b(sslSocket) : null;
         }
      }
   }

   @Override
   public boolean i(String hostname) {
      app.util3.m_2.f(hostname, "hostname");
      // Cleartext permission is decided per hostname by the platform's network security policy.
      NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
      return policy.isCleartextTrafficPermitted(hostname);
   }

   @Override
   public fb.c_2 c(X509TrustManager trustManager) {
      app.util3.m_2.f(trustManager, "trustManager");
      fb.c_2 cleaner = db.d_2.d.a(trustManager);
      // Falls back to the superclass result whenever db.d_2.d.a returns null.
      return cleaner == null ? super.c(trustManager) : cleaner;
   }

   public static final class a_2 {
      private a_2() {
      }

      public final boolean b() {
         return c_2.p();
      }

      public final m_2 a() {
         return this.b() ? new c_2() : null;
      }

      /**
       * The marker is ignored; this only forwards to the private constructor.
       */
      public a_2(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
