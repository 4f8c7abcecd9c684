package com.mivodor.freeandroid

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/**
 * Runs the app as a user would, one command a line from stdin: tap <id>, row <n>, back, home,
 * return, wait <seconds>. The top screen is printed after each. main runs it through JUnit, so that
 * Robolectric's sandbox loads the app.
 */
@RunWith(RobolectricTestRunner::class)
class AppConsole {
    @Test
    fun run() {
        val host = AppHost().launch()
        print(host.screen())
        while (true) {
            val line = readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            println("> $line")
            val (command, arg) = (line.split(Regex("\\s+"), 2) + "").let { it[0] to it[1] }
            try {
                when (command) {
                    "tap" -> host.tap(arg)
                    "row" -> host.row(arg.toInt())
                    "back" -> host.back()
                    "home" -> host.home()
                    "return" -> host.comeBack()
                    "wait" -> host.wait(arg.toDouble())
                    else -> println("unknown command: $command")
                }
            } catch (e: Exception) {
                println("failed: $e")
            }
            print(host.screen())
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppConsole::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
