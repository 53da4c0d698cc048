package com.lorlevo.app.util;

/**
 * The older screens' name for the app's one audio player: AudioPlayer.getInstence() is PlayUtil's.
 */
public class AudioPlayer extends PlayUtil {
}
