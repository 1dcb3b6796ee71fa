/*
 * Base activity that registers itself with the app-wide EventBus taken from the DI container.
 * registerListener and unregisterListener act at once and clear their pending flag. onCreate and
 * onDestroy perform a deferred registration or unregistration only when the matching flag is true,
 * after the super call.
 */
package app.contactdetail;

import app.callforward.ActivityResultListener;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import events.EventBus;
import ru.bralelix.rtuclient.App;

public abstract class BaseActivity extends AppCompatActivity implements
    ActivityResultListener {

  private final EventBus listenerRegistry = App.Companion.getDiContainer().getEventBus();
  private boolean registerPending = false;
  private boolean unregisterPending = false;

  protected final void registerListener() {
    listenerRegistry.register(this);
    registerPending = false;
  }

  protected final void unregisterListener() {
    listenerRegistry.unregister(this);
    unregisterPending = false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (registerPending) {
      registerPending = false;
      registerListener();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (unregisterPending) {
      unregisterPending = false;
      unregisterListener();
    }
  }

  @Override
  public void onActivityResult2(int requestCode, Intent intent) {

  }
}
