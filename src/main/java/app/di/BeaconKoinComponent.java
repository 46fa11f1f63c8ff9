/*
 * Gives every implementer a default getKoin that uses the KoinApplication held by
 * KoinModules.KoinStarter instead of a global Koin. It throws IllegalStateException if that
 * application, or its Koin, is null, so KoinStarter must be started before any injection.
 */
package app.di;

import org.koin.core.Koin;
import org.koin.core.KoinApplication;
import org.koin.core.component.KoinComponent;

public interface BeaconKoinComponent extends KoinComponent {
  @Override
  default Koin getKoin() {
    return KoinAccess.getKoin(this);
  }

  abstract class KoinAccess {

    public static Koin getKoin(BeaconKoinComponent component) {
      KoinApplication app = KoinModules.KoinStarter.getKoinApplication();
      Koin koin;

      if (app != null && (koin = app.getKoin()) != null) {
        return koin;
      }

      throw new IllegalStateException("Beacon SDK Koin scope null. Ensure KoinModules.KoinStarter.start() is called before injecting into BeaconKoinComponents");
    }
  }
}
