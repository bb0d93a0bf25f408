/*
 * Holds the fixed sound file name list, its length and a shared current-sound index starting at 0.
 */
package unnamed;

public final class SoundFiles {
    public static final String[] soundFiles = new String[]{"bg.wav", "ruoi.mp3", "muoi.mp3", "atk.wav", "echkeu.mp3", "bongno.mid", "bg.mid"};//Danh sach phat nhac
    public static int currentSound = 0;
    public static final int soundCount = soundFiles.length;
}
