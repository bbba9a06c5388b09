/*
 * Builds the app's TabBarItemFactory for Dagger by handing fifteen tab-item providers to
 * VlTabBarFactoryProvider.provideTabbarFactory. The constructor or create() stores the module and
 * the providers. Each get() then passes them unchanged to the static provideTabbarFactory, which
 * calls the module and rejects a null result. Only Provider handles cross this boundary, so no tab
 * item is built here; the module decides which tabs to resolve and when. Nothing is cached, so
 * every get() asks the module for a new factory.
 */
package dk.velrotor.news_modules.di;

import com.velrotor.reader.base.modules.factory.TabBarItemFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dk.velrotor.news_modules.LiveFeedTabBarItem;
import dk.velrotor.news_modules.tabbar.AppSwitchTabbarItem;
import dk.velrotor.news_modules.tabbar.BookmarksTabbarItem;
import dk.velrotor.news_modules.tabbar.DebugTabbarItem;
import dk.velrotor.news_modules.tabbar.DemoTabbarItem;
import dk.velrotor.news_modules.tabbar.GDPRTabbarItem;
import dk.velrotor.news_modules.tabbar.HelpTabbarItem;
import dk.velrotor.news_modules.tabbar.InfoTabbarItem;
import dk.velrotor.news_modules.tabbar.KioskTabBarItem;
import dk.velrotor.news_modules.tabbar.LoginBuyTabbarItem;
import dk.velrotor.news_modules.tabbar.MyDownloadsTabbarItem;
import dk.velrotor.news_modules.tabbar.PodcastTabbarItem;
import dk.velrotor.news_modules.tabbar.SettingsTabbarItem;
import dk.velrotor.news_modules.tabbar.WebViewTabbarItem;
import dk.velrotor.news_modules.tabbar.YoutubeTabbarItem;

import javax.inject.Provider;

/**
 * Dagger Factory for TabBarItemFactory; holds only final references and has no mutable state.
 */
public final class VlTabBarFactoryProvider_ProvideTabbarFactoryFactory implements Factory<TabBarItemFactory> {
  /**
   * Module instance whose provideTabbarFactory produces the result; every get() goes through this
   * same object.
   */
  private final VlTabBarFactoryProvider module;

  /**
   * Each of the fifteen Provider fields from here down is forwarded as a handle, never resolved,
   * so any tab item that is expensive or unused costs nothing until the module calls get() on its
   * provider.
   */
  private final Provider<KioskTabBarItem> kioskTabBarItemProvider;

  private final Provider<MyDownloadsTabbarItem> myDownloadsTabbarItemProvider;

  private final Provider<LiveFeedTabBarItem> liveFeedTabbarItemProvider;

  private final Provider<WebViewTabbarItem> webViewTabbarItemProvider;

  private final Provider<SettingsTabbarItem> settingsActivityProvider;

  private final Provider<LoginBuyTabbarItem> loginBuyActivityProvider;

  private final Provider<InfoTabbarItem> infoTabbarItemProvider;

  private final Provider<HelpTabbarItem> helpTabbarItemProvider;

  private final Provider<PodcastTabbarItem> podcastTabbarItemProvider;

  private final Provider<GDPRTabbarItem> gdprTabbarItemProvider;

  private final Provider<BookmarksTabbarItem> bookmarksTabbarItemProvider;

  private final Provider<YoutubeTabbarItem> youtubeTabbarItemProvider;

  private final Provider<AppSwitchTabbarItem> appswitchTabbarItemProvider;

  private final Provider<DemoTabbarItem> demoTabbarItemProvider;

  private final Provider<DebugTabbarItem> debugTabbarItemProvider;

  /**
   * Stores every argument as given, with no null checks; a null provider only fails later, when
   * the module first dereferences it.
   */
  public VlTabBarFactoryProvider_ProvideTabbarFactoryFactory(VlTabBarFactoryProvider module,
      Provider<KioskTabBarItem> kioskTabBarItemProvider,
      Provider<MyDownloadsTabbarItem> myDownloadsTabbarItemProvider,
      Provider<LiveFeedTabBarItem> liveFeedTabbarItemProvider,
      Provider<WebViewTabbarItem> webViewTabbarItemProvider,
      Provider<SettingsTabbarItem> settingsActivityProvider,
      Provider<LoginBuyTabbarItem> loginBuyActivityProvider,
      Provider<InfoTabbarItem> infoTabbarItemProvider,
      Provider<HelpTabbarItem> helpTabbarItemProvider,
      Provider<PodcastTabbarItem> podcastTabbarItemProvider,
      Provider<GDPRTabbarItem> gdprTabbarItemProvider,
      Provider<BookmarksTabbarItem> bookmarksTabbarItemProvider,
      Provider<YoutubeTabbarItem> youtubeTabbarItemProvider,
      Provider<AppSwitchTabbarItem> appswitchTabbarItemProvider,
      Provider<DemoTabbarItem> demoTabbarItemProvider,
      Provider<DebugTabbarItem> debugTabbarItemProvider) {
    // Assignment order has no effect; what matters is that each field is passed to the module's
    // parameter of the same type.
    this.module = module;
    this.kioskTabBarItemProvider = kioskTabBarItemProvider;
    this.myDownloadsTabbarItemProvider = myDownloadsTabbarItemProvider;
    this.liveFeedTabbarItemProvider = liveFeedTabbarItemProvider;
    this.webViewTabbarItemProvider = webViewTabbarItemProvider;
    this.settingsActivityProvider = settingsActivityProvider;
    this.loginBuyActivityProvider = loginBuyActivityProvider;
    this.infoTabbarItemProvider = infoTabbarItemProvider;
    this.helpTabbarItemProvider = helpTabbarItemProvider;
    this.podcastTabbarItemProvider = podcastTabbarItemProvider;
    this.gdprTabbarItemProvider = gdprTabbarItemProvider;
    this.bookmarksTabbarItemProvider = bookmarksTabbarItemProvider;
    this.youtubeTabbarItemProvider = youtubeTabbarItemProvider;
    this.appswitchTabbarItemProvider = appswitchTabbarItemProvider;
    this.demoTabbarItemProvider = demoTabbarItemProvider;
    this.debugTabbarItemProvider = debugTabbarItemProvider;
  }

