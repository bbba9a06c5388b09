/*
 * Fills an ImageGalleryActivity with five dependencies: a ViewModelFactory, AppResources,
 * AppPrefs, an AudioPlayerHelper and an AudioRepository. The constructor or create stores one
 * javax.inject provider for each. When injectMembers is called, it asks each provider for a value
 * and passes that value, with the activity, to the corresponding static method of
 * BaseKtActivity_MembersInjector.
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

public final class ImageGalleryActivity_MembersInjector implements MembersInjector<ImageGalleryActivity> {
  /**
   * Providers are stored rather than values, so building this injector creates none of the
   * dependencies. Each get() returns a new or a shared object according to the binding's scope.
   */
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  public ImageGalleryActivity_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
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
   * Equivalent to the constructor; the return type is the MembersInjector interface.
   */
  public static MembersInjector<ImageGalleryActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider) {
    return new ImageGalleryActivity_MembersInjector(viewModelFactoryProvider, appResourcesProvider, appPrefsProvider, audioPlayerHelperProvider, audioRepositoryProvider);
  }

  @Override
  public void injectMembers(ImageGalleryActivity instance) {
    // Values are requested one by one in this order, each time injectMembers runs. If a provider
    // throws, the remaining dependencies are not passed on. A null provider fails here with a
    // NullPointerException.
    BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAppPrefs(instance, appPrefsProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
  }
}
