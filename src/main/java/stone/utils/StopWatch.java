package stone.utils;

/**
 * Measures elapsed milliseconds from startCount; stopCountAndGetTime may be read several times.
 */
public class StopWatch {

    private long start;

    public void startCount() {
        start = System.currentTimeMillis();
    }

    public long stopCountAndGetTime() {
        return System.currentTimeMillis() - start;
    }
}
