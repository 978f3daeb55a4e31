package com.mirazo.music.app.router;

import com.bravovio.deeplink.DeepLinkDispatcher;

/**
 * Register ROUTEs to the DeepLinkDispatcher
 */
public class RouteRegistrar {

  /**
   * Registers the one handler that serves both app-scheme and web links.
   */
  public static void register() {
    DeepLinkDispatcher.registerHandler(new UriActionHandler());
  }
}
