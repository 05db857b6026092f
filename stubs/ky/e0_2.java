/*
 * Stand-in for the obfuscated task runner of the push SDK: d() runs the task on a new thread named
 * after it, off the caller's thread. The flag is accepted and not used by this stand-in.
 */
package ky;

public final class e0_2 {
    private e0_2() {}

    public static void d(String name, Runnable task, boolean flag) {
        new Thread(task, name).start();
    }
}
