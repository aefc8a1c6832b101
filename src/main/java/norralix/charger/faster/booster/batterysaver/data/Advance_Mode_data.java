package norralix.charger.faster.booster.batterysaver.data;

/**
 * The custom power-saving mode, stored with Gson as JSON under "adMode_data" in the default
 * preferences. Brightness is a percentage; standbytime is an index 0..5 into the screen timeouts
 * 15 s, 30 s, 1 min, 2 min, 10 min and 30 min.
 */
public class Advance_Mode_data {

    /**
     * Gson uses the field names as JSON keys, so renaming a field makes saved values load back as
     * these defaults.
     */
    private int brightness = 25;
    /**
     * Index 0 is the shortest timeout, 15 s.
     */
    private int standbytime = 0;
    private boolean mute;
    private boolean vibrate;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getStandbytime() {
        return standbytime;
    }

    public void setStandbytime(int standbytime) {
        this.standbytime = standbytime;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
