package com.mirazo.youtube.player;

/**
 * Callback types for YouTubePlayer. Each callback receives the player typed as PlayerListeners and
 * always runs on the UI thread. Return values of onError and onInfo are ignored. onError gets the
 * page's error code with extra -1. onInfo gets 701 or 702 with extra -1. BufferingUpdateListener
 * and SeekCompleteListener declare no methods, so nothing is ever called on them.
 */
public interface PlayerListeners {

      /** Interface definition of a callback to be invoked when the video is ready. */
      interface PreparedListener {

            /**
             * Called when the video is ready for playback.
             *
             * @param player the player that is ready for playback.
             */
            void onPrepared(PlayerListeners player);
      }

      /**
       * Declares no method, so a listener of this type receives no calls.
       */
      interface VideoSizeChangedListener {

      }

      /** Interface definition of a callback to be invoked when the video playback has completed. */
      interface CompletionListener {

            /**
             * Called when the end of the video has been reached during playback.
             *
             * @param player the player that has reached the end of playback.
             */
            void onCompletion(PlayerListeners player);
      }

      /** Interface definition of a callback to be invoked indicating buffering status. */
      interface BufferingUpdateListener {

      }

      /**
       * Interface definition of a callback to be invoked indicating the completion of a seek
       * operation.
       */
      interface SeekCompleteListener {

      }

      /**
       * Interface definition of a callback to be invoked when the player reports an error.
       */
      interface ErrorListener {

            /**
             * Called to indicate an error with the video source or player.
             *
             * @param player the player that encountered the error.
             * @param error the error code reported by the player.
             * @param extra an extra code, specific to the error.
             * @return true if the method handled the error.
             */
            boolean onError(PlayerListeners player, int error, int extra);
      }

      /** Interface definition of a callback to be invoked to communicate some info about the
       * playback, such as buffering start and end. */
      interface InfoListener {

            /**
             * Called to indicate an info.
             *
             * @param player the player the information originated from.
             * @param info the type of information.
             * @param extra an extra code, specific to the info.
             * @return true if the method handled the info.
             */
            boolean onInfo(PlayerListeners player, int info, int extra);
      }
}
