/*
 * Injects the five shared dependencies that a PodcastOverviewActivity's base activity expects, as
 * a Dagger MembersInjector. The constructor, or the static create factory, stores one Provider per
 * dependency. Later, injectMembers pulls one value from each provider and hands it, together with
 * the instance, to the matching static inject method of BaseKtActivity_MembersInjector. The only
 * state kept between calls is the five providers.
 */
package com.velrotor.reader.audio.universe.overview;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PodcastOverviewActivity_MembersInjector implements MembersInjector<PodcastOverviewActivity> {
    /**
     * Providers are held rather than values, so each injectMembers call asks them afresh; whether
     * that yields a new or a shared object depends on how each binding is scoped.
     */
    private final Provider<ViewModelFactory> viewModelFactory;

    private final Provider<AppResources> appResources;

    private final Provider<AppPrefs> appPrefs;

    private final Provider<AudioPlayerHelper> audioPlayerHelper;

    private final Provider<AudioRepository> audioRepository;

    public PodcastOverviewActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactory,
            Provider<AppResources> appResources, Provider<AppPrefs> appPrefs,
            Provider<AudioPlayerHelper> audioPlayerHelper,
            Provider<AudioRepository> audioRepository) {
        this.viewModelFactory = viewModelFactory;
        this.appResources = appResources;
        this.appPrefs = appPrefs;
        this.audioPlayerHelper = audioPlayerHelper;
        this.audioRepository = audioRepository;
    }

    public static MembersInjector<PodcastOverviewActivity> create(
            Provider<ViewModelFactory> viewModelFactory, Provider<AppResources> appResources,
            Provider<AppPrefs> appPrefs, Provider<AudioPlayerHelper> audioPlayerHelper,
            Provider<AudioRepository> audioRepository) {
        return new PodcastOverviewActivity_MembersInjector(viewModelFactory, appResources, appPrefs, audioPlayerHelper, audioRepository);
    }

    /**
     * Must run on an already constructed activity before it touches any of these members; the five
     * calls run in a fixed order, and an exception from one provider's get stops the calls after
     * it.
     */
    @Override
    public void injectMembers(PodcastOverviewActivity instance) {
        BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
        BaseKtActivity_MembersInjector.injectAppResources(instance, appResources.get());
        BaseKtActivity_MembersInjector.injectAppPrefs(instance, appPrefs.get());
        BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelper.get());
        BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepository.get());
    }
}
