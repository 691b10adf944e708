/*
 * Creates components for a container, choosing the recipe by type: 0 builds a HeartBeatController,
 * 1 delegates to FirebaseInstallationsRegistrar, and any other value builds a
 * DefaultUserAgentPublisher. The three shared constants are the only instances created here.
 */
package app.heartbeat;

import android.content.Context;

import b3.ComponentContainer;
import b3.ComponentCreator;
import b3.RestrictedComponentContainer;

import c4.DefaultUserAgentPublisher;
import c4.GlobalLibraryVersionRegistrar;
import c4.LibraryVersion;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.util.Set;

public final class ComponentFactory implements ComponentCreator {
  public static final ComponentFactory HEARTBEAT_FACTORY =  new ComponentFactory(0);
  public static final ComponentFactory INSTANCE =  new ComponentFactory(1);
  public static final ComponentFactory LIBRARY_VERSION_FACTORY =  new ComponentFactory(2);

  public final int type;

  @Override
  public final Object create(ComponentContainer container) {
    switch (type) {
      case 0: {
        RestrictedComponentContainer restricted = (RestrictedComponentContainer) container;
        // The controller gets the Context and the full set of registered HeartBeatConsumer
        // components from the container.
        final Context application = restricted.get(Context.class);
        final Set<HeartBeatConsumer> set = restricted.setOf(HeartBeatConsumer.class);
        HeartBeatController controller = new HeartBeatController(application, set);
        return controller;
      }
      case 1:
        return FirebaseInstallationsRegistrar.a(container);
      // Any type other than 0 or 1 reaches this branch.
      default: {
        final Set<LibraryVersion> clazz = ((RestrictedComponentContainer) container).setOf(LibraryVersion.class);
        GlobalLibraryVersionRegistrar registrar = GlobalLibraryVersionRegistrar.INSTANCE;
        // Double-checked creation: the registrar is created once under the class lock and then
        // reused by later calls.
        if (registrar == null) {
          synchronized (GlobalLibraryVersionRegistrar.class) {
            registrar = GlobalLibraryVersionRegistrar.INSTANCE;
            if (registrar == null) {
              registrar = new GlobalLibraryVersionRegistrar(0);
              GlobalLibraryVersionRegistrar.INSTANCE = registrar;
            }
          }
        }
        return new DefaultUserAgentPublisher(clazz, registrar);
      }
    }
  }

  public ComponentFactory(int type) {
    this.type = type;
  }
}
