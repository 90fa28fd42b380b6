/*
 * A Robolectric shadow for StatFs that passes through any positive free-block count a test has
 * registered and otherwise reports 262,144 blocks; both getters follow the same rule, so code
 * using either API sees the same storage.
 */
package testsupport;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone's storage: Robolectric reports no free space on a partition no test has registered;
 * a phone has some, so such a partition has 1 GiB free (of 4 KiB blocks).
 */
@Implements(StatFs.class)
public class DeviceStorage extends ShadowStatFs {

    private static final int FREE_BLOCKS = 256 * 1024;

    @Implementation
    @Override
    protected int getAvailableBlocks() {
        int blocks = super.getAvailableBlocks();
        // A test cannot make a partition report no free space, since a registered count of 0 is
        // replaced just like a missing one.
        return blocks > 0 ? blocks : FREE_BLOCKS;
    }

    @Implementation
    @Override
    protected long getAvailableBlocksLong() {
        long blocks = super.getAvailableBlocksLong();
        return blocks > 0 ? blocks : FREE_BLOCKS;
    }
}