  /**
   * Called by the Dagger graph whenever a TabBarItemFactory is requested; scoping, if any, is
   * applied outside this class.
   */
  @Override
  public TabBarItemFactory get() {
    // Delegates to the static helper so that get() and direct static callers share one path,
    // including the null check.
    return provideTabbarFactory(module, kioskTabBarItemProvider, myDownloadsTabbarItemProvider, liveFeedTabbarItemProvider, webViewTabbarItemProvider, settingsActivityProvider, loginBuyActivityProvider, infoTabbarItemProvider, helpTabbarItemProvider, podcastTabbarItemProvider, gdprTabbarItemProvider, bookmarksTabbarItemProvider, youtubeTabbarItemProvider, appswitchTabbarItemProvider, demoTabbarItemProvider, debugTabbarItemProvider);
  }

  /**
   * Static entry point used to wire this factory into a component; it is equivalent to calling the
   * constructor with the same sixteen arguments.
   */
  public static VlTabBarFactoryProvider_ProvideTabbarFactoryFactory create(
      VlTabBarFactoryProvider module, Provider<KioskTabBarItem> kioskTabBarItemProvider,
      Provider<MyDownloadsTabbarItem> myDownloadsTabbarItemProvider,
      Provider<LiveFeedTabBarItem> liveFeedTabbarItemProvider,
      Provider<WebViewTabbarItem> webViewTabbarItemProvider,
      Provider<SettingsTabbarItem> settingsActivityProvider,
      Provider<LoginBuyTabbarItem> loginBuyActivityProvider,
      Provider<InfoTabbarItem> infoTabbarItemProvider,
      Provider<HelpTabbarItem> helpTabbarItemProvider,
      Provider<PodcastTabbarItem> podcastTabbarItemProvider,
      Provider<GDPRTabbarItem> gdprTabbarItemProvider,
      Provider<BookmarksTabbarItem> bookmarksTabbarItemProvider,
      Provider<YoutubeTabbarItem> youtubeTabbarItemProvider,
      Provider<AppSwitchTabbarItem> appswitchTabbarItemProvider,
      Provider<DemoTabbarItem> demoTabbarItemProvider,
      Provider<DebugTabbarItem> debugTabbarItemProvider) {
    // Argument order must match the constructor's parameter list; because every Provider has a
    // distinct type argument, a swapped pair fails to compile rather than silently miswiring a
    // tab.
    return new VlTabBarFactoryProvider_ProvideTabbarFactoryFactory(module, kioskTabBarItemProvider, myDownloadsTabbarItemProvider, liveFeedTabbarItemProvider, webViewTabbarItemProvider, settingsActivityProvider, loginBuyActivityProvider, infoTabbarItemProvider, helpTabbarItemProvider, podcastTabbarItemProvider, gdprTabbarItemProvider, bookmarksTabbarItemProvider, youtubeTabbarItemProvider, appswitchTabbarItemProvider, demoTabbarItemProvider, debugTabbarItemProvider);
  }

  /**
   * Usable without a factory instance, for example when a component calls the module method
   * inline; instance is the module, and the fifteen providers follow in the same order as in the
   * constructor.
   */
  public static TabBarItemFactory provideTabbarFactory(VlTabBarFactoryProvider instance,
      Provider<KioskTabBarItem> kioskTabBarItemProvider,
      Provider<MyDownloadsTabbarItem> myDownloadsTabbarItemProvider,
      Provider<LiveFeedTabBarItem> liveFeedTabbarItemProvider,
      Provider<WebViewTabbarItem> webViewTabbarItemProvider,
      Provider<SettingsTabbarItem> settingsActivityProvider,
      Provider<LoginBuyTabbarItem> loginBuyActivityProvider,
      Provider<InfoTabbarItem> infoTabbarItemProvider,
      Provider<HelpTabbarItem> helpTabbarItemProvider,
      Provider<PodcastTabbarItem> podcastTabbarItemProvider,
      Provider<GDPRTabbarItem> gdprTabbarItemProvider,
      Provider<BookmarksTabbarItem> bookmarksTabbarItemProvider,
      Provider<YoutubeTabbarItem> youtubeTabbarItemProvider,
      Provider<AppSwitchTabbarItem> appswitchTabbarItemProvider,
      Provider<DemoTabbarItem> demoTabbarItemProvider,
      Provider<DebugTabbarItem> debugTabbarItemProvider) {
    // checkNotNullFromProvides returns the module's result unchanged but throws
    // NullPointerException if it is null, so consumers of TabBarItemFactory can rely on a non-null
    // value; the module call runs first, so any exception it throws propagates before this check.
    return Preconditions.checkNotNullFromProvides(instance.provideTabbarFactory(kioskTabBarItemProvider, myDownloadsTabbarItemProvider, liveFeedTabbarItemProvider, webViewTabbarItemProvider, settingsActivityProvider, loginBuyActivityProvider, infoTabbarItemProvider, helpTabbarItemProvider, podcastTabbarItemProvider, gdprTabbarItemProvider, bookmarksTabbarItemProvider, youtubeTabbarItemProvider, appswitchTabbarItemProvider, demoTabbarItemProvider, debugTabbarItemProvider));
  }
}
