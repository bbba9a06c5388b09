/*
 * Injects the same five dependencies into an AudioQueueActivity, using the same Dagger
 * MembersInjector shape as the podcast overview screen. The constructor, or create, keeps one
 * Provider each for the view model factory, app resources, preferences, audio player helper and
 * audio repository. Each time injectMembers runs, it resolves every provider once and passes the
 * value to the BaseKtActivity_MembersInjector method that stores that dependency.
 */
package com.velrotor.reader.audio.universe.queue;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioQueueActivity_MembersInjector implements MembersInjector<AudioQueueActivity> {
    /**
     * Kept as providers, not resolved objects, so resolution is deferred until injectMembers runs;
     * scoping of the binding decides whether repeated calls share an instance.
     */
    private final Provider<ViewModelFactory> viewModelFactory;

    private final Provider<AppResources> appResources;

    private final Provider<AppPrefs> appPrefs;

    private final Provider<AudioPlayerHelper> audioPlayerHelper;

    private final Provider<AudioRepository> audioRepository;

    public AudioQueueActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactory,
            Provider<AppResources> appResources, Provider<AppPrefs> appPrefs,
            Provider<AudioPlayerHelper> audioPlayerHelper,
            Provider<AudioRepository> audioRepository) {
        this.viewModelFactory = viewModelFactory;
        this.appResources = appResources;
        this.appPrefs = appPrefs;
        this.audioPlayerHelper = audioPlayerHelper;
        this.audioRepository = audioRepository;
    }

    public static MembersInjector<AudioQueueActivity> create(
            Provider<ViewModelFactory> viewModelFactory, Provider<AppResources> appResources,
            Provider<AppPrefs> appPrefs, Provider<AudioPlayerHelper> audioPlayerHelper,
            Provider<AudioRepository> audioRepository) {
        return new AudioQueueActivity_MembersInjector(viewModelFactory, appResources, appPrefs, audioPlayerHelper, audioRepository);
    }

    /**
     * Call this after the activity exists and before the dependencies are used; order is fixed,
     * and a failing provider leaves the later members unset.
     */
    @Override
    public void injectMembers(AudioQueueActivity instance) {
        BaseKtActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactory.get());
        BaseKtActivity_MembersInjector.injectAppResources(instance, appResources.get());
        BaseKtActivity_MembersInjector.injectAppPrefs(instance, appPrefs.get());
        BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelper.get());
        BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepository.get());
    }
}
