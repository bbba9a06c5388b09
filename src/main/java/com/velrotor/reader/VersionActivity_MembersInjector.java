/*
 * Provides a VersionActivity with a ViewModelFactory, AppResources, AppPrefs, an AudioPlayerHelper
 * and an AudioRepository. Construction stores one javax.inject provider per dependency and
 * resolves nothing. injectMembers then takes a value from each provider in turn and passes it,
 * with the activity, to the static method of BaseKtActivity_MembersInjector for that dependency.
 */
package com.velrotor.reader;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VersionActivity_MembersInjector implements MembersInjector<VersionActivity> {
  /**
   * Because providers are kept, dependency objects are obtained only when injectMembers runs.
   * Whether each get() creates a new object or reuses one is set by the binding's scope.
   */
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public VersionActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  /**
   * Creates the injector the same way as the constructor and returns it as a MembersInjector.
   */
  public static MembersInjector<VersionActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    return new VersionActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, appPrefsProvider, audioPlayerHelperProvider, audioRepositoryProvider);
  }

  @Override
  public void injectMembers(VersionActivity instance) {
    // All five get() calls happen on every injection, in this fixed order. An exception from one
    // provider skips the remaining injections, and a null provider throws a NullPointerException
    // here.
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAppPrefs(instance, appPrefsProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
  }
}
