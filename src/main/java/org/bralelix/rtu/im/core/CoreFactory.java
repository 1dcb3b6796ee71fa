/*
 * create returns a bare CoreImpl; createWrapped wraps a fresh one in DispatchingCore (code 2), and
 * any other code gives CoreImpl.
 */
package org.bralelix.rtu.im.core;

public abstract class CoreFactory {
  public static Core createWrapped(){
    return createCore(2);
  }

  public static Core create() {
      return createCore(0);
  }

  private static Core createCore(int factory) {
    switch(factory) {
      case 2: {
        return new DispatchingCore(create());
      }
      default:
        return new CoreImpl();
    }
  }
}
