/*
 * Runs a fixed sequence of checks against CloneEngine from a plain main method, without a test
 * framework. Each test writes a temp source file of seeded random bytes, sets options through
 * opcoes, calls execute or preflight, and checks the result or values captured by listener
 * callbacks. The assert helpers and falha share the static passed and failed counters. In a test
 * wrapped in try, an exception counts as one failure instead of stopping the run. Temp files are
 * removed in finally blocks with deleteOnExit as a second chance, and the exit code reports
 * whether every check passed.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

/**
 * Testes do CloneEngine, com foco em {@link CloneEngine#preflight} e
 * no tamanho da origem reportado em {@code onStart}.
 */
public class CloneEngineTest {

    /**
     * Shared by all tests and changed only by the three helpers at the end of the class; the
     * canceling thread never touches them.
     */
    private static int passed = 0;
    private static int failed = 0;

    public static void main(String[] args) {
        System.out.println("=== CloneHD — CloneEngineTest ===\n");

        // The tests run one after another on the main thread, so no two engines run at once.
        testProbeSizeViaArquivo();
        testDryRunNaoEscreve();
        testCloneConteudoIdentico();
        testCloneComHashOk();
        testCancelarEmCloning();
        testCancelarPausado();
        testDestinoPastaInexistente();
        testPreflightArquivoValido();
        testPreflightArquivoInexistente();
        testPreflightArquivoVazio();
        testPreflightCaminhoNulo();

        System.out.println();
        System.out.println("-----------------------------------");
        System.out.println("Passou: " + passed + "   Falhou: " + failed);
        System.out.println("-----------------------------------");
        // Exits with 0 only when no check failed and with 1 otherwise, so a calling script can act
        // on the status.
        System.exit(failed == 0 ? 0 : 1);
    }

    // ── probeSize via onStart (caminho de arquivo) ─────────────────

    private static void testProbeSizeViaArquivo() {
        System.out.println("[CloneEngine — probeSize via arquivo]");
        File src = null;
        try {
            // A 100 KiB source. With dryRun set, the test only needs the total reported to
            // onStart.
            src = criarArquivoTemp(100 * 1024);
            CloneEngine.Options opts = opcoes(src.getAbsolutePath(),
                                              src.getAbsolutePath() + ".dst.tmp");
            opts.dryRun     = true;
            opts.verifyHash = false;

            // A one-element array lets the anonymous listener store the value. -1 remains if
            // onStart is never called, which then fails the 102400 check.
            final long[] captured = {-1};
            CloneEngine engine = new CloneEngine();
            engine.execute(opts, new NoopListener() {
                @Override public void onStart(long total) { captured[0] = total; }
            });

            // Both sides are boxed as Long, hence the L suffix; an int 102400 would not equal a
            // Long.
            assertEquals(100L * 1024, captured[0]);
        } catch (Exception e) {
            falha("Excecao inesperada: " + e.getMessage());
        } finally {
            deletar(src);
        }
    }

    // ── dry-run não cria destino ───────────────────────────────────

    private static void testDryRunNaoEscreve() {
        System.out.println("[CloneEngine — dry-run nao cria arquivo destino]");
        File src  = null;
        // Only a File object is made here. nanoTime in the name makes a clash with an existing
        // file unlikely, which matters because the test asserts the file never appears.
        File dst  = new File(System.getProperty("java.io.tmpdir"),
                             "clonehd_dst_" + System.nanoTime() + ".img");
        try {
            src = criarArquivoTemp(4 * 1024);
            CloneEngine.Options opts = opcoes(src, dst);
            opts.dryRun     = true;
            opts.verifyHash = false;

            CloneEngine engine = new CloneEngine();
            CloneEngine.Result r = engine.execute(opts, new NoopListener());

            assertTrue(!r.cancelled);
            // The dry run still reports all 4096 bytes as copied.
            assertEquals(4L * 1024, r.bytesCopied);
            assertTrue(!dst.exists());
        } catch (Exception e) {
            falha("Excecao inesperada: " + e.getMessage());
        } finally {
            deletar(src);
            deletar(dst);
        }
    }

    // ── conteudo clonado e identico ────────────────────────────────

