/*
 * Runs unit checks without a test framework, from a plain main method. The checks cover byte and
 * time formatting, hex encoding, size parsing, DiskInfo validity and text, and operating-system
 * detection. Each check goes through assertEquals or assertTrue, which only increment the shared
 * passed or failed counters and print a line. A failing check therefore never stops the ones after
 * it. When all groups have run, main prints the totals and sets the process exit status from the
 * failure count.
 */
import java.util.Objects;

/**
 * Testes nativos do CloneHD — sem framework externo.
 */
public class FormattersTest {

    /**
     * Static counters shared by both helper methods. They are never reset and are read only once,
     * at the end of main.
     */
    private static int passed = 0;
    private static int failed = 0;

    public static void main(String[] args) {
        System.out.println("=== CloneHD — Testes Unitarios ===\n");

        testBytes();
        testTime();
        testHex();
        testParseHumanSize();
        testDiskInfo();
        testOSDetection();

        System.out.println();
        System.out.println("-----------------------------------");
        System.out.println("Passou: " + passed + "   Falhou: " + failed);
        System.out.println("-----------------------------------");
        // Exits with status 0 only when no check failed and 1 otherwise, so a build script can
        // detect failures from the exit code.
        System.exit(failed == 0 ? 0 : 1);
    }

    // ────────────────────────────────────────────────────────────
    // Formatters.bytes
    // ────────────────────────────────────────────────────────────
    private static void testBytes() {
        System.out.println("[Formatters.bytes]");
        assertEquals("0 B",        Formatters.bytes(0L));
        assertEquals("512 B",      Formatters.bytes(512L));
        // These expectations fix precision per unit: KB shows one decimal, while MB and above show
        // two. 1_572_864 is 1.5 × 1024², hence "1.50 MB".
        assertEquals("1.0 KB",     Formatters.bytes(1024L));
        assertEquals("1.50 MB",    Formatters.bytes(1_572_864L));
        assertEquals("1.00 GB",    Formatters.bytes(1_073_741_824L));
        assertEquals("1.00 TB",    Formatters.bytes(1_099_511_627_776L));
    }

    // ────────────────────────────────────────────────────────────
    // Formatters.time
    // ────────────────────────────────────────────────────────────
    private static void testTime() {
        System.out.println("[Formatters.time]");
        // A negative duration is expected to give a dash instead of a number.
        assertEquals("—",       Formatters.time(-1L));
        assertEquals("0s",      Formatters.time(0L));
        assertEquals("45s",     Formatters.time(45L));
        assertEquals("1m 30s",  Formatters.time(90L));
        // 3660 seconds is 1 hour, 1 minute and 0 seconds. The expected "1h 1m" shows that only the
        // two largest units appear.
        assertEquals("1h 1m",   Formatters.time(3660L));
        // 93_600 = 26 × 3600 seconds, which splits into 1 day and 2 hours.
        assertEquals("1d 2h",   Formatters.time(93_600L));   // 26h
    }

    // ────────────────────────────────────────────────────────────
    // Formatters.hex
    // ────────────────────────────────────────────────────────────
    private static void testHex() {
        System.out.println("[Formatters.hex]");
        // Null and an empty array are both expected to give an empty string rather than an
        // exception.
        assertEquals("",     Formatters.hex(null));
        assertEquals("",     Formatters.hex(new byte[0]));
        assertEquals("00",   Formatters.hex(new byte[]{0x00}));
        assertEquals("ff",   Formatters.hex(new byte[]{(byte)0xFF}));
        assertEquals("deadbeef", Formatters.hex(new byte[]{(byte)0xDE,(byte)0xAD,(byte)0xBE,(byte)0xEF}));
    }

    // ────────────────────────────────────────────────────────────
    // Formatters.parseHumanSize
    // ────────────────────────────────────────────────────────────
    private static void testParseHumanSize() {
        System.out.println("[Formatters.parseHumanSize]");
        // The expected values are written as long literals. Autoboxing makes them Long, which
        // Objects.equals compares with a Long result; an int 0 would never equal a Long.
        assertEquals(0L,           Formatters.parseHumanSize(""));
        assertEquals(0L,           Formatters.parseHumanSize(null));
        assertEquals(1024L,        Formatters.parseHumanSize("1 KB"));
        assertEquals(1_048_576L,   Formatters.parseHumanSize("1MB"));
        assertEquals(1_073_741_824L, Formatters.parseHumanSize("1 GB"));
        // The condition only requires at least 500 × 2³⁰ bytes, the same as ">= 536_870_912_000".
        assertTrue(Formatters.parseHumanSize("500 GB") > 500L * 1_073_741_824L - 1);
    }

    // ────────────────────────────────────────────────────────────
    // DiskInfo
    // ────────────────────────────────────────────────────────────
    private static void testDiskInfo() {
        System.out.println("[DiskInfo]");
        // A DiskInfo built by none() is expected to report itself as invalid.
        assertTrue(!DiskInfo.none("vazio").isValid());
        DiskInfo d = new DiskInfo("/dev/sda", "Samsung", 1_073_741_824L);
        assertTrue(d.isValid());
        assertTrue(d.toString().contains("Samsung"));
        assertTrue(d.toString().contains("GB"));
    }

    // ────────────────────────────────────────────────────────────
    // DiskService.detectOS
    // ────────────────────────────────────────────────────────────
    private static void testOSDetection() {
        System.out.println("[DiskService.detectOS]");
        DiskService.OS os = DiskService.detectOS();
        // Não sabemos em qual SO o teste roda, apenas verificar que não é null
        assertTrue(os != null);
        // The detected value is printed for information only; the check above accepts any non-null
        // result.
        System.out.println("   SO detectado: " + os);
    }

    // ────────────────────────────────────────────────────────────
    // Helpers de assertividade
    // ────────────────────────────────────────────────────────────
    private static void assertEquals(Object expected, Object actual) {
        // Objects.equals lets a null expected or actual value compare without a
        // NullPointerException.
        if (Objects.equals(expected, actual)) {
            passed++;
            System.out.println("   OK     " + expected);
        } else {
            failed++;
            System.err.println("   FAIL   esperado=<" + expected + "> atual=<" + actual + ">");
        }
    }

    private static void assertTrue(boolean condition) {
        if (condition) {
            passed++;
            System.out.println("   OK");
        } else {
            failed++;
            // A failed assertTrue prints no detail, so the group header printed before it is the
            // only hint of which check failed.
            System.err.println("   FAIL   assertTrue");
        }
    }
}
