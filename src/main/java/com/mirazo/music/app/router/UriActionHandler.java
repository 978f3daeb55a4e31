/*
 * Turns URIs into navigation. The truecolor-music scheme selects a screen by host and reads its
 * ids and texts from query parameters, while http and https URIs open a WebFragment on the URL.
 * Screens are shown by casting the context to MainActivity and replacing its content fragment, so
 * these routes need that activity. The play host instead runs a SongInfoTask whose progress drives
 * the shared LoadingDialogHandler.
 */
package com.mirazo.music.app.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mirazo.music.app.album.AlbumDetailFragment;
import com.mirazo.music.app.classification.ClassificationFragment;
import com.mirazo.music.app.classification.ClassificationListFragment;
import com.mirazo.music.app.favorite.FavoriteFragment;
import com.mirazo.music.app.history.HistoryFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.web.WebFragment;
import com.mirazo.music.app.playlist.PlayListDetailFragment;
import com.mirazo.music.app.radio.RadioFragment;
import com.mirazo.music.app.search.SearchFragment;
import com.mirazo.music.app.singer.SingerDetailFragment;
import com.mirazo.music.app.singer.SingerIndexFragment;
import com.bravovio.deeplink.NavigationCallback;
import com.bravovio.deeplink.TaskExecutor;
import com.bravovio.deeplink.UriHandler;
import com.bravovio.util.NumberUtils;

public class UriActionHandler implements UriHandler {

  private static final String TAG = LogUtil.getTag(UriActionHandler.class);
  /**
   * One static instance serves every play route.
   */
  private static final LoadingDialogHandler loadingHandler = new LoadingDialogHandler();

  private int getIntQueryParam(Uri uri, String key) {
    String param = uri.getQueryParameter(key);
    // Gives -1 when the parameter is missing or empty; otherwise the text is converted by
    // NumberUtils.toInt.
    return TextUtils.isEmpty(param) ? -1 : NumberUtils.toInt(param);
  }

  private boolean handleAppAction(Context context, NavigationCallback callback, Uri uri,
      String srcPath, String host, String path, String[] pathSegments, Bundle args) {
    LogUtil.debug(TAG, "doActionAppInternal: uri = " + uri.toString() + " host = " + host);

    // Hosts not listed here fall through to false, leaving the URI unhandled.
    switch (host) {
      case "singer_index":
        ((MainActivity) context)
            .replaceContentFragment(SingerIndexFragment.newInstance(), SingerIndexFragment.logTag);
        return true;
      case "singer_detail": {
        // For example, a query of singer_id=42 opens SingerDetailFragment for 42, and a missing
        // singer_id passes -1.
        int singerId = getIntQueryParam(uri, "singer_id");
        ((MainActivity) context).replaceContentFragment(
            SingerDetailFragment.newInstance(singerId), SingerDetailFragment.logTag);
        return true;
      }
      case "album_detail": {
        int albumId = getIntQueryParam(uri, "album_id");
        ((MainActivity) context)
            .replaceContentFragment(AlbumDetailFragment.newInstance(albumId), AlbumDetailFragment.TAG);
        return true;
      }
      case "history":
        ((MainActivity) context)
            .replaceContentFragment(HistoryFragment.newInstance(),
                HistoryFragment.TAG);
        return true;
      case "classification":
        ((MainActivity) context).replaceContentFragment(ClassificationFragment.newInstance(),
            ClassificationFragment.TAG);
        return true;
      case "classification_list": {
        // The title is taken as is and is null when the parameter is absent.
        String title = uri.getQueryParameter("classification_list_name");
        int genreId = getIntQueryParam(uri, "classification_list_genre_id");
        ((MainActivity) context).replaceContentFragment(ClassificationListFragment
            .newInstance(title, genreId), ClassificationListFragment.TAG);
        return true;
      }
      case "favorite":
        ((MainActivity) context).replaceContentFragment(FavoriteFragment.newInstance(),
            FavoriteFragment.TAG);
        return true;
      case "playlist_detail":{
        String playListName = uri.getQueryParameter("name");
        int playListId = getIntQueryParam(uri, "list_id");
        ((MainActivity) context).replaceContentFragment(PlayListDetailFragment.newInstance(
            playListId, playListName), PlayListDetailFragment.TAG);
        return true;
      }
      case "search": {
        String searchWord = uri.getQueryParameter("search_word");
        ((MainActivity) context).replaceContentFragment(SearchFragment.newInstanceWithWord(searchWord),
            SearchFragment.TAG);
        return true;
      }
      case "radio":
        ((MainActivity) context).replaceContentFragment(RadioFragment.newInstance(),
            RadioFragment.TAG);
        return true;
      case "play": {
        int songId = getIntQueryParam(uri, "song_id");
        Bundle songArgs = new Bundle();
        songArgs.putInt("song_id", songId);
        // Progress goes to the shared loadingHandler, which shows the loading dialog while the
        // song info is fetched and closes it afterwards.
        TaskExecutor.executeTask(new SongInfoTask(context, loadingHandler), new Bundle[]{songArgs});
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean handleUri(Context context, Uri uri, NavigationCallback callback,
      Bundle extraArgs) {
    // A null URI, an empty scheme or any scheme other than the three below returns false.
    if (uri != null) {
      String scheme = uri.getScheme();
      String srcPath = uri.toString();
      LogUtil.debug(TAG, "doAction: " + uri.toString());
      if (!TextUtils.isEmpty(scheme)) {
        switch (scheme) {
          case "truecolor-music":
            String host = uri.getHost();
            String path = uri.getPath();
            String[] pathSegments = path == null ? new String[0] : path.split("/");
            // An app-scheme URI with no host is reported as handled even though nothing opens.
            if (TextUtils.isEmpty(host)) {
              return true;
            }
            return handleAppAction(context, callback, uri, srcPath, host, path, pathSegments,
                extraArgs);
          case "http":
          case "https":
            Bundle args = new Bundle();
            args.putString("EXTRA_SHOW_WEB", uri.toString());
            if (extraArgs != null) {
              // extraArgs are copied after the URL, so an EXTRA_SHOW_WEB entry in them replaces
              // the URI's own address.
              args.putAll(extraArgs);
            }
            handleWebAction(context, callback, 0, args);
            return true;
        }
      }
    }
    return false;
  }

  protected boolean handleWebAction(Context context, NavigationCallback callback, int actionType,
      Bundle args) {
    switch (actionType) {
      // Action type 0 is the only one handled; it opens the URL stored under EXTRA_SHOW_WEB, and
      // other types return false.
      case 0:
        String url = args.getString("EXTRA_SHOW_WEB");
        ((MainActivity) context)
            .replaceContentFragment(WebFragment.newInstance(url), WebFragment.TAG);
        return true;
    }
    return false;
  }
}
