/*
 * Fills the injectable fields of a UniverseActivity for Dagger. The constructor, or the create
 * method, stores fourteen providers. injectMembers then asks each provider for a value and writes
 * it into the activity. The first nine values go to inherited fields through
 * BaseKtActivity_MembersInjector, and the last five go through the static inject methods of this
 * class. KioskRepository, Navigator and AuthenticateManager each have two separate providers, one
 * for the base-class setter and one for this class's setter, so the two calls may yield different
 * objects.
 */
package dk.velrotor.news_modules;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.BaseKtActivity_MembersInjector;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.authenticate.AuthenticateApi;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.modules.factory.TabBarItemFactory;
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.UserPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UniverseActivity_MembersInjector implements MembersInjector<UniverseActivity> {
  private final Provider<OpenCatalogHelper> openCatalogHelperProvider;

  private final Provider<AppResources> appResourcesProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  private final Provider<AudioPlayerHelper> audioPlayerHelperProvider;

  private final Provider<AudioRepository> audioRepositoryProvider;

  private final Provider<AuthenticateManager> authenticateManagerProvider;

  private final Provider<KioskRepository> kioskRepositoryProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<UserPreferences> userPrefsProvider;

  private final Provider<TabBarItemFactory> tabbarItemFactoryProvider;

  // This is the second KioskRepository provider. It feeds injectKioskRepository of this class,
  // while kioskRepositoryProvider feeds the base-class setter.
  private final Provider<KioskRepository> kioskRepositoryProvider2;

  // This is the second Navigator provider, consumed only by this class's injectNavigator.
  private final Provider<Navigator> navigatorProvider2;

  private final Provider<AuthenticateApi> authenticateApiProvider;

  // This is the second AuthenticateManager provider, consumed only by this class's
  // injectAuthenticateManager.
  private final Provider<AuthenticateManager> authenticateManagerProvider2;

  // Parameters are matched by position, and several share a type. Swapping kioskRepositoryProvider
  // with kioskRepositoryProvider2, or another same-typed pair, would still compile but would route
  // values to the wrong setter.
  public UniverseActivity_MembersInjector(Provider<OpenCatalogHelper> openCatalogHelperProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider,
      Provider<TabBarItemFactory> tabbarItemFactoryProvider,
      Provider<KioskRepository> kioskRepositoryProvider2, Provider<Navigator> navigatorProvider2,
      Provider<AuthenticateApi> authenticateApiProvider,
      Provider<AuthenticateManager> authenticateManagerProvider2) {
    this.openCatalogHelperProvider = openCatalogHelperProvider;
    this.appResourcesProvider = appResourcesProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.audioPlayerHelperProvider = audioPlayerHelperProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
    this.authenticateManagerProvider = authenticateManagerProvider;
    this.kioskRepositoryProvider = kioskRepositoryProvider;
    this.navigatorProvider = navigatorProvider;
    this.userPrefsProvider = userPrefsProvider;
    this.tabbarItemFactoryProvider = tabbarItemFactoryProvider;
    this.kioskRepositoryProvider2 = kioskRepositoryProvider2;
    this.navigatorProvider2 = navigatorProvider2;
    this.authenticateApiProvider = authenticateApiProvider;
    this.authenticateManagerProvider2 = authenticateManagerProvider2;
  }

  public static MembersInjector<UniverseActivity> create(
      Provider<OpenCatalogHelper> openCatalogHelperProvider,
      Provider<AppResources> appResourcesProvider, Provider<AppPrefs> appPrefsProvider,
      Provider<AudioPlayerHelper> audioPlayerHelperProvider,
      Provider<AudioRepository> audioRepositoryProvider,
      Provider<AuthenticateManager> authenticateManagerProvider,
      Provider<KioskRepository> kioskRepositoryProvider, Provider<Navigator> navigatorProvider,
      Provider<UserPreferences> userPrefsProvider,
      Provider<TabBarItemFactory> tabbarItemFactoryProvider,
      Provider<KioskRepository> kioskRepositoryProvider2, Provider<Navigator> navigatorProvider2,
      Provider<AuthenticateApi> authenticateApiProvider,
      Provider<AuthenticateManager> authenticateManagerProvider2) {
    // The arguments are passed in the constructor's order unchanged, so callers of create must
    // follow that same order.
    return new UniverseActivity_MembersInjector(openCatalogHelperProvider, appResourcesProvider, appPrefsProvider, audioPlayerHelperProvider, audioRepositoryProvider, authenticateManagerProvider, kioskRepositoryProvider, navigatorProvider, userPrefsProvider, tabbarItemFactoryProvider, kioskRepositoryProvider2, navigatorProvider2, authenticateApiProvider, authenticateManagerProvider2);
  }

  @Override
  public void injectMembers(UniverseActivity instance) {
    // The base-class setters run before this class's own. Names repeat for kioskRepository,
    // navigator and authenticateManager. Because the later writes come from the second providers,
    // a read of those names through a UniverseActivity reference sees the second providers'
    // values.
    BaseKtActivity_MembersInjector.injectOpenCatalogHelper(instance, openCatalogHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAppResources(instance, appResourcesProvider.get());
    BaseKtActivity_MembersInjector.injectAppPrefs(instance, appPrefsProvider.get());
    BaseKtActivity_MembersInjector.injectAudioPlayerHelper(instance, audioPlayerHelperProvider.get());
    BaseKtActivity_MembersInjector.injectAudioRepository(instance, audioRepositoryProvider.get());
    BaseKtActivity_MembersInjector.injectAuthenticateManager(instance, authenticateManagerProvider.get());
    BaseKtActivity_MembersInjector.injectKioskRepository(instance, kioskRepositoryProvider.get());
    BaseKtActivity_MembersInjector.injectNavigator(instance, navigatorProvider.get());
    BaseKtActivity_MembersInjector.injectUserPrefs(instance, userPrefsProvider.get());
    injectTabbarItemFactory(instance, tabbarItemFactoryProvider.get());
    injectKioskRepository(instance, kioskRepositoryProvider2.get());
    injectNavigator(instance, navigatorProvider2.get());
    injectAuthenticateApi(instance, authenticateApiProvider.get());
    injectAuthenticateManager(instance, authenticateManagerProvider2.get());
  }

  // The method is public static, so it can set the field without an injector instance. Because it
  // assigns directly, the field cannot be private.
  public static void injectTabbarItemFactory(UniverseActivity instance,
      TabBarItemFactory tabbarItemFactory) {
    instance.tabbarItemFactory = tabbarItemFactory;
  }

  // The field is accessed through the UniverseActivity type, so it binds to the kioskRepository
  // visible from that class. This is the second KioskRepository write made by injectMembers.
  public static void injectKioskRepository(UniverseActivity instance,
      KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }

  // This binds to the navigator visible from UniverseActivity. It runs after the base-class
  // navigator setter.
  public static void injectNavigator(UniverseActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectAuthenticateApi(UniverseActivity instance,
      AuthenticateApi authenticateApi) {
    instance.authenticateApi = authenticateApi;
  }

  // This binds to the authenticateManager visible from UniverseActivity and is the last assignment
  // injectMembers makes. A null from the provider would be stored as is, because no check is made.
  public static void injectAuthenticateManager(UniverseActivity instance,
      AuthenticateManager authenticateManager) {
    instance.authenticateManager = authenticateManager;
  }
}
