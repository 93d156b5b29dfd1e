package dev.ide.dap.kotlin.example

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExampleTest {
    @Test
    fun `the example runs its debug session to the end`() {
        val printed = ByteArrayOutputStream()
        val console = System.out
        // Autoflush makes every println land in the buffer. The finally block restores stdout even
        // if main throws.
        System.setOut(PrintStream(printed, true))
        try {
            main()
        } finally {
            System.setOut(console)
        }
        // Each string comes from a different stage: the rejected launch, the unverified
        // breakpoint, the second stop, the end event and the disconnect.
        for (line in listOf("error: launch needs a \"program\"", "line 0: unverified", "stackTrace: main at demo.kt:7", "event terminated", "disconnect")) {
            assertTrue(line in printed.toString(), line)
        }
    }
}