    private static void testCloneConteudoIdentico() {
        System.out.println("[CloneEngine — conteudo clonado e identico]");
        File src = null;
        File dst = null;
        try {
            byte[] conteudo = gerarDados(8 * 1024);
            src = criarArquivoTempComDados(conteudo);
            // createTempFile creates an empty file, so the engine writes over an existing
            // destination.
            dst = File.createTempFile("clonehd_dst_", ".img");
            dst.deleteOnExit();

            CloneEngine.Options opts = opcoes(src, dst);
            opts.verifyHash = false;

            CloneEngine engine = new CloneEngine();
            CloneEngine.Result r = engine.execute(opts, new NoopListener());

            assertTrue(!r.cancelled);
            assertEquals(8L * 1024, r.bytesCopied);
            // Compares the whole destination byte for byte with the seeded source data.
            assertTrue(Arrays.equals(conteudo, lerArquivo(dst)));
        } catch (Exception e) {
            falha("Excecao inesperada: " + e.getMessage());
        } finally {
            deletar(src);
            deletar(dst);
        }
    }

    // ── hash SHA-256 identico ──────────────────────────────────────

    private static void testCloneComHashOk() {
        System.out.println("[CloneEngine — verificacao de hash identico]");
        File src = null;
        File dst = null;
        try {
            // 16 KiB is exactly four blocks of 4096 bytes.
            src = criarArquivoTemp(16 * 1024);
            dst = File.createTempFile("clonehd_dst_", ".img");
            dst.deleteOnExit();

            CloneEngine.Options opts = opcoes(src, dst);
            opts.verifyHash = true;
            // Sets the algorithm explicitly; the other execute tests turn verifyHash off.
            opts.hashAlgo   = "SHA-256";

            CloneEngine engine = new CloneEngine();
            CloneEngine.Result r = engine.execute(opts, new NoopListener());

            assertTrue(!r.cancelled);
            assertTrue(r.verified);
            assertTrue(r.hashMatches);
            // Guards against both hashes being empty, which would let the equality check pass
            // trivially.
            assertTrue(!r.hashSrc.isEmpty());
            assertEquals(r.hashSrc, r.hashDst);
        } catch (Exception e) {
            falha("Excecao inesperada: " + e.getMessage());
        } finally {
            deletar(src);
            deletar(dst);
        }
    }

    // ── cancelar ao entrar em CLONING ──────────────────────────────

    private static void testCancelarEmCloning() {
        System.out.println("[CloneEngine — cancelar ao entrar em CLONING]");
        File src = null;
        File dst = null;
        try {
            // 1 MiB is 256 blocks of 4096 bytes, so the copy has work left when the cancel
            // arrives.
            src = criarArquivoTemp(1024 * 1024);
            dst = File.createTempFile("clonehd_dst_", ".img");
            dst.deleteOnExit();

            final CloneEngine engine = new CloneEngine();
            CloneEngine.Options opts = opcoes(src, dst);
            opts.verifyHash = false;

            CloneEngine.Result r = engine.execute(opts, new NoopListener() {
                @Override
                public void onPhase(CloneEngine.Phase p) {
                    // cancel is called on the thread running execute, from inside the phase
                    // callback.
                    if (p == CloneEngine.Phase.CLONING) engine.cancel();
                }
            });

            assertTrue(r.cancelled);
        } catch (Exception e) {
            falha("Excecao inesperada: " + e.getMessage());
        } finally {
            deletar(src);
            deletar(dst);
        }
    }

    // ── pausar em CLONING e cancelar de outra thread ───────────────

    private static void testCancelarPausado() {
        System.out.println("[CloneEngine — cancelar execucao pausada]");
        File src = null;
        File dst = null;
        try {
            src = criarArquivoTemp(1024 * 1024);
            dst = File.createTempFile("clonehd_dst_", ".img");
            dst.deleteOnExit();

            final CloneEngine engine = new CloneEngine();
            CloneEngine.Options opts = opcoes(src, dst);
            opts.verifyHash = false;

            // The cancel comes from another thread while the worker sits in the pause loop, as
            // the window's Cancel button does.
            Thread canceladora = new Thread(() -> {
                // The 300 ms sleep gives execute time to reach its pause wait before cancel is
                // called; an interrupt only makes the cancel come sooner.
                try { Thread.sleep(300); } catch (InterruptedException ignored) { }
                engine.cancel();
            });
            CloneEngine.Result r = engine.execute(opts, new NoopListener() {
                @Override
                public void onPhase(CloneEngine.Phase p) {
                    // Pause is requested as CLONING begins, and only then does the canceling
                    // thread start. start would throw IllegalThreadStateException if CLONING were
                    // reported a second time.
                    if (p == CloneEngine.Phase.CLONING) { engine.pause(); canceladora.start(); }
                }
            });

            assertTrue(r.cancelled);
            // Expects zero copied bytes, meaning the pause held before the first block was
            // written.
            assertEquals(0L, r.bytesCopied);
        } catch (Exception e) {
            falha("Excecao inesperada: " + e.getMessage());
        } finally {
            deletar(src);
            deletar(dst);
        }
    }

