/*
 * Lets tests depend on the local HTTP servers and on callbacks posted to the main looper.
 * ensureStubServers starts a Python script only when either port refuses a connection, ties the
 * process's end to the JVM's, and then waits until both ports answer. waitFor polls its condition,
 * idling the paused main looper 10 ms a round when on the main thread, and fails the test once the
 * deadline passes.
 */
package com.alletia

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.Socket
import java.time.Duration

/**
 * Starts the stand-in servers of stubs/server when nothing answers on their ports.
 */
fun ensureStubServers() {
    if (answers(8085) && answers(8086)) return
    // Tries the working directory, then its parent; first throws if neither holds the script.
    val script = listOf(File("stubs/server/servers.py"), File("../stubs/server/servers.py")).first { it.exists() }
    val process = ProcessBuilder("python3", script.path).redirectErrorStream(true).start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    waitFor(10_000) { answers(8085) && answers(8086) }
}

/**
 * Any failure to connect, refused or otherwise, counts as not answering.
 */
private fun answers(port: Int) = try {
    Socket("127.0.0.1", port).close()
    true
} catch (e: Exception) {
    false
}

/**
 * Runs the main looper (and so the callbacks that the app posts to it) until [condition] holds.
 */
fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}
