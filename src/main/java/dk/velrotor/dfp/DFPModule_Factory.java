/*
 * Builds DFPModule instances for Dagger. The two providers are stored at construction, and each
 * get() pulls a Context and a KioskRepository from them and hands both to the DFPModule
 * constructor through newInstance. The static create and newInstance methods let callers build the
 * factory, or a module directly, without going through get().
 */
package dk.velrotor.dfp;

import android.content.Context;

import com.velrotor.reader.base.network.repository.KioskRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DFPModule_Factory implements Factory<DFPModule> {
  private final Provider<Context> applicationProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  public DFPModule_Factory(Provider<Context> applicationProvider,
      Provider<KioskRepository> kioskRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
  }

  @Override
  public DFPModule get() {
    // The providers are queried on every call and nothing is cached here, so whether repeated
    // calls share a Context or repository depends only on the providers' own scoping.
    return newInstance(applicationProvider.get(), kioskRepositoryProvider.get());
  }

  public static DFPModule_Factory create(Provider<Context> applicationProvider,
      Provider<KioskRepository> kioskRepositoryProvider) {
    return new DFPModule_Factory(applicationProvider, kioskRepositoryProvider);
  }

  public static DFPModule newInstance(Context application, KioskRepository kioskRepository) {
    return new DFPModule(application, kioskRepository);
  }
}
