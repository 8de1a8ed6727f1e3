/*
 * Stand-in for the terminal's loudspeaker as MediaPlayer drives it (the app plays its birthday song,
 * assets/brithday.ogg, that way): every sound the app gives it prints "[SOUND] ...", plays for PLAY_MS
 * and then completes as a played file does (Robolectric's MediaPlayer refuses sources it was not told
 * about). Device.setUp sets it up.
 */
package stubs.launcher;

import org.robolectric.shadows.ShadowMediaPlayer;

public class Speaker {
    public static final int PLAY_MS = 3000;

    public static void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            System.out.println("[SOUND] playing a sound of " + PLAY_MS + " ms");
            return new ShadowMediaPlayer.MediaInfo(PLAY_MS, 0);
        });
    }
}