    // ── destino numa pasta inexistente ─────────────────────────────

    private static void testDestinoPastaInexistente() {
        System.out.println("[CloneEngine — destino em pasta inexistente]");
        File src = null;
        try {
            src = criarArquivoTemp(4 * 1024);
            File dst = new File(System.getProperty("java.io.tmpdir"),
                "clonehd_naoexiste_" + System.nanoTime() + "/dst.img");
            CloneEngine.Options opts = opcoes(src, dst);
            opts.verifyHash = false;

            final boolean[] erro = {false};
            // The check passes when the failure is reported through onError and Result.error
            // rather than thrown out of execute. A throw would land in the catch below and count
            // as a failure.
            CloneEngine.Result r = new CloneEngine().execute(opts, new NoopListener() {
                @Override public void onError(Throwable t) { erro[0] = true; }
            });

            assertTrue(erro[0]);
            // Assumes Result.error is a non-null string, as the preflight checks below also do.
            assertTrue(!r.error.isEmpty());
        } catch (Exception e) {
            falha("Excecao inesperada: " + e.getMessage());
        } finally {
            deletar(src);
        }
    }

    // ── preflight: arquivo válido e legível ────────────────────────

    private static void testPreflightArquivoValido() {
        System.out.println("[Preflight — arquivo valido e legivel]");
        File src = null;
        try {
            src = criarArquivoTemp(512 * 1024);
            // Each preflight test passes an empty destination, and only source-side values are
            // checked.
            CloneEngine.Options opts = opcoes(src.getAbsolutePath(), "");

            CloneEngine engine = new CloneEngine();
            CloneEngine.PreflightResult r = engine.preflight(opts);

            assertTrue(r.accessible);
            assertTrue(r.error.isEmpty());
            assertEquals(512L * 1024, r.sizeBytes);
            // A positive read speed shows preflight actually read from the file.
            assertTrue(r.readMbps > 0.0);
        } catch (Exception e) {
            falha("Excecao inesperada: " + e.getMessage());
        } finally {
            deletar(src);
        }
    }

    // ── preflight: arquivo inexistente ────────────────────────────

    private static void testPreflightArquivoInexistente() {
        System.out.println("[Preflight — arquivo inexistente]");
        // Unlike the tests above, this test and the null-source test have no try block. An
        // exception from preflight would end main before the summary and the exit code.
        String inexistente = System.getProperty("java.io.tmpdir")
                + "/clonehd_naoexiste_" + System.nanoTime() + ".img";
        CloneEngine.Options opts = opcoes(inexistente, "");

        CloneEngine engine = new CloneEngine();
        CloneEngine.PreflightResult r = engine.preflight(opts);

        assertTrue(!r.accessible);
        assertTrue(!r.error.isEmpty());
        assertEquals(0L, r.sizeBytes);
        // Compared as boxed Double through Objects.equals, so only exactly 0.0 passes; -0.0 would
        // fail.
        assertEquals(0.0, r.readMbps);
    }

    // ── preflight: arquivo vazio (0 bytes) ────────────────────────

    private static void testPreflightArquivoVazio() {
        System.out.println("[Preflight — arquivo vazio (0 bytes)]");
        File src = null;
        try {
            // A zero-byte file exists and is readable but gives nothing to read.
            src = criarArquivoTempComDados(new byte[0]);
            CloneEngine.Options opts = opcoes(src.getAbsolutePath(), "");

            CloneEngine engine = new CloneEngine();
            CloneEngine.PreflightResult r = engine.preflight(opts);

            // arquivo existe e é legível, mas tem 0 bytes — accessible=true, sizeBytes=0
            assertTrue(r.accessible);
            assertTrue(r.error.isEmpty());
            assertEquals(0L, r.sizeBytes);
            assertEquals(0.0, r.readMbps); // 0 bytes lidos → velocidade zero
        } catch (Exception e) {
            falha("Excecao inesperada: " + e.getMessage());
        } finally {
            deletar(src);
        }
    }

