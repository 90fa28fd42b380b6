/*
 * Stand-in for the analytics collectors (the Adobe report-suite collector and the data-layer
 * collector), part of the stand-in server: it keeps every beacon it gets, decoded, for a run to
 * read back. Not a production server.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Collector {

    private static final String[] PATHS = {"/garrobex.sc.omtrdc.net/b/ss/", "/datalayer.garrobex.com/collect"};

    private final List<String> mPaths = new ArrayList<>();
    private final List<Map<String, String>> mBeacons = new ArrayList<>();

    static boolean isCollectorPath(String path) {
        for (String collectorPath : PATHS) {
            if (path.startsWith(collectorPath)) {
                return true;
            }
        }
        return false;
    }

    synchronized void collect(String path, Map<String, String> beacon) {
        mPaths.add(path);
        mBeacons.add(beacon);
    }

    /** The beacons whose path starts with the prefix, as name-value maps, in the order they came. */
    synchronized List<Map<String, String>> beacons(String pathPrefix) {
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = 0; i < mPaths.size(); i++) {
            if (mPaths.get(i).startsWith(pathPrefix)) {
                found.add(new LinkedHashMap<>(mBeacons.get(i)));
            }
        }
        return found;
    }
}
