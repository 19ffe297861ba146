/*
 * Exercises OperationHistory's append and load round trip in a temporary home directory. main
 * points user.home at a fresh temp dir, then runs three tests whose order matters: the empty check
 * must come before any append, and the malformed-line test relies on the five lines
 * testAppendELoad wrote. Each check bumps passed or failed, and main exits with 1 if any failed.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Objects;

/**
 * Testes do histórico persistente (OperationHistory), num user.home temporário.
 */
public class OperationHistoryTest {

    private static int passed = 0;
    private static int failed = 0;

    public static void main(String[] args) throws Exception {
        System.out.println("=== CloneHD — OperationHistoryTest ===\n");

        // OperationHistory reads user.home at each call, so the real history is never touched.
        File home = Files.createTempDirectory("clonehd_home_").toFile();
        // This has to happen before the first OperationHistory call, since the history path is
        // built from this property.
        System.setProperty("user.home", home.getAbsolutePath());

        testSemArquivoListaVazia();
        testAppendELoad();
        testLinhaMalformadaIgnorada();

        System.out.println();
        System.out.println("-----------------------------------");
        System.out.println("Passou: " + passed + "   Falhou: " + failed);
        System.out.println("-----------------------------------");
        System.exit(failed == 0 ? 0 : 1);
    }

    /**
     * Runs while the temp dir has no history file, so load returns the empty list from its isFile
     * check.
     */
    private static void testSemArquivoListaVazia() {
        System.out.println("[OperationHistory — sem arquivo, lista vazia]");
        assertEquals(0, OperationHistory.load().size());
    }

    private static void testAppendELoad() {
        System.out.println("[OperationHistory — append e load, na ordem gravada]");
        CloneEngine.Result ok = new CloneEngine.Result();
        ok.bytesCopied = 4096; ok.durationMs = 1500;
        // No error, not cancelled, not dry-run and matching hashes, so append writes "ok".
        ok.verified = true; ok.hashMatches = true; ok.hashSrc = "abc123"; ok.hashDst = "abc123";
        CloneEngine.Result cancelado = new CloneEngine.Result();
        // append tests cancelled first, so it wins over every other field.
        cancelado.cancelled = true;
        CloneEngine.Result dry = new CloneEngine.Result();
        dry.dryRun = true;
        // A verified run whose hashes differ counts as a failure, like one that ended in an error.
        CloneEngine.Result divergente = new CloneEngine.Result();
        // hashMatches keeps its default false, so verified && !hashMatches yields "fail" even
        // though error is "".
        divergente.verified = true; divergente.hashSrc = "aa"; divergente.hashDst = "bb";
        CloneEngine.Result erro = new CloneEngine.Result();
        // A non-empty error gives "fail"; hashSrc stays "", written as an empty last field.
        erro.error = "disco removido";

        OperationHistory.append(ok,         "/dev/sdb", "/tmp/backup.img");
        OperationHistory.append(cancelado,  "/dev/sdc", "/dev/sdd");
        OperationHistory.append(dry,        "/dev/sde", "/dev/sdf");
        OperationHistory.append(divergente, "/dev/sdg", "/dev/sdh");
        OperationHistory.append(erro,       "/dev/sdi", "/dev/sdj");

        List<OperationHistory.Entry> l = OperationHistory.load();
        assertEquals(5, l.size());
        if (l.size() != 5) return;
        OperationHistory.Entry e = l.get(0);
        assertEquals("/dev/sdb", e.source);
        assertEquals("/tmp/backup.img", e.destination);
        assertEquals(4096L, e.bytesCopied);
        assertEquals(1500L, e.durationMs);
        assertEquals("ok", e.result);
        assertEquals("abc123", e.hashSrc);
        assertTrue(e.timestamp.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("cancelled", l.get(1).result);
        assertEquals("dryrun", l.get(2).result);
        assertEquals("fail", l.get(3).result);
        assertEquals("fail", l.get(4).result);
        // The empty last field survives because load splits with limit -1; a plain split would
        // drop it, leave six fields, make Entry throw and skip the line.
        assertEquals("", l.get(4).hashSrc);
    }

    private static void testLinhaMalformadaIgnorada() throws Exception {
        System.out.println("[OperationHistory — linha malformada e ignorada]");
        File f = new File(System.getProperty("user.home"), "clonehd_history.tsv");
        // APPEND without CREATE needs the file that the previous test left behind.
        Files.write(f.toPath(), "lixo\tsem\tcampos\n".getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.APPEND);
        // The three-field line makes Entry index past the array, a RuntimeException that load
        // catches, so only the five good lines remain.
        assertEquals(5, OperationHistory.load().size());
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static void assertEquals(Object expected, Object actual) {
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
            System.err.println("   FAIL   assertTrue");
        }
    }
}
