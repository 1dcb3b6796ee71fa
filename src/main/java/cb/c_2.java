/*
 * OkHttp Platform for Android that sends TLS socket setup to the first supported SocketAdapter
 * able to handle each socket. The constructor builds the adapter list once, in priority order, and
 * keeps only adapters that report support. configureTlsExtensions and getSelectedProtocol then
 * scan that list for the first adapter whose matchesSocket accepts the socket. Cleartext checks go
 * to Android's NetworkSecurityPolicy, and certificate chain cleaning prefers the Android cleaner.
 * The nested a_2 helper builds an instance only when the flag f is set and otherwise returns null.
 */
package cb;

import kotlin.jvm.internal.Intrinsics;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class c_2 extends Platform {
   /**
    * Shared helper instance; its a() checks f before constructing a c_2.
    */
   public static final c_2.a_2 e = new c_2.a_2(null);
   // Only available on Android with API level 29 or higher
   private static final boolean f = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
   /**
    * Supported adapters in priority order; set once in the constructor and only read afterwards.
    */
   private final List d;

   public c_2() {
      super();
      // listOfNotNull drops null entries, so a factory returning null is skipped. Array order sets
      // the lookup priority used by configureTlsExtensions and getSelectedProtocol.
      SocketAdapter[] adapters = new SocketAdapter[]{Android10SocketAdapter.Companion.buildIfSupported(), new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())};
      // The three DeferredSocketAdapter entries are never null, so only the Android10 entry can be
      // dropped here.
      Iterable candidates = CollectionsKt.listOfNotNull(adapters);
      List supportedAdapters = new ArrayList();
      Iterator iterator = candidates.iterator();

      // Keep only the adapters that are supported
      while(iterator.hasNext()) {
         Object element = iterator.next();
         SocketAdapter adapter = (SocketAdapter)element;
         // Adapters whose isSupported() is false are dropped once, here; d is never rebuilt afterwards.
         if (adapter.isSupported()) {
            supportedAdapters.add(element);
         }
      }

      this.d = supportedAdapters;
   }

   /**
    * Static read of f, used by a_2.b().
    */
   public static final boolean p() {
      return f;
   }

   @Override
   public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
      Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
      Intrinsics.checkNotNullParameter(protocols, "protocols");
      Iterator iterator = this.d.iterator();

      // Each pass either returns or, through break skip, moves to the next adapter, so the loop
      // ends at a match or when the iterator runs out.
      while(true) {
         skip: {
            Object found;
            if (iterator.hasNext()) {
               Object candidate = iterator.next();
               SocketAdapter adapter = (SocketAdapter)candidate;
               if (!adapter.matchesSocket(sslSocket)) {
                  break skip;
               }

               found = candidate;
            } else {
               found = null;
            }

            // found is null only when every adapter was checked without a match.
            SocketAdapter match = (SocketAdapter)found;
            if (match != null) {
               // Only the first adapter whose matchesSocket(sslSocket) is true is called. With no match the
               // method returns without doing anything.
               match.configureTlsExtensions(sslSocket, hostname, protocols);
               return;
            }

            return;
         }
      }
   }

   @Override
   public String getSelectedProtocol(SSLSocket sslSocket) {
      Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
      // Same first-match scan over d as in configureTlsExtensions.
      Iterator iterator = this.d.iterator();

      while(true) {
         skip: {
            Object found;
            if (iterator.hasNext()) {
               Object candidate = iterator.next();
               SocketAdapter adapter = (SocketAdapter)candidate;
               if (!adapter.matchesSocket(sslSocket)) {
                  break skip;
               }

               found = candidate;
            } else {
               found = null;
            }

            SocketAdapter match = (SocketAdapter)found;
            // Returns null when no adapter matches the socket; otherwise whatever the matched
            // adapter reports.
            return match != null ? match.getSelectedProtocol(sslSocket) : null;
         }
      }
   }

   @Override
   public boolean isCleartextTrafficPermitted(String hostname) {
      Intrinsics.checkNotNullParameter(hostname, "hostname");
      // The answer rests entirely on the app's Android network security policy for this hostname.
      NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
      return policy.isCleartextTrafficPermitted(hostname);
   }

   @Override
   public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
      Intrinsics.checkNotNullParameter(trustManager, "trustManager");
      CertificateChainCleaner cleaner = AndroidCertificateChainCleaner.Companion.buildIfSupported(trustManager);
      // Falls back to the superclass result whenever buildIfSupported returns null.
      return cleaner == null ? super.buildCertificateChainCleaner(trustManager) : cleaner;
   }

   /**
    * Holds no state; b() and a() only read the static flag.
    */
   public static final class a_2 {
      private a_2() {
      }

      public final boolean b() {
         return c_2.p();
      }

      /**
       * Returns null rather than throwing when f is false, so callers must check the result.
       */
      public final Platform a() {
         return this.b() ? new c_2() : null;
      }

      /**
       * Public constructor that takes an unused marker and only forwards to the private
       * constructor; it is the one used to create e.
       */
      public a_2(kotlin.jvm.internal.DefaultConstructorMarker marker) {
         this();
      }
   }
}