    // ── preflight: origem null ─────────────────────────────────────

    private static void testPreflightCaminhoNulo() {
        System.out.println("[Preflight — caminho null (sem crash)]");
        CloneEngine.Options opts = opcoes("", "");
        // opcoes always assigns origem, so null is set afterwards to test preflight with no source
        // path.
        opts.origem = null;

        CloneEngine engine = new CloneEngine();
        CloneEngine.PreflightResult r = engine.preflight(opts);

        assertTrue(!r.accessible);
        assertTrue(!r.error.isEmpty());
    }

    // ── helpers ────────────────────────────────────────────────────

    private static CloneEngine.Options opcoes(File origem, File destino) {
        return opcoes(origem.getAbsolutePath(), destino.getAbsolutePath());
    }

    /**
     * verifyHash and hashAlgo are not set here, so each test that depends on them sets them
     * itself; other fields keep the Options defaults.
     */
    private static CloneEngine.Options opcoes(String origem, String destino) {
        CloneEngine.Options o = new CloneEngine.Options();
        o.origem              = origem;
        o.destino             = destino;
        o.blockSize           = 4096;
        o.ignoreBadSectors    = false;
        o.dryRun              = false;
        o.persistentLog       = null;
        return o;
    }

    private static File criarArquivoTemp(int size) throws IOException {
        return criarArquivoTempComDados(gerarDados(size));
    }

    private static File criarArquivoTempComDados(byte[] dados) throws IOException {
        // The prefix differs from the destination files, and deleteOnExit removes leftovers when
        // the JVM exits normally.
        File f = File.createTempFile("clonehd_src_", ".img");
        f.deleteOnExit();
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(dados);
        }
        return f;
    }

    private static byte[] gerarDados(int size) {
        byte[] dados = new byte[size];
        // With the fixed seed 42, every call of the same size gives the same bytes, so a failing
        // test repeats exactly.
        new Random(42L).nextBytes(dados);
        return dados;
    }

    private static byte[] lerArquivo(File f) throws IOException {
        try (FileInputStream fis = new FileInputStream(f)) {
            // The buffer is sized from the file length cast to int, which fits the small files
            // used here.
            byte[] b = new byte[(int) f.length()];
            fis.read(b);
            return b;
        }
    }

    private static void deletar(File f) {
        // The delete result is ignored; a file still present is left to deleteOnExit where that
        // was registered.
        if (f != null) f.delete();
    }

    private static void assertEquals(Object esperado, Object atual) {
        // Objects.equals treats two nulls as equal and requires matching boxed types, so Long 0
        // and Integer 0 differ.
        if (Objects.equals(esperado, atual)) {
            passed++;
            System.out.println("   OK     " + esperado);
        } else {
            failed++;
            // Failures go to stderr and passes to stdout, so the two can interleave out of order
            // in a terminal.
            System.err.println("   FAIL   esperado=<" + esperado + "> atual=<" + atual + ">");
        }
    }

    private static void assertTrue(boolean condicao) {
        if (condicao) {
            passed++;
            System.out.println("   OK");
        } else {
            failed++;
            System.err.println("   FAIL   assertTrue");
        }
    }

    private static void falha(String msg) {
        // Counts one failure without comparing anything; the tests call it with the message of a
        // caught exception.
        failed++;
        System.err.println("   FAIL   " + msg);
    }

    // ── NoopListener ───────────────────────────────────────────────

    static class NoopListener implements CloneEngine.ProgressListener {
        /**
         * Empty bodies for all nine callbacks let each test subclass override only the one it
         * observes.
         */
        @Override public void onPhase(CloneEngine.Phase phase) {}
        @Override public void onStart(long totalBytes) {}
        @Override public void onProgress(long done, long total, double mbps,
                                         long etaSec, long bad) {}
        @Override public void onTotalProgress(int totalPct) {}
        @Override public void onBadSector(long sector, String errorClass) {}
        @Override public void onComplete(CloneEngine.Result r) {}
        @Override public void onError(Throwable t) {}
        @Override public void onCancel() {}
        @Override public void onLog(String line) {}
    }
}
