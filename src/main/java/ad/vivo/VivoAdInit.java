package ad.vivo;

/**
 * The vivo adapter's start. The game starts it when it starts; the first ad load waits out 3 s
 * from that time.
 */
public class VivoAdInit {
    private static VivoAdInit instance;
    private long initTime;

    public static synchronized VivoAdInit getInstance() {
        if (instance == null) {
            instance = new VivoAdInit();
        }
        return instance;
    }

    /**
     * Called by the game at its start.
     */
    public void init() {
        initTime = System.currentTimeMillis();
    }

    public long getInitTime() {
        return initTime;
    }
}
