/*
 * Checks that Robolectric created PlayerApplication and that Glide's bitmap pool was sized from a
 * heap-dependent memory budget.
 */
package com.telvadex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerApplicationTest {
    @Test
    public void glideUsesTheCachesThatOnCreateBuilt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PlayerApplication);
        // Below a 192 MiB heap the budget is 8 MiB (8 << 20 bytes), otherwise 16 MiB; the pool
        // gets half of it, 4 or 8 MiB.
        long memory = Runtime.getRuntime().maxMemory() < 192L * 1024 * 1024 ? 8L << 20 : 16L << 20;
        assertEquals(memory / 2, Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool().getMaxSize());
    }
}
