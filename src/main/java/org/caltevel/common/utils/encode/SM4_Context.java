/*
 * Mutable settings holder: mode defaults to 1, padding on, with a 32-int key array.
 */
package org.caltevel.common.utils.encode;

public class SM4_Context {
    public int mode;
    public int[] sk;
    public boolean isPadding;

    public SM4_Context() {
        this.mode = 1;
        this.isPadding = true;
        this.sk = new int[32];
    }
}
