package norralix.charger.faster.booster.batterysaver.data;

/**
 * The last ACTION_BATTERY_CHANGED reading, kept in ConstantData.btInfo_Data so that screens can
 * redraw without waiting for the next broadcast. Temperature is in tenths of a degree Celsius and
 * voltage in millivolts, as the broadcast gives them.
 */
public class Battery_Info_data {

    /**
     * Until the first reading is stored, every number is 0 and technology is null.
     */
    private int health;
    private int level;
    private int plugged;
    private int scale;
    private int status;
    private String technology;
    /**
     * For example, 312 means 31.2 °C.
     */
    private int temperature;
    /**
     * For example, 4200 means 4.2 V.
     */
    private int voltage;

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getLevel() {
        // Level counts out of scale, so the percentage is level * 100 / scale, e.g. 45 of 100 is
        // 45 %.
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPlugged() {
        return plugged;
    }

    public void setPlugged(int plugged) {
        this.plugged = plugged;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }
}
